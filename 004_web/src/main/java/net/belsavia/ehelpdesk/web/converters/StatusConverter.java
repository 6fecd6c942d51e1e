/*
 * Maps a status id string from a form or URL to the Status that StatusService returns.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.service.StatusService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class StatusConverter implements Converter<String, Status> {

    @Autowired
    private StatusService statusService;

    @Override
    public Status convert(String id) {
        // Blank input yields null; non-numeric input such as "open" throws NumberFormatException.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return statusService.getStatusById(Integer.valueOf(id));
    }
}
