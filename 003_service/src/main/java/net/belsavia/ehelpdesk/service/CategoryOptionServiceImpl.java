/*
 * Manages category options: lookups and saves go straight to the category option DAO, and this
 * class decides whether an option is removed or only deactivated. deleteCategoryOption calls
 * deleteCategoryOptionIfUnused, which asks categoryOptionCanBeDeleted to count references from
 * tickets, assets and custom fields through the other services. Only when all three counts are
 * zero is the option removed through the DAO. Otherwise it is marked inactive and saved. The
 * collaborators arrive through setters and must be set before the deletion, custom field and
 * survey methods run.
 */
package net.belsavia.ehelpdesk.service;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.dao.CategoryOptionDao;
import net.belsavia.ehelpdesk.dao.CustomSurveyDao;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.service.asset.AssetService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CategoryOptionServiceImpl implements CategoryOptionService {

    private static final Log log = LogFactory.getLog(CategoryOptionServiceImpl.class);

    private CategoryOptionDao categoryOptionDao;
    private CustomSurveyDao customSurveyDao;
    private TicketService ticketService;
    private AssetService assetService;
    private CustomFieldsService customFieldsService;

    public List<CategoryOption> getCategoryOptions() {
        return categoryOptionDao.getCategoryOptions();
    }

    public CategoryOption getCategoryOptionById(Integer id) {
        return categoryOptionDao.getCategoryOptionById(id);
    }

    public CategoryOption getCategoryOptionByName(String name) {
        return categoryOptionDao.getCategoryOptionByName(name);
    }

    public List<CategoryOption> getCategoryOptionByGroupId(Integer groupId) {
        return categoryOptionDao.getCategoryOptionByGroupId(groupId);
    }

    public void saveCategoryOption(CategoryOption categoryOption) {
        categoryOptionDao.saveCategoryOption(categoryOption);
    }

    public void deleteCategoryOption(CategoryOption categoryOption) {
        // A false result means some ticket, asset or custom field still refers to the option, so
        // it is kept but deactivated instead of removed. The save stores the new inactive flag.
        if (!deleteCategoryOptionIfUnused(categoryOption)) {
            log.info("category option " + categoryOption.getId() + " is in use, setting as inactive");
            categoryOption.setActive(false);
            categoryOptionDao.saveCategoryOption(categoryOption);
        }
    }

    public CategoryOption getCategoryOptionByNameAndCategoryId(String name, Category category) {
        return categoryOptionDao.getCategoryOptionByNameAndCategoryId(name, category);
    }

    public CategoryOption getDuplicateCategoryOption(CategoryOption categoryOption) {
        return categoryOptionDao.getDuplicateCategoryOption(categoryOption);
    }

    /**
     * Collects the custom fields of a saved option, then the extra customField, in that order. The
     * LinkedHashSet keeps insertion order and drops the extra field if it equals one already
     * present. A null or unsaved option (null id) skips the lookup, so the result may hold only
     * customField, or be empty when that is null too.
     */
    public Set<CustomField> getCategoryOption(CategoryOption categoryOption, CustomField customField) {
        Set<CustomField> customFields = new LinkedHashSet<CustomField>();
        if (categoryOption != null && categoryOption.getId() != null) {
            customFields.addAll(customFieldsService.getCustomFieldsByCategoryOptionId(categoryOption.getId()));
        }
        if (customField != null) {
            customFields.add(customField);
        }
        return customFields;
    }

    public List<CategoryOption> getCategoryOptionByCategoryId(Integer catId) {
        return categoryOptionDao.getCategoryOptionByCategoryId(catId);
    }

    public void flush() {
        categoryOptionDao.flush();
    }

    public CategoryOption getCategoryOptionByNameAndGroupId(String name, Integer groupId) {
        return categoryOptionDao.getCategoryOptionByNameAndGroupId(name, groupId);
    }

    /**
     * Removes the option only when nothing refers to it. Returns true when it was deleted and
     * false when it was left untouched, which lets deleteCategoryOption fall back to deactivation.
     */
    public boolean deleteCategoryOptionIfUnused(CategoryOption categoryOption) {
        if (!categoryOptionCanBeDeleted(categoryOption)) {
            return false;
        }
        categoryOptionDao.deleteCategoryOption(categoryOption);
        return true;
    }

    public boolean categoryOptionCanBeDeleted(CategoryOption categoryOption) {
        // The && chain stops at the first nonzero count, so later services are not queried. For
        // example, a ticket count of 2 returns false without asking assets or custom fields.
        return ticketService.getCountByCategoryOption(categoryOption) == 0
                && assetService.getCountByCategoryOption(categoryOption) == 0
                && customFieldsService.getCountByCategoryOption(categoryOption) == 0;
    }

    /**
     * Picks the first active option in the order the DAO returns for the category and skips
     * inactive ones. Returns null for a null category or when no option is active.
     */
    public CategoryOption getDefaultCategoryOption(Category category) {
        if (category == null) {
            return null;
        }
        for (CategoryOption categoryOption : categoryOptionDao.getCategoryOptionByCategoryId(category.getId())) {
            if (categoryOption.isActive()) {
                return categoryOption;
            }
        }
        return null;
    }

    public boolean hasCustomSurveys(int id) {
        // A non-null result from the survey DAO for this option id counts as having surveys.
        return customSurveyDao.findByCategoryOptionId(id) != null;
    }

    public void setCategoryOptionDao(CategoryOptionDao categoryOptionDao) {
        this.categoryOptionDao = categoryOptionDao;
    }

    public void setCustomSurveyDao(CustomSurveyDao customSurveyDao) {
        this.customSurveyDao = customSurveyDao;
    }

    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }

    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }

    public void setCustomFieldsService(CustomFieldsService customFieldsService) {
        this.customFieldsService = customFieldsService;
    }
}
