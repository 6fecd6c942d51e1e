/*
 * Saved ticket search owned by a user. For each ticket field it keeps a value array and, beside
 * it, an integer operator array; it also keeps created-date range settings, a column order and
 * private, active and oob flags. Each array is stored in one text column through a nested
 * converter: IntegerArrayConverter writes comma-joined numbers, and StringArrayConverter writes
 * comma-separated text with backslash escapes so that commas inside values survive. Reading a
 * column splits it again and returns the same arrays, except for the null and single-empty-element
 * cases noted at each converter.
 */
package net.belsavia.ehelpdesk.domain.ticket;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import net.belsavia.ehelpdesk.domain.User;

import org.apache.commons.lang.StringUtils;

/**
 * Entity with one row per saved filter, every array flattened to text.
 */
@Entity
public class TicketFilter {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Owner of the filter, stored as user_id.
     */
    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean privateFilter;

    /**
     * New filters start active, but the Boolean setter can still set the value to null.
     */
    private Boolean active = Boolean.TRUE;

    /**
     * Primitive, so it is false unless set, unlike the boxed flags above.
     */
    private boolean oob;

    private Integer tfVersion;

    /**
     * The column length of 100000 gives the flattened text room; the value is written by
     * StringArrayConverter.
     */
    @Convert(converter = StringArrayConverter.class)
    @Column(length = 100000)
    private String[] columnOrder;

