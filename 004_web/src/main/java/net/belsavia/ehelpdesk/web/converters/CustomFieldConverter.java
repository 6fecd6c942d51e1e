/*
 * Resolves a CustomField from its id text through CustomFieldsService for data binding.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.service.CustomFieldsService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class CustomFieldConverter implements Converter<String, CustomField> {

    @Autowired
    private CustomFieldsService customFieldsService;

    @Override
    public CustomField convert(String id) {
        // Blank or null ids convert to null instead of reaching the service.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        // Non-numeric ids throw NumberFormatException.
        return customFieldsService.getCustomFieldById(Integer.valueOf(id));
    }
}
