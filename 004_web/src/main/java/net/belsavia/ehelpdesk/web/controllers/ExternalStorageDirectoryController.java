/*
 * Exposes, under /external/storage/directory/structure/{providerName}, the directory tree of a
 * named external storage provider, plus a PUT that stores the upload folder chosen for it. Both
 * handlers delegate to ExternalStorageDirectoryService and wrap the result in a 200 response.
 */
package net.belsavia.ehelpdesk.web.controllers;

import net.belsavia.ehelpdesk.domain.DirectoryLocationModel;
import net.belsavia.ehelpdesk.domain.DirectoryTree;
import net.belsavia.ehelpdesk.service.ExternalStorageDirectoryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/external/storage/directory/structure")
public class ExternalStorageDirectoryController {

    @Autowired
    private ExternalStorageDirectoryService externalStorageDirectoryService;

    /**
     * No method is given, so this matches every HTTP method; PUT requests go to the more specific
     * mapping below.
     */
    @RequestMapping(value = "/{providerName}")
    public ResponseEntity<DirectoryTree> getDirectoryStructure(@PathVariable("providerName") String providerName) {
        return new ResponseEntity<>(externalStorageDirectoryService.getDirectoryStructure(providerName), HttpStatus.OK);
    }

    @RequestMapping(value = "/{providerName}", method = RequestMethod.PUT)
    public ResponseEntity<Void> updateStorageLocation(@PathVariable("providerName") String providerName, @RequestBody DirectoryLocationModel directoryLocationModel) {
        externalStorageDirectoryService.saveUploadLocationFolderPath(providerName, directoryLocationModel);

        return new ResponseEntity<>(HttpStatus.OK);

    }
}
