/*
 * Checks a submitted category: a group must be chosen and a name given, and the name must not be
 * reported as a duplicate by the category service.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.service.CategoryService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class CategoryValidator extends BaseValidator {

    @Autowired
    private CategoryService categoryService;

    public boolean supports(Class<?> aClass) {
        return Category.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        Category category = (Category) o;
        if (category.getGroup() == null) {
            errors.rejectValue("group", "global.fieldRequired", "This field cannot be empty");
        }
        // The two required checks run separately, so a blank name and a missing group give two
        // errors. The uniqueness query is skipped unless the group is set, so the service only
        // ever receives a category with a group.
        if (StringUtils.isBlank(category.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        } else if (category.getGroup() != null && categoryService.isDuplicateCategory(category)) {
            errors.rejectValue("name", "category.validate.notunique", "Category name already exists in this group");
        }
    }

    public void setCategoryService(CategoryService categoryService) {
        this.categoryService = categoryService;
    }
}
