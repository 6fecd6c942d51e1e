/*
 * Hibernate DAO for category options, each belonging to a category and flagged active or inactive.
 * Lookups that expect a single row run a list query and take its first element through first,
 * ordering by active desc and then id so that an active option wins over inactive ones with the
 * same name. Deletion either removes the option's assignments by hand first or, through
 * justDeleteCategoryOption, removes only the option.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.CategoryOptionDao;
import net.belsavia.ehelpdesk.domain.Assignment;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateCategoryOptionDao extends HibernateDaoSupport implements CategoryOptionDao {

    public List<CategoryOption> getCategoryOptions() {
        // Lists only active options, ordered by category name and then option name; the left join
        // keeps options that have no category.
        return (List<CategoryOption>) getHibernateTemplate().find("select co from CategoryOption as co" +
                " left join co.category as c where co.active = true order by c.name, co.name");
    }

    public CategoryOption getCategoryOptionById(Integer categoryOptionId) {
        return getHibernateTemplate().get(CategoryOption.class, categoryOptionId);
    }

    public CategoryOption getCategoryOptionByName(String name) {
        // Searches all categories, active match first and then lowest id; null when no option has
        // that name.
        return first((List<CategoryOption>) getHibernateTemplate().findByNamedParam("select co from CategoryOption as co" +
                " where co.name = :name order by co.active desc, co.id", "name", name));
    }

    public void saveCategoryOption(CategoryOption categoryOption) {
        getHibernateTemplate().saveOrUpdate(categoryOption);
    }

    public void deleteCategoryOption(CategoryOption categoryOption) {
        // Assignments that point at the option are deleted first, each removed from its loaded
        // UserRoleGroup collection, so the option is not left referenced.
        List<Assignment> assignments = (List<Assignment>) getHibernateTemplate().findByNamedParam(
                "select a from Assignment as a where a.categoryOption = :categoryOption", "categoryOption", categoryOption);
        for (Assignment assignment : assignments) {
            UserRoleGroup userRoleGroup = assignment.getUserRoleGroup();
            if (userRoleGroup != null && Hibernate.isInitialized(userRoleGroup.getAssignments())) {
                userRoleGroup.getAssignments().remove(assignment);
            }
            getHibernateTemplate().delete(assignment);
        }
        getHibernateTemplate().delete(categoryOption);
    }

    public List<CategoryOption> getCategoryOptionByGroupId(Integer groupId) {
        // The inner join and both active tests leave out options with no category and active
        // options under an inactive category.
        return (List<CategoryOption>) getHibernateTemplate().findByNamedParam("select co from CategoryOption as co" +
                " join co.category as c where c.group.id = :groupId and c.active = true and co.active = true" +
                " order by c.name, co.name", "groupId", groupId);
    }

    public CategoryOption getCategoryOptionByNameAndCategoryId(String name, Category category) {
        // Compares against the category entity passed in, with an exact name match, active first
        // and then lowest id.
        return first((List<CategoryOption>) getHibernateTemplate().findByNamedParam("select co from CategoryOption as co" +
                " where co.name = :name and co.category = :category order by co.active desc, co.id",
                new String[]{"name", "category"}, new Object[]{name, category}));
    }

    public CategoryOption getDuplicateCategoryOption(CategoryOption categoryOption) {
        // Returns the conflicting option rather than a boolean; an option with no category never
        // conflicts.
        if (categoryOption.getCategory() == null) {
            return null;
        }
        // A new option conflicts with any active option in the same category whose lowercase name
        // matches its trimmed name; a saved option skips its own id. When several rows conflict,
        // which one is returned is not fixed, because this query has no order by.
        if (categoryOption.getId() == null) {
            return first((List<CategoryOption>) getHibernateTemplate().findByNamedParam("select co from CategoryOption as co" +
                    " where lower(co.name) = lower(:name) and co.category.id = :categoryId and co.active = true",
                    new String[]{"name", "categoryId"},
                    new Object[]{StringUtils.trimToEmpty(categoryOption.getName()), categoryOption.getCategory().getId()}));
        }
        return first((List<CategoryOption>) getHibernateTemplate().findByNamedParam("select co from CategoryOption as co" +
                " where lower(co.name) = lower(:name) and co.category.id = :categoryId and co.active = true" +
                " and co.id <> :id",
                new String[]{"name", "categoryId", "id"},
                new Object[]{StringUtils.trimToEmpty(categoryOption.getName()), categoryOption.getCategory().getId(),
                        categoryOption.getId()}));
    }

    public List<CategoryOption> getCategoryOptionByCategoryId(Integer categoryId) {
        // Includes inactive options, listing active ones first and then by name.
        return (List<CategoryOption>) getHibernateTemplate().findByNamedParam("select co from CategoryOption as co" +
                " where co.category.id = :categoryId order by co.active desc, co.name", "categoryId", categoryId);
    }

    public void flush() {
        // Sends pending changes to the database without committing.
        getHibernateTemplate().flush();
    }

    public CategoryOption getCategoryOptionByNameAndGroupId(String name, Integer groupId) {
        // Searches across every category of the group, active option first, without checking
        // whether the category itself is active.
        return first((List<CategoryOption>) getHibernateTemplate().findByNamedParam("select co from CategoryOption as co" +
                " join co.category as c where co.name = :name and c.group.id = :groupId order by co.active desc, co.id",
                new String[]{"name", "groupId"}, new Object[]{name, groupId}));
    }

    public void justDeleteCategoryOption(CategoryOption categoryOption) {
        // Removes only the option row, leaving any assignments in place, unlike
        // deleteCategoryOption.
        getHibernateTemplate().delete(categoryOption);
    }

    /**
     * Returns null for an empty list and the element at index 0 otherwise; a null list would throw
     * NullPointerException.
     */
    private CategoryOption first(List<CategoryOption> categoryOptions) {
        if (categoryOptions.size() > 0) {
            return categoryOptions.get(0);
        }
        return null;
    }
}
