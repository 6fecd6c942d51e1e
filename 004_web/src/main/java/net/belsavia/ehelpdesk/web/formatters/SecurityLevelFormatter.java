/*
 * Writes a SecurityLevel as its id, and looks it up again with SecurityLevelService.findById when
 * the id comes back from a form.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.acl.SecurityLevel;
import net.belsavia.ehelpdesk.service.acl.SecurityLevelService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class SecurityLevelFormatter implements Formatter<SecurityLevel> {

    @Autowired
    private SecurityLevelService securityLevelService;

    @Override
    public SecurityLevel parse(String s, Locale locale) throws ParseException {
        // Null or blank text yields null; otherwise Integer.valueOf must succeed, so "1" looks up
        // id 1 and "admin" throws NumberFormatException.
        if (StringUtils.isNotBlank(s)) {
            return securityLevelService.findById(Integer.valueOf(s));
        }

        return null;
    }

    @Override
    public String print(SecurityLevel securityLevel, Locale locale) {
        // An empty string represents no level, matching parse's null result.
        return securityLevel == null ? "" : securityLevel.getId().toString();
    }
}
