/*
 * Converts a KnowledgeBase to its id text, and resolves id text back to the entry via
 * KnowledgeBaseService.getKnowledgeBaseById.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.service.KnowledgeBaseService;

import org.codehaus.plexus.util.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class KnowledgeBaseFormatter implements Formatter<KnowledgeBase> {
    @Autowired
    private KnowledgeBaseService knowledgeBaseService;

    @Override
    public KnowledgeBase parse(String id, Locale locale) throws ParseException {
        // Uses the plexus StringUtils blank check. Non-blank text must be a plain int, so "21"
        // loads id 21 and "21 " throws NumberFormatException.
        if (StringUtils.isNotBlank(id)) {
            return knowledgeBaseService.getKnowledgeBaseById(Integer.parseInt(id));
        }
        return null;
    }

    @Override
    public String print(KnowledgeBase k, Locale locale) {
        // Null prints as an empty string, so it round-trips to null.
        return k == null ? "" : k.getId().toString();
    }
}
