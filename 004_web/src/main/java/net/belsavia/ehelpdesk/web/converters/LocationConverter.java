/*
 * Binds a Location from id text through LocationService, returning null for blank input and
 * throwing NumberFormatException when the text is not a whole number.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.service.LocationService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class LocationConverter implements Converter<String, Location> {

    @Autowired
    private LocationService locationService;

    @Override
    public Location convert(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        // Surrounding whitespace also makes the parse fail.
        return locationService.getLocationById(Integer.valueOf(id));
    }
}
