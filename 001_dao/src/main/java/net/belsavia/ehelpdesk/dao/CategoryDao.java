/*
 * Declares queries and writes for Category entities. Categories can be found by id, by name, by
 * group id, by name together with a group id, or by a Group object. It also declares save, a
 * boolean duplicate check, flush and two separate delete operations.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.Group;

public interface CategoryDao {

    List<Category> getCategories ();

    Category getCategoryById(Integer categoryId);

    Category getCategoryByName(String name);

    List<Category> getCategoryByGroupId(Integer groupId);

    void saveCategory(Category category);

    void deleteCategory(Category category);

    boolean isDuplicateCategory(Category category);

    void flush();

    Category getCategoryByNameAndGroupId(String name, Integer groupId);

    List<Category> getAllCategoriesByGroup(Group group);

    /**
     * A second delete entry point, declared separately from deleteCategory.
     */
    void justDeleteCategory(Category category);

}
