/*
 * Converts a submitted id string into a CategoryOption by looking it up in CategoryOptionService,
 * binding null for null, empty or whitespace-only text.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.service.CategoryOptionService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class CategoryOptionConverter implements Converter<String, CategoryOption> {

    @Autowired
    private CategoryOptionService categoryOptionService;

    @Override
    public CategoryOption convert(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        // Integer.valueOf throws NumberFormatException for text like "12a"; surrounding spaces are
        // not trimmed, so " 12" fails too.
        return categoryOptionService.getCategoryOptionById(Integer.valueOf(id));
    }
}
