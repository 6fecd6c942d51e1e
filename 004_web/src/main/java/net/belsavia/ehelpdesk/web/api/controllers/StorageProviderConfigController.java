/*
 * Offers one DELETE route, /api/storage/config/{providerName}, that removes the stored
 * configuration for a storage provider through StorageConfigService and answers 200 with no body.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;

import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.StorageConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/api/storage/config")
@Api("storage config")
public class StorageProviderConfigController extends AbstractApiController {

    @Autowired
    private StorageConfigService storageConfigService;

    @ApiOperation(value = "Deletes the storage provider configuration.", notes = "Returns the operation status code", response = HttpStatus.class)
    @RequestMapping(value = "/{providerName}", method = RequestMethod.DELETE)
    public ResponseEntity<Object> deleteStorageProviderConfig(@ApiParam(value = "Provider Name") @PathVariable("providerName") String providerName) throws IOException {
        // valueOf needs the exact enum constant name, case included. Any other name throws
        // IllegalArgumentException before the service runs, and an IOException from the service
        // propagates out of the handler rather than producing a status here.
        storageConfigService.deleteStorageProviderConfig(StorageProviderEnum.valueOf(providerName));

        return new ResponseEntity(HttpStatus.OK);
    }
}
