/*
 * REST endpoint that deletes the stored configuration of a single storage provider, with Swagger
 * annotations describing the operation. The provider is named in the path and must match a
 * StorageProviderEnum constant; StorageConfigService does the deletion, and a successful call
 * answers 200 with an empty body.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;

import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.StorageConfigService;
import net.belsavia.ehelpdesk.web.api.controllers.AbstractApiController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/storageProvider")
@Api(value = "storage config")
public class StorageProviderController extends AbstractApiController {
    @Autowired
    private StorageConfigService storageConfigService;

    @ApiOperation(value = "Deletes the storage provider configuration.",
            response = HttpStatus.class,
            notes = "Returns the operation status code")
    @RequestMapping(value = "/{providerName}", method = RequestMethod.DELETE)
    public ResponseEntity<Object> deleteStorageProviderConfig(@ApiParam(value = "Provider Name") @PathVariable("providerName") String providerName) throws IOException {
        // Enum.valueOf needs the exact, case-sensitive constant name; any other value throws
        // IllegalArgumentException before the service is called.
        storageConfigService.deleteStorageProviderConfig(StorageProviderEnum.valueOf(providerName));
        return new ResponseEntity<Object>(HttpStatus.OK);
    }
}
