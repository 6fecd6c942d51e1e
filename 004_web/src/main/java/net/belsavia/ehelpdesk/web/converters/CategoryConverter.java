/*
 * Spring converter that turns a request id string into a Category through CategoryService; null or
 * blank text yields null, so an empty select option binds no category.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.service.CategoryService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class CategoryConverter implements Converter<String, Category> {

    @Autowired
    private CategoryService categoryService;

    @Override
    public Category convert(String id) {
        if (StringUtils.isBlank(id)) {
            return null;
        }
        // Non-numeric text throws NumberFormatException from Integer.valueOf.
        return categoryService.getCategoryById(Integer.valueOf(id));
    }
}
