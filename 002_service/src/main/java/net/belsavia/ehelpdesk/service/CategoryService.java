/*
 * Declares the contract for Category records, looked up by id, name, group or name plus group id.
 * Tree-shaped views come back as TreeNode lists. Deletion is either direct or guarded through
 * deleteCategoryIfUnused and categoryCanBeDeleted, which return booleans.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.common.utils.TreeNode;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.Group;

public interface CategoryService {
    List<Category> getCategories();

    Category getCategoryById(Integer id);

    Category getCategoryByName(String name);

    /**
     * Reports duplication as a boolean rather than returning the matching Category.
     */
    boolean isDuplicateCategory(Category category);

    List<Category> getCategoryByGroupId(Integer groupId);

    void saveCategory(Category category);

    void deleteCategory(Category category);

    List<TreeNode> getCategoryTreeByGroupId(Integer groupId);

    List<TreeNode> getCategoryTreeByUrgId(Integer catId);

    void flush();

    Category getCategoryByNameAndGroupId(String name, Integer groupId);

    boolean deleteCategoryIfUnused(Category category);

    boolean categoryCanBeDeleted(Category category);

    List<Category> getAllCategoriesByGroup(Group group);

    Category getDefaultCategory(Group group);

    boolean hasCustomSurveys(int id);

}