    /**
     * Values and their operators live in two arrays with the same base name; nothing here checks
     * that the two have the same length.
     */
    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] ticketNumbers;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] ticketNumbersOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] priorityIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] priorityIdsOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] statusIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] statusIdsOps;

    /**
     * Text search values go through StringArrayConverter, so a comma inside a value is escaped
     * instead of splitting it.
     */
    @Convert(converter = StringArrayConverter.class)
    @Column(length = 100000)
    private String[] subject;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] subjectOps;

    @Convert(converter = StringArrayConverter.class)
    @Column(length = 100000)
    private String[] note;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] noteOps;

    @Convert(converter = StringArrayConverter.class)
    @Column(length = 100000)
    private String[] historySubject;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] historySubjectOps;

    @Convert(converter = StringArrayConverter.class)
    @Column(length = 100000)
    private String[] historyNote;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] historyNoteOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] submittedByIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] submittedByIdsOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] contactIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] contactIdsOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] assignedToIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] assignedToIdsOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] assignedToUserIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] assignedToUserIdsOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] locationIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] locationIdsOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] groupIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] groupIdsOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] categoryIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] categoryIdsOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] categoryOptionIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] categoryOptionIdsOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] internalAssetIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] internalAssetIdOps;

    @Convert(converter = IntegerArrayConverter.class)
    @Column(length = 100000)
    private Integer[] zenAssetIds;

    @Convert(converter = IntegerArrayConverter.class)
    private Integer[] zenAssetIdOps;

    /**
     * Created-date range: an operator code, two dates kept as unparsed text, and a count; no
     * combination of these is checked here.
     */
    private Integer createdDateOperator;

    private String createdDate;

    private String createdDate2;

    private Integer createdDateLastX;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Boolean getPrivateFilter() {
        return privateFilter;
    }

    public void setPrivateFilter(Boolean privateFilter) {
        this.privateFilter = privateFilter;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it gets a NullPointerException if it was
     * set to null.
     */
    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public boolean isOOB() {
        return oob;
    }

    public void setOOB(boolean oob) {
        this.oob = oob;
    }

    public Integer getTfVersion() {
        return tfVersion;
    }

    public void setTfVersion(Integer tfVersion) {
        this.tfVersion = tfVersion;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this filter; the array
     * setters likewise keep the caller's array.
     */
    public String[] getColumnOrder() {
        return columnOrder;
    }

    public void setColumnOrder(String[] columnOrder) {
        this.columnOrder = columnOrder;
    }

    public Integer[] getTicketNumbers() {
        return ticketNumbers;
    }

    public void setTicketNumbers(Integer[] ticketNumbers) {
        this.ticketNumbers = ticketNumbers;
    }

    public Integer[] getTicketNumbersOps() {
        return ticketNumbersOps;
    }

    public void setTicketNumbersOps(Integer[] ticketNumbersOps) {
        this.ticketNumbersOps = ticketNumbersOps;
    }

    public Integer[] getPriorityIds() {
        return priorityIds;
    }

    public void setPriorityIds(Integer[] priorityIds) {
        this.priorityIds = priorityIds;
    }

    public Integer[] getPriorityIdsOps() {
        return priorityIdsOps;
    }

    public void setPriorityIdsOps(Integer[] priorityIdsOps) {
        this.priorityIdsOps = priorityIdsOps;
    }

    public Integer[] getStatusIds() {
        return statusIds;
    }

    public void setStatusIds(Integer[] statusIds) {
        this.statusIds = statusIds;
    }

    public Integer[] getStatusIdsOps() {
        return statusIdsOps;
    }

    public void setStatusIdsOps(Integer[] statusIdsOps) {
        this.statusIdsOps = statusIdsOps;
    }

    public String[] getSubject() {
        return subject;
    }

    public void setSubject(String[] subject) {
        this.subject = subject;
    }

    public Integer[] getSubjectOps() {
        return subjectOps;
    }

    public void setSubjectOps(Integer[] subjectOps) {
        this.subjectOps = subjectOps;
    }

    public String[] getNote() {
        return note;
    }

    public void setNote(String[] note) {
        this.note = note;
    }

    public Integer[] getNoteOps() {
        return noteOps;
    }

    public void setNoteOps(Integer[] noteOps) {
        this.noteOps = noteOps;
    }

    public String[] getHistorySubject() {
        return historySubject;
    }

    public void setHistorySubject(String[] historySubject) {
        this.historySubject = historySubject;
    }

    public Integer[] getHistorySubjectOps() {
        return historySubjectOps;
    }

    public void setHistorySubjectOps(Integer[] historySubjectOps) {
        this.historySubjectOps = historySubjectOps;
    }

    public String[] getHistoryNote() {
        return historyNote;
    }

    public void setHistoryNote(String[] historyNote) {
        this.historyNote = historyNote;
    }

    public Integer[] getHistoryNoteOps() {
        return historyNoteOps;
    }

    public void setHistoryNoteOps(Integer[] historyNoteOps) {
        this.historyNoteOps = historyNoteOps;
    }

    public Integer[] getSubmittedByIds() {
        return submittedByIds;
    }

    public void setSubmittedByIds(Integer[] submittedByIds) {
        this.submittedByIds = submittedByIds;
    }

    public Integer[] getSubmittedByIdsOps() {
        return submittedByIdsOps;
    }

    public void setSubmittedByIdsOps(Integer[] submittedByIdsOps) {
        this.submittedByIdsOps = submittedByIdsOps;
    }

    public Integer[] getContactIds() {
        return contactIds;
    }

    public void setContactIds(Integer[] contactIds) {
        this.contactIds = contactIds;
    }

    public Integer[] getContactIdsOps() {
        return contactIdsOps;
    }

    public void setContactIdsOps(Integer[] contactIdsOps) {
        this.contactIdsOps = contactIdsOps;
    }

    public Integer[] getAssignedToIds() {
        return assignedToIds;
    }

    public void setAssignedToIds(Integer[] assignedToIds) {
        this.assignedToIds = assignedToIds;
    }

    public Integer[] getAssignedToIdsOps() {
        return assignedToIdsOps;
    }

    public void setAssignedToIdsOps(Integer[] assignedToIdsOps) {
        this.assignedToIdsOps = assignedToIdsOps;
    }

    public Integer[] getAssignedToUserIds() {
        return assignedToUserIds;
    }

    public void setAssignedToUserIds(Integer[] assignedToUserIds) {
        this.assignedToUserIds = assignedToUserIds;
    }

    public Integer[] getAssignedToUserIdsOps() {
        return assignedToUserIdsOps;
    }

    public void setAssignedToUserIdsOps(Integer[] assignedToUserIdsOps) {
        this.assignedToUserIdsOps = assignedToUserIdsOps;
    }

    public Integer[] getLocationIds() {
        return locationIds;
    }

    public void setLocationIds(Integer[] locationIds) {
        this.locationIds = locationIds;
    }

    public Integer[] getLocationIdsOps() {
        return locationIdsOps;
    }

    public void setLocationIdsOps(Integer[] locationIdsOps) {
        this.locationIdsOps = locationIdsOps;
    }

    public Integer[] getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(Integer[] groupIds) {
        this.groupIds = groupIds;
    }

    public Integer[] getGroupIdsOps() {
        return groupIdsOps;
    }

    public void setGroupIdsOps(Integer[] groupIdsOps) {
        this.groupIdsOps = groupIdsOps;
    }

    public Integer[] getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(Integer[] categoryIds) {
        this.categoryIds = categoryIds;
    }

    public Integer[] getCategoryIdsOps() {
        return categoryIdsOps;
    }

    public void setCategoryIdsOps(Integer[] categoryIdsOps) {
        this.categoryIdsOps = categoryIdsOps;
    }

    public Integer[] getCategoryOptionIds() {
        return categoryOptionIds;
    }

    public void setCategoryOptionIds(Integer[] categoryOptionIds) {
        this.categoryOptionIds = categoryOptionIds;
    }

    public Integer[] getCategoryOptionIdsOps() {
        return categoryOptionIdsOps;
    }

    public void setCategoryOptionIdsOps(Integer[] categoryOptionIdsOps) {
        this.categoryOptionIdsOps = categoryOptionIdsOps;
    }

    public Integer[] getInternalAssetIds() {
        return internalAssetIds;
    }

    public void setInternalAssetIds(Integer[] internalAssetIds) {
        this.internalAssetIds = internalAssetIds;
    }

    public Integer[] getInternalAssetIdOps() {
        return internalAssetIdOps;
    }

    public void setInternalAssetIdOps(Integer[] internalAssetIdOps) {
        this.internalAssetIdOps = internalAssetIdOps;
    }

    public Integer[] getZenAssetIds() {
        return zenAssetIds;
    }

    public void setZenAssetIds(Integer[] zenAssetIds) {
        this.zenAssetIds = zenAssetIds;
    }

    public Integer[] getZenAssetIdOps() {
        return zenAssetIdOps;
    }

    public void setZenAssetIdOps(Integer[] zenAssetIdOps) {
        this.zenAssetIdOps = zenAssetIdOps;
    }

    public Integer getCreatedDateOperator() {
        return createdDateOperator;
    }

    public void setCreatedDateOperator(Integer createdDateOperator) {
        this.createdDateOperator = createdDateOperator;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedDate2() {
        return createdDate2;
    }

    public void setCreatedDate2(String createdDate2) {
        this.createdDate2 = createdDate2;
    }

    public Integer getCreatedDateLastX() {
        return createdDateLastX;
    }

    public void setCreatedDateLastX(Integer createdDateLastX) {
        this.createdDateLastX = createdDateLastX;
    }

    /**
     * Stores an id or operator array as one comma-separated column.
     */
    @Converter
    public static class IntegerArrayConverter implements AttributeConverter<Integer[], String> {

        /**
         * A null array maps to a null column, which convertToEntityAttribute turns back into null,
         * so null and empty arrays stay distinct.
         */
        public String convertToDatabaseColumn(Integer[] values) {
            if (values == null) {
                return null;
            }
            // Commons Lang join writes a null element as nothing: {1, null, 3} gives "1,,3", and
            // an empty array gives the empty string.
            return StringUtils.join(values, ',');
        }

        /**
         * Inverse of convertToDatabaseColumn: a null column gives null, an empty column an empty
         * array, and anything else one element per comma-separated part.
         */
        public Integer[] convertToEntityAttribute(String column) {
            if (column == null) {
                return null;
            }
            // An empty column is an empty array, so a stored {null}, written as the empty string,
            // comes back with length 0 rather than 1.
            if (column.length() == 0) {
                return new Integer[0];
            }
            // Keeps empty tokens in place, so "1,,3" yields three parts and the middle slot keeps
            // its position.
            String[] parts = StringUtils.splitPreserveAllTokens(column, ',');
            Integer[] values = new Integer[parts.length];
            for (int i = 0; i < parts.length; i++) {
                // Blank parts become null and other parts are trimmed: "1,,3" reads back as {1,
                // null, 3} and " 7" as 7. A non-numeric part throws NumberFormatException.
                values[i] = StringUtils.isBlank(parts[i]) ? null : Integer.valueOf(parts[i].trim());
            }
            return values;
        }
    }

    /**
     * Stores a text array as one column: the values are comma-separated, and a comma or backslash
     * inside a value is escaped with a backslash.
     */
    @Converter
    public static class StringArrayConverter implements AttributeConverter<String[], String> {

        /**
         * A null array maps to a null column; an empty array maps to the empty string.
         */
        public String convertToDatabaseColumn(String[] values) {
            if (values == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                // The separator goes before every element except the first, so n elements give n -
                // 1 unescaped commas.
                if (i > 0) {
                    sb.append(',');
                }
                // A null element adds nothing between its commas, so it reads back as an empty
                // string, not null.
                if (values[i] != null) {
                    // Backslashes are doubled before commas are escaped; in the other order, the
                    // backslash put before each comma would be doubled too. Example: {"a,b",
                    // "c\d"} is written as a\,b,c\\d.
                    sb.append(values[i].replace("\\", "\\\\").replace(",", "\\,"));
                }
            }
            return sb.toString();
        }

        /**
         * Walks the column one character at a time and splits only on commas that are not escaped.
         */
        public String[] convertToEntityAttribute(String column) {
            if (column == null) {
                return null;
            }
            // An empty column gives an empty array, so a stored {""} also reads back with length
            // 0.
            if (column.length() == 0) {
                return new String[0];
            }
            List<String> values = new ArrayList<String>();
            StringBuilder current = new StringBuilder();
            for (int i = 0; i < column.length(); i++) {
                char c = column.charAt(i);
                // A backslash makes the next character literal, whether it is a comma, a backslash
                // or anything else. A backslash that is the last character has nothing after it,
                // so it is kept as itself.
                if (c == '\\' && i + 1 < column.length()) {
                    current.append(column.charAt(++i));
                } else if (c == ',') {
                    values.add(current.toString());
                    current.setLength(0);
                } else {
                    current.append(c);
                }
            }
            // Adds the last value, so a trailing comma produces a final empty string and n
            // unescaped commas give n + 1 values.
            values.add(current.toString());
            return values.toArray(new String[values.size()]);
        }
    }
}
