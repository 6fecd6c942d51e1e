/*
 * Checks a submitted category option: its category must be set and its name non-blank, and a name
 * that the category option service reports as a duplicate is rejected.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.service.CategoryOptionService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class CategoryOptionValidator extends BaseValidator {

    @Autowired
    private CategoryOptionService categoryOptionService;

    /**
     * Accepts CategoryOption and any subclass, since isAssignableFrom tests the given class
     * against it.
     */
    public boolean supports(Class<?> aClass) {
        return CategoryOption.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        CategoryOption categoryOption = (CategoryOption) o;
        if (categoryOption.getCategory() == null) {
            errors.rejectValue("category", "global.fieldRequired", "This field cannot be empty");
        }
        // The duplicate lookup runs only with a non-blank name and a non-null category, so a form
        // missing its category gets required-field errors alone. Any non-null result from the
        // service counts as a clash.
        if (StringUtils.isBlank(categoryOption.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        } else if (categoryOption.getCategory() != null
                && categoryOptionService.getDuplicateCategoryOption(categoryOption) != null) {
            errors.rejectValue("name", "categoryOption.validate.notunique", "Category option name already exists in this category");
        }
    }

    public void setCategoryOptionService(CategoryOptionService categoryOptionService) {
        this.categoryOptionService = categoryOptionService;
    }
}
