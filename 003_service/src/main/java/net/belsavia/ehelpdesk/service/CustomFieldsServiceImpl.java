/*
 * Manages custom fields: saving and deleting them, selecting them by category option, location,
 * group and other criteria, formatting a ticket's values as HTML, converting old typed fields to a
 * type name, and checking names and stored values. Most methods delegate straight to the custom
 * fields DAO. getCustomFieldsByCategoryOptionId instead filters every field in memory.
 * migrateFieldTypes relies on toFieldType to map a free-form type name onto one of the names in
 * FIELD_TYPES. customFieldHasValues asks both the value DAO and the ticket template value service.
 */
package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.CustomFieldValuesDao;
import net.belsavia.ehelpdesk.dao.CustomFieldsDao;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.CustomFieldOption;
import net.belsavia.ehelpdesk.domain.CustomFieldValues;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.Ticket;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomFieldsServiceImpl implements CustomFieldsService {

    private static final Log log = LogFactory.getLog(CustomFieldsServiceImpl.class);

    /**
     * toFieldType returns these names unchanged when the normalised input equals one of them. Any
     * other input is mapped by prefix or falls back to text.
     */
    private static final List<String> FIELD_TYPES = Arrays.asList(
            "checkbox", "date", "datetime", "number", "radio", "select", "text", "textarea", "time");

    private CustomFieldsDao customFieldsDao;
    private CustomFieldValuesDao customFieldValuesDao;
    private TicketTemplateCustomFieldValueService ticketTemplateCustomFieldValueService;

    public void saveCustomField(CustomField customField) {
        // Each option gets its back reference to the field before the save, so options added to
        // the field's list point at it when stored.
        for (CustomFieldOption option : customField.getOptions()) {
            option.setCustomField(customField);
        }
        customFieldsDao.saveCustomField(customField);
    }

    public List<CustomField> getCustomFieldsByCategoryOptionId(Integer coId) {
        // Loads every custom field and keeps those whose category option has the given id. Fields
        // without a category option are skipped, and the list keeps the DAO's order.
        List<CustomField> customFields = new ArrayList<CustomField>();
        for (CustomField customField : customFieldsDao.getAll()) {
            if (customField.getCategoryOption() != null && customField.getCategoryOption().getId().equals(coId)) {
                customFields.add(customField);
            }
        }
        return customFields;
    }

    public CustomField getCustomFieldById(Integer customFieldId) {
        return customFieldsDao.getCustomFieldById(customFieldId);
    }

    public void deleteCustomField(CustomField customField) {
        customFieldsDao.deleteCustomField(customField);
    }

    /**
     * Returns the ticket's custom field values as HTML, by field name in the order of the values:
     * an option's display value stands for the stored value, text is escaped and line breaks
     * become br tags.
     */
    public Map<String, String> getCustomFieldsInHtml(Ticket ticket) {
        Map<String, String> html = new LinkedHashMap<String, String>();
        // Values with no field are skipped. A later value for a field name already in the map
        // replaces the earlier text but keeps its first position, as LinkedHashMap does on a
        // repeated key.
        for (CustomFieldValues value : ticket.getCustomeFieldValues()) {
            CustomField customField = value.getCustomField();
            if (customField == null) {
                continue;
            }
            // A null stored value becomes the empty string, so the option comparison below never
            // works on null.
            String text = StringUtils.defaultString(value.getFieldValue());
            // The first option whose value equals the stored text and whose display value is not
            // blank supplies the shown text. An option with a blank display value leaves the
            // stored text in place.
            for (CustomFieldOption option : customField.getOptions()) {
                if (text.equals(option.getValue()) && StringUtils.isNotBlank(option.getDisplayValue())) {
                    text = option.getDisplayValue();
                    break;
                }
            }
            // Escaping comes before the br tags are inserted, so the tags themselves are not
            // escaped. CRLF is folded to LF first, so a\r\nb becomes a<br/>b with no carriage
            // return left before the tag. A lone \r is left as it is.
            String escaped = StringEscapeUtils.escapeHtml(text).replace("\r\n", "\n").replace("\n", "<br/>");
            html.put(customField.getName(), escaped);
        }
        return html;
    }

    public CustomField getCustomFieldByOldIdAndCatOptId(Integer oldId, Integer catOptId) {
        return customFieldsDao.getCustomFieldByOldIdAndCatOptId(oldId, catOptId);
    }

    public List<CustomField> getAll() {
        return customFieldsDao.getAll();
    }

    public List<String> getByUniqueName() {
        return customFieldsDao.getByUniqueName();
    }

    public List<String> getByActiveName() {
        return customFieldsDao.getByActiveName();
    }

    /**
     * Feeds the category option deletion check, where any nonzero count keeps the option.
     */
    public int getCountByCategoryOption(CategoryOption categoryOption) {
        return customFieldsDao.getCountByCategoryOption(categoryOption);
    }

    public List<CustomField> getGlobalCustomFields() {
        return customFieldsDao.getGlobalCustomFields();
    }

    public List<CustomField> getByLocation() {
        return customFieldsDao.getByLocation();
    }

    /**
     * Moves the fields still typed by the former CustomFieldType entity to the fieldType name
     * (checkbox, date, ..., time) and drops the entity reference.
     */
    public void migrateFieldTypes() {
        // The count query lets the method return without loading any field when none still uses
        // the type entity.
        if (customFieldsDao.getWithCustomFieldTypeCount() == 0) {
            return;
        }
        for (CustomField customField : customFieldsDao.getWithCustomFieldType()) {
            // A field type already set is kept. Only a blank one is derived from the entity's
            // name.
            if (StringUtils.isBlank(customField.getFieldType())) {
                customField.setFieldType(toFieldType(customField.getCustomFieldType().getName()));
            }
            log.info("migrating custom field " + customField.getId() + " to field type " + customField.getFieldType());
            // The reference is cleared only after its name has been read. The save then stores
            // both changes together.
            customField.setCustomFieldType(null);
            customFieldsDao.saveCustomField(customField);
        }
    }

    private String toFieldType(String typeName) {
        // Normalises the name: null becomes empty, whitespace, underscores and hyphens are
        // removed, and the rest is lowercased. For example, Drop-Down List becomes dropdownlist
        // and Date Time becomes datetime.
        String type = StringUtils.deleteWhitespace(StringUtils.defaultString(typeName)).replace("_", "").replace("-", "")
                .toLowerCase();
        // Exact matches are tried first, so a normalised name such as datetime or textarea returns
        // at once, before any prefix test.
        if (FIELD_TYPES.contains(type)) {
            return type;
        }
        // Prefix tests map longer names, so dropdownlist and comboBox both end as select, and
        // checkboxes as checkbox.
        if (type.startsWith("dropdown") || type.startsWith("list") || type.startsWith("combo")) {
            return "select";
        }
        if (type.startsWith("radio")) {
            return "radio";
        }
        if (type.startsWith("check")) {
            return "checkbox";
        }
        if (type.startsWith("textarea") || type.startsWith("multiline") || type.startsWith("memo")) {
            return "textarea";
        }
        // Checked before the date and time prefixes because datetime starts with date and
        // timestamp starts with time. For example, timestamp returns datetime, not time.
        if (type.startsWith("datetime") || type.startsWith("timestamp")) {
            return "datetime";
        }
        if (type.startsWith("date")) {
            return "date";
        }
        if (type.startsWith("time")) {
            return "time";
        }
        if (type.startsWith("number") || type.startsWith("numeric") || type.startsWith("integer")
                || type.startsWith("decimal")) {
            return "number";
        }
        // Anything not recognised, including an empty or null name, becomes text. For example, Foo
        // Bar normalises to foobar and lands here.
        return "text";
    }

    public List<CustomField> getCustomFields(Location location, Group group, Category category, CategoryOption categoryOption) {
        return customFieldsDao.getCustomFields(location, group, category, categoryOption);
    }

    public List<CustomField> getCustomFieldsByGroup(Group group) {
        return customFieldsDao.getCustomFieldsByGroup(group);
    }

    /**
     * True when a ticket or a ticket template holds a value of the field.
     */
    public boolean customFieldHasValues(CustomField customField) {
        // The || stops at the first source with values, so the template service is asked only when
        // no ticket holds a value.
        return customFieldValuesDao.customFieldHasValues(customField)
                || ticketTemplateCustomFieldValueService.customFieldHasValues(customField);
    }

    public boolean isCustomFieldNameExisting(String name) {
        // A blank name never counts as existing, and the name query is skipped.
        if (StringUtils.isBlank(name)) {
            return false;
        }
        for (String existing : customFieldsDao.getAllDistinctCustomFieldNames()) {
            // Both sides are trimmed and compared ignoring case, so " Serial " matches serial.
            if (existing.trim().equalsIgnoreCase(name.trim())) {
                return true;
            }
        }
        return false;
    }

    public void setCustomFieldsDao(CustomFieldsDao customFieldsDao) {
        this.customFieldsDao = customFieldsDao;
    }

    public void setCustomFieldValuesDao(CustomFieldValuesDao customFieldValuesDao) {
        this.customFieldValuesDao = customFieldValuesDao;
    }

    public void setTicketTemplateCustomFieldValueService(
            TicketTemplateCustomFieldValueService ticketTemplateCustomFieldValueService) {
        this.ticketTemplateCustomFieldValueService = ticketTemplateCustomFieldValueService;
    }
}
