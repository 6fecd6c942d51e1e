/*
 * Converts an SLAReport to its id string, and resolves an id string back to the report through
 * SLAReportService.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.sla.SLAReport;
import net.belsavia.ehelpdesk.service.sla.SLAReportService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class SLAReportFormattter implements Formatter<SLAReport> {

    @Autowired
    private SLAReportService slaReportService;

    @Override
    public SLAReport parse(String text, Locale locale) throws ParseException {
        // Null and whitespace-only input give null. Otherwise parseInt requires an int value, e.g.
        // "2" loads id 2 and "2x" throws NumberFormatException.
        if (StringUtils.isNotBlank(text)) {
            return slaReportService.getById(Integer.parseInt(text));
        }
        return null;
    }

    @Override
    public String print(SLAReport object, Locale locale) {
        // Null prints as "", which parse turns back into null.
        return object == null ? "" : object.getId().toString();
    }
}
