/*
 * Hibernate DAO for categories, which belong to a group and can be inactive. Name lookups return
 * active rows first and then the lowest id, so an inactive category with the same name is returned
 * only when no active one matches. deleteCategory removes the assignments and options that depend
 * on the category before deleting the category itself, while justDeleteCategory deletes only the
 * row.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.CategoryDao;
import net.belsavia.ehelpdesk.domain.Assignment;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateCategoryDao extends HibernateDaoSupport implements CategoryDao {

    public List<Category> getCategories() {
        // The left join keeps active categories that have no group; where they sort depends on how
        // the database orders null group names.
        return (List<Category>) getHibernateTemplate().find("select c from Category as c left join c.group as g" +
                " where c.active = true order by g.name, c.name");
    }

    public Category getCategoryById(Integer categoryId) {
        return getHibernateTemplate().get(Category.class, categoryId);
    }

    public Category getCategoryByName(String name) {
        // active desc puts active rows before inactive ones, then the lowest id wins; null is
        // returned when no category has the name.
        List<Category> categories = (List<Category>) getHibernateTemplate().findByNamedParam("select c from Category as c" +
                " where c.name = :name order by c.active desc, c.id", "name", name);
        if (categories.size() > 0) {
            return categories.get(0);
        }
        return null;
    }

    public List<Category> getCategoryByGroupId(Integer groupId) {
        return (List<Category>) getHibernateTemplate().findByNamedParam("select c from Category as c" +
                " where c.group.id = :groupId and c.active = true order by c.name", "groupId", groupId);
    }

    public void saveCategory(Category category) {
        getHibernateTemplate().saveOrUpdate(category);
    }

    public void deleteCategory(Category category) {
        // Collects assignments to the category itself and to any of its options. The left join is
        // needed so that category-level assignments, which have no option, are not dropped.
        List<Assignment> assignments = (List<Assignment>) getHibernateTemplate().findByNamedParam(
                "select a from Assignment as a left join a.categoryOption as co" +
                " where a.category = :category or co.category = :category", "category", category);
        // Each assignment is removed from a loaded UserRoleGroup collection before it is deleted,
        // as in the assignment DAO.
        for (Assignment assignment : assignments) {
            UserRoleGroup userRoleGroup = assignment.getUserRoleGroup();
            if (userRoleGroup != null && Hibernate.isInitialized(userRoleGroup.getAssignments())) {
                userRoleGroup.getAssignments().remove(assignment);
            }
            getHibernateTemplate().delete(assignment);
        }
        // Options are deleted after their assignments and before the category, so no remaining row
        // refers to a deleted one.
        List<CategoryOption> options = (List<CategoryOption>) getHibernateTemplate().findByNamedParam(
                "select co from CategoryOption as co where co.category = :category", "category", category);
        getHibernateTemplate().deleteAll(options);
        getHibernateTemplate().delete(category);
    }

    public boolean isDuplicateCategory(Category category) {
        // A category without a group is never reported as a duplicate.
        if (category.getGroup() == null) {
            return false;
        }
        // A new category is a duplicate if any active category in the same group has the same
        // name, compared case-insensitively with only the incoming name trimmed; a saved one is
        // checked the same way but skips its own id. Example: " Printers " against an active
        // printers in the same group gives a count of 1, so true.
        if (category.getId() == null) {
            return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(c) from Category as c" +
                    " where lower(c.name) = lower(:name) and c.group.id = :groupId and c.active = true",
                    new String[]{"name", "groupId"},
                    new Object[]{StringUtils.trimToEmpty(category.getName()), category.getGroup().getId()})) > 0;
        }
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(c) from Category as c" +
                " where lower(c.name) = lower(:name) and c.group.id = :groupId and c.active = true and c.id <> :id",
                new String[]{"name", "groupId", "id"},
                new Object[]{StringUtils.trimToEmpty(category.getName()), category.getGroup().getId(), category.getId()})) > 0;
    }

    public void flush() {
        // Sends pending changes to the database without committing.
        getHibernateTemplate().flush();
    }

    public Category getCategoryByNameAndGroupId(String name, Integer groupId) {
        // Same active-first, lowest-id preference as getCategoryByName, limited to one group and
        // matching the name exactly.
        List<Category> categories = (List<Category>) getHibernateTemplate().findByNamedParam("select c from Category as c" +
                " where c.name = :name and c.group.id = :groupId order by c.active desc, c.id",
                new String[]{"name", "groupId"}, new Object[]{name, groupId});
        if (categories.size() > 0) {
            return categories.get(0);
        }
        return null;
    }

    public List<Category> getAllCategoriesByGroup(Group group) {
        // Includes inactive categories, unlike getCategoryByGroupId.
        return (List<Category>) getHibernateTemplate().findByNamedParam("select c from Category as c" +
                " where c.group = :group order by c.name", "group", group);
    }

    public void justDeleteCategory(Category category) {
        // Deletes only the category row; unlike deleteCategory, it leaves assignments and options
        // untouched.
        getHibernateTemplate().delete(category);
    }
}
