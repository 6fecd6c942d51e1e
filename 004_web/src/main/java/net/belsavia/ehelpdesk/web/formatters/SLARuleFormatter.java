/*
 * Binds SLA Rule objects by id: rules print as their id, and submitted id text is resolved through
 * SLARulesService.getById.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.sla.Rule;
import net.belsavia.ehelpdesk.service.sla.SLARulesService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class SLARuleFormatter implements Formatter<Rule> {

    /**
     * Package-private field injected by Spring; parse depends on it for any non-blank input.
     */
    @Autowired
    SLARulesService rulesService;

    @Override
    public Rule parse(String s, Locale locale) throws ParseException {
        // Blank input returns null; non-numeric input makes parseInt throw NumberFormatException.
        if(StringUtils.isNotBlank(s)){
            return rulesService.getById(Integer.parseInt(s));
        }
        return null;
    }

    @Override
    public String print(Rule rule, Locale locale) {
        return rule == null ? "" : rule.getId().toString();
    }
}
