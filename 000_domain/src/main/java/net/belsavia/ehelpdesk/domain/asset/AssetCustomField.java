/*
 * Persists a user-defined asset field: its name, a type string, a required flag, the field group
 * it sits in, and its list of selectable options. The option list is the inverse side of
 * AssetCustomFieldOption.customField and cascades every operation with orphan removal, so options
 * are saved and deleted through this entity.
 */
package net.belsavia.ehelpdesk.domain.asset;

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
import javax.persistence.Transient;

@Entity
public class AssetCustomField {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Marked transient, so JPA never reads or writes it. It only holds whatever a caller sets
     * while this object is in memory.
     */
    @Transient
    private String oldName;

    private String customFieldType;

    private boolean required;

    @ManyToOne
    @JoinColumn(name = "fieldGroup_id")
    private AssetFieldGroup fieldGroup;

    /**
     * Options removed from this list are deleted on flush. An added option gets its foreign key
     * written only if its customField is also set.
     */
    @OneToMany(mappedBy = "customField", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<AssetCustomFieldOption> customFieldOptions = new ArrayList<>();

    public AssetCustomField() {
    }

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

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public String getCustomFieldType() {
        return customFieldType;
    }

    public void setCustomFieldType(String customFieldType) {
        this.customFieldType = customFieldType;
    }

    public boolean getRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public AssetFieldGroup getFieldGroup() {
        return fieldGroup;
    }

    public void setFieldGroup(AssetFieldGroup fieldGroup) {
        this.fieldGroup = fieldGroup;
    }

    public List<AssetCustomFieldOption> getCustomFieldOptions() {
        return customFieldOptions;
    }
}
