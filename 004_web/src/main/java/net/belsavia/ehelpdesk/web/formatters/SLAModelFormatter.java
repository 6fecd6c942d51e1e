/*
 * Spring Formatter pairing an SLAModel with the text of its id, using SLAModelService to load the
 * model on parse.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.sla.SLAModel;
import net.belsavia.ehelpdesk.service.sla.SLAModelService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class SLAModelFormatter implements Formatter<SLAModel> {
    
    @Autowired
    private SLAModelService slaModelService;

    @Override
    public SLAModel parse(String text, Locale locale) throws ParseException {
        // Blank text means no model and returns null; for other text parseInt must succeed, so "8"
        // works and "eight" throws NumberFormatException.
        if (StringUtils.isNotBlank(text)) {
            return slaModelService.getById(Integer.parseInt(text));
        }
        return null;
    }

    @Override
    public String print(SLAModel object, Locale locale) {
        // The id must be set on a non-null model, because it is dereferenced here.
        return object == null ? "" : object.getId().toString();
    }
}
