/*
 * Serves one read-only GET at /api/logo that builds a Logo on every request instead of loading a
 * stored one. Both of its fields come from the injected GeneralAPIConfigHelper. The result is
 * wrapped in a HateoasResource with a self link and returned with 200.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.domain.Logo;
import net.belsavia.ehelpdesk.web.api.HateoasResource;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.mvc.ControllerLinkBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/logo")
@Api("logo")
public class LogoApiController extends AbstractApiController {

    @Autowired
    private GeneralAPIConfigHelper generalAPIConfigHelper;

    @ApiOperation(value = "Retrieves customer logo.", notes = "Returns customer logo", response = Logo.class)
    @RequestMapping(method = RequestMethod.GET, produces = {"application/json"})
    public @ResponseBody
    ResponseEntity<HateoasResource<Logo>> index(HttpServletRequest req) throws JSONException {
        // A fresh Logo is built per call. The request is passed to getBaseUrl, so the URL field is
        // computed for each request rather than kept between calls.
        Logo logo = new Logo();
        logo.setLogoType(generalAPIConfigHelper.getLogoType());
        logo.setLogoUrl(generalAPIConfigHelper.getBaseUrl(req));

        HateoasResource<Logo> hateoasResource = new HateoasResource<>(logo);

        // The self link points at the class-level mapping only, ending in /api/logo, with no id
        // segment.
        hateoasResource.add(ControllerLinkBuilder.linkTo(LogoApiController.class).withSelfRel());

        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }
}
