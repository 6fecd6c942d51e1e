/*
 * Requires a non-blank location name and rejects it when the location service reports that another
 * location already uses it.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.service.LocationService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class LocationValidator extends BaseValidator {

    @Autowired
    private LocationService locationService;

    public boolean supports(Class<?> aClass) {
        return Location.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        Location location = (Location) o;
        // Only a non-blank name reaches the service, so a missing name produces one required-field
        // error and no lookup. The whole location is passed, so the service decides whether a
        // match is the location itself.
        if (StringUtils.isBlank(location.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        } else if (locationService.hasDuplicateLocationName(location)) {
            errors.rejectValue("name", "location.validate.notunique", "Location name already exists");
        }
    }

    public void setLocationService(LocationService locationService) {
        this.locationService = locationService;
    }
}
