/*
 * Declares the contract for CategoryOption records, looked up by id, by name, or by group,
 * category, or name combined with either. Deletion has two forms. deleteCategoryOption acts
 * directly, while deleteCategoryOptionIfUnused and categoryOptionCanBeDeleted report through a
 * boolean, so a caller can check before removing. Other members cover duplicate detection, a
 * default option per Category, and a custom-survey check by int id.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.CustomField;

public interface CategoryOptionService {
    List<CategoryOption> getCategoryOptions();

    CategoryOption getCategoryOptionById(Integer id);

    CategoryOption getCategoryOptionByName(String name);

    List<CategoryOption> getCategoryOptionByGroupId(Integer groupId);

    void saveCategoryOption(CategoryOption categoryOption);

    void deleteCategoryOption(CategoryOption categoryOption);

    CategoryOption getCategoryOptionByNameAndCategoryId(String name, Category category);

    CategoryOption getDuplicateCategoryOption(CategoryOption categoryOption);

    /**
     * Takes both a CategoryOption and a CustomField and returns a Set of CustomField.
     */
    Set<CustomField> getCategoryOption(CategoryOption categoryOption, CustomField customField);

    List<CategoryOption> getCategoryOptionByCategoryId(Integer catId);

    void flush();

    CategoryOption getCategoryOptionByNameAndGroupId(String name, Integer groupId);

    boolean deleteCategoryOptionIfUnused(CategoryOption categoryOption);

    boolean categoryOptionCanBeDeleted(CategoryOption categoryOption);

    CategoryOption getDefaultCategoryOption(Category category);

    boolean hasCustomSurveys(int id);

}
