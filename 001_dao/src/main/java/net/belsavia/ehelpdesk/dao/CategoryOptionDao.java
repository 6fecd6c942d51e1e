/*
 * Declares queries and writes for CategoryOption entities. Options can be found by id, by name, by
 * group id, by category id, or by a name combined with either a Category or a group id. It also
 * declares save, flush and two delete operations.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;

public interface CategoryOptionDao {

    List<CategoryOption> getCategoryOptions();

    CategoryOption getCategoryOptionById(Integer categoryOptionId);

    CategoryOption getCategoryOptionByName(String name);

    void saveCategoryOption(CategoryOption categoryOption);

    void deleteCategoryOption(CategoryOption categoryOption);

    List<CategoryOption> getCategoryOptionByGroupId(Integer groupId);

    /**
     * The second parameter is a Category object, not an Integer id.
     */
    CategoryOption getCategoryOptionByNameAndCategoryId(String name, Category category);

    /**
     * Takes a CategoryOption and returns a CategoryOption, not a boolean as the similar check in
     * CategoryDao does.
     */
    CategoryOption getDuplicateCategoryOption(CategoryOption categoryOption);

    List<CategoryOption> getCategoryOptionByCategoryId(Integer categoryId);

    void flush();

    CategoryOption getCategoryOptionByNameAndGroupId(String name, Integer id);

    /**
     * A second delete entry point, declared alongside deleteCategoryOption.
     */
    void justDeleteCategoryOption(CategoryOption categoryOption);
}
