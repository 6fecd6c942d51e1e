/*
 * Spring Formatter that writes an EmailToTicketConfig as its id and, on the way back, loads the
 * config for a submitted id through EmailToTicketConfigService, e.g. "4" yields the config with id
 * 4.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.service.EmailToTicketConfigService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class EmailToTicketConfigFormatter implements Formatter<EmailToTicketConfig> {

    @Autowired
    private EmailToTicketConfigService emailToTicketConfigService;

    @Override
    public EmailToTicketConfig parse(String text, Locale locale) throws ParseException {
        // Null or whitespace-only text returns null without touching the service; text that is not
        // an int throws NumberFormatException.
        if (StringUtils.isNotBlank(text)) {
            return emailToTicketConfigService.getById(Integer.valueOf(text));
        }

        return null;
    }

    @Override
    public String print(EmailToTicketConfig object, Locale locale) {
        // A non-null config is expected to have an id, which getId().toString() relies on.
        return object == null ? "" : object.getId().toString();
    }
}
