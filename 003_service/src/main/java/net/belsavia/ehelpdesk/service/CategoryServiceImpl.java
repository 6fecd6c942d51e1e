/*
 * Manages categories and builds category trees for a group or an assignment, with storage left to
 * the category, category option and assignment DAOs. categoryCanBeDeleted checks tickets and
 * assets on the category itself, then asks the category option service about each of its options.
 * A category that passes is deleted; otherwise the category and all its options are marked
 * inactive. Each tree is a list of TreeNode, one per category, with that category's active options
 * as leaf children.
 */
package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.common.utils.TreeNode;
import net.belsavia.ehelpdesk.dao.AssignmentDao;
import net.belsavia.ehelpdesk.dao.CategoryDao;
import net.belsavia.ehelpdesk.dao.CategoryOptionDao;
import net.belsavia.ehelpdesk.dao.CustomSurveyDao;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.service.asset.AssetService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CategoryServiceImpl implements CategoryService {

    private static final Log log = LogFactory.getLog(CategoryServiceImpl.class);

    private CategoryDao categoryDao;
    private CategoryOptionDao categoryOptionDao;
    private AssignmentDao assignmentDao;
    private CustomSurveyDao customSurveyDao;
    private CategoryOptionService categoryOptionService;
    private TicketService ticketService;
    private AssetService assetService;

    public List<Category> getCategories() {
        return categoryDao.getCategories();
    }

    public Category getCategoryById(Integer id) {
        return categoryDao.getCategoryById(id);
    }

    public Category getCategoryByName(String name) {
        return categoryDao.getCategoryByName(name);
    }

    public boolean isDuplicateCategory(Category category) {
        return categoryDao.isDuplicateCategory(category);
    }

    public List<Category> getCategoryByGroupId(Integer groupId) {
        return categoryDao.getCategoryByGroupId(groupId);
    }

    public void saveCategory(Category category) {
        categoryDao.saveCategory(category);
    }

    public void deleteCategory(Category category) {
        // When anything still refers to the category, it is kept. Each of its options is
        // deactivated and saved first, then the category itself, so no active option is left under
        // an inactive category.
        if (!deleteCategoryIfUnused(category)) {
            log.info("category " + category.getId() + " is in use, setting as inactive");
            for (CategoryOption categoryOption : categoryOptionDao.getCategoryOptionByCategoryId(category.getId())) {
                categoryOption.setActive(false);
                categoryOptionDao.saveCategoryOption(categoryOption);
            }
            category.setActive(false);
            categoryDao.saveCategory(category);
        }
    }

    public List<TreeNode> getCategoryTreeByGroupId(Integer groupId) {
        List<TreeNode> tree = new ArrayList<TreeNode>();
        // One node per category of the group, in the DAO's order, each given every option of that
        // category; createCategoryNode drops the inactive ones.
        for (Category category : categoryDao.getCategoryByGroupId(groupId)) {
            tree.add(createCategoryNode(category, categoryOptionDao.getCategoryOptionByCategoryId(category.getId())));
        }
        return tree;
    }

    public List<TreeNode> getCategoryTreeByUrgId(Integer catId) {
        List<TreeNode> tree = new ArrayList<TreeNode>();
        // catId is passed as the urg id to both assignment lookups. The tree therefore holds only
        // the categories, and per category the options, that the assignment DAO returns, not every
        // option of the category.
        for (Category category : assignmentDao.getCategoryListAssignedToUserByUrgId(catId)) {
            tree.add(createCategoryNode(category,
                    assignmentDao.getCategoryOptionListAssignedToUserByUrgIdAndCategoryId(catId, category.getId())));
        }
        return tree;
    }

    /**
     * Node ids carry a prefix so a category and an option with the same number stay distinct:
     * category 5 becomes cat-5 and option 5 becomes opt-5. If category 5 has option 7 active and
     * option 8 inactive, cat-5 gets the single child opt-7 and is not a leaf.
     */
    private TreeNode createCategoryNode(Category category, List<CategoryOption> categoryOptions) {
        TreeNode categoryNode = new TreeNode();
        categoryNode.setId("cat-" + category.getId());
        categoryNode.setText(category.getName());
        for (CategoryOption categoryOption : categoryOptions) {
            if (!categoryOption.isActive()) {
                continue;
            }
            TreeNode optionNode = new TreeNode();
            optionNode.setId("opt-" + categoryOption.getId());
            optionNode.setText(categoryOption.getName());
            optionNode.setLeaf(true);
            categoryNode.getChildren().add(optionNode);
        }
        // Set after the loop because only then is it known whether any active option was added. A
        // category whose options are all inactive becomes a leaf.
        categoryNode.setLeaf(categoryNode.getChildren().isEmpty());
        return categoryNode;
    }

    public void flush() {
        categoryDao.flush();
    }

    public Category getCategoryByNameAndGroupId(String name, Integer groupId) {
        return categoryDao.getCategoryByNameAndGroupId(name, groupId);
    }

    public boolean deleteCategoryIfUnused(Category category) {
        // Returns true after deleting and false when something still refers to the category.
        // deleteCategory uses the false result to switch to deactivation.
        if (!categoryCanBeDeleted(category)) {
            return false;
        }
        categoryDao.deleteCategory(category);
        return true;
    }

    public boolean categoryCanBeDeleted(Category category) {
        // A direct reference from a ticket or an asset ends the check at once, before the options
        // are loaded.
        if (ticketService.getCountByCategory(category) > 0 || assetService.getCountByCategory(category) > 0) {
            return false;
        }
        // Each option must also pass the category option service's deletion check. The first
        // option that fails makes the whole category undeletable.
        for (CategoryOption categoryOption : categoryOptionDao.getCategoryOptionByCategoryId(category.getId())) {
            if (!categoryOptionService.categoryOptionCanBeDeleted(categoryOption)) {
                return false;
            }
        }
        return true;
    }

    public List<Category> getAllCategoriesByGroup(Group group) {
        return categoryDao.getAllCategoriesByGroup(group);
    }

    public Category getDefaultCategory(Group group) {
        // Returns the first category the DAO lists for the group, active or not. Returns null for
        // a null group or a group with no categories.
        if (group == null) {
            return null;
        }
        List<Category> categories = categoryDao.getCategoryByGroupId(group.getId());
        if (categories.size() > 0) {
            return categories.get(0);
        }
        return null;
    }

    public boolean hasCustomSurveys(int id) {
        // A non-null result from the survey DAO for the category id counts as having surveys.
        return customSurveyDao.findByCategoryId(id) != null;
    }

    public void setCategoryDao(CategoryDao categoryDao) {
        this.categoryDao = categoryDao;
    }

    public void setCategoryOptionDao(CategoryOptionDao categoryOptionDao) {
        this.categoryOptionDao = categoryOptionDao;
    }

    public void setAssignmentDao(AssignmentDao assignmentDao) {
        this.assignmentDao = assignmentDao;
    }

    public void setCustomSurveyDao(CustomSurveyDao customSurveyDao) {
        this.customSurveyDao = customSurveyDao;
    }

    public void setCategoryOptionService(CategoryOptionService categoryOptionService) {
        this.categoryOptionService = categoryOptionService;
    }

    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }

    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }
}
