/*
 * Persistent definition of a user-defined field. It can be scoped to a Location, Group, Category
 * and CategoryOption, and it is typed through CustomFieldType. It fully owns a list of selectable
 * CustomFieldOption values. Instances order by name without regard to case, with null names
 * sorting first.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

@Entity
public class CustomField implements Comparable<CustomField> {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Free-form type string stored in its own column beside the customFieldType relation. Nothing
     * in this class keeps the two consistent.
     */
    private String fieldType;

    private Integer oldCustonFieldId;

    @ManyToOne
    @JoinColumn(name = "customFieldType_id")
    private CustomFieldType customFieldType;

    @ManyToOne
    @JoinColumn(name = "location_id")
    private Location location;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "category_id")
    private Category category;

    @ManyToOne
    @JoinColumn(name = "categoryOption_id")
    private CategoryOption categoryOption;

    /**
     * Cascade ALL with orphanRemoval means saving or deleting the field also saves or deletes its
     * options. Removing an option from this list deletes its row. Options load in id order.
     * setOptions replaces the collection instance the provider is tracking.
     */
    @OneToMany(mappedBy = "customField", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("id")
    private List<CustomFieldOption> options = new ArrayList<CustomFieldOption>();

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

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public Integer getOldCustonFieldId() {
        return oldCustonFieldId;
    }

    public void setOldCustonFieldId(Integer oldCustonFieldId) {
        this.oldCustonFieldId = oldCustonFieldId;
    }

    public CustomFieldType getCustomFieldType() {
        return customFieldType;
    }

    public void setCustomFieldType(CustomFieldType customFieldType) {
        this.customFieldType = customFieldType;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public CategoryOption getCategoryOption() {
        return categoryOption;
    }

    public void setCategoryOption(CategoryOption categoryOption) {
        this.categoryOption = categoryOption;
    }

    public List<CustomFieldOption> getOptions() {
        return options;
    }

    public void setOptions(List<CustomFieldOption> options) {
        this.options = options;
    }

    /**
     * Null names compare as smallest and equal to each other. Otherwise names compare
     * case-insensitively: "apple" against "Banana" gives a negative result, and "abc" against
     * "ABC" gives 0.
     */
    public int compareTo(CustomField other) {
        if (name == null) {
            return other.name == null ? 0 : -1;
        }
        if (other.name == null) {
            return 1;
        }
        return name.compareToIgnoreCase(other.name);
    }
}
