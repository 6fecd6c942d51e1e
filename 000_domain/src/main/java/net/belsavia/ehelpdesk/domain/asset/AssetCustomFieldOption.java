/*
 * Persists one selectable value of an AssetCustomField. The option row holds the customField_id
 * foreign key, so this side decides which link is stored.
 */
package net.belsavia.ehelpdesk.domain.asset;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class AssetCustomFieldOption {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Left out of JSON, so a serialized option carries only its id and value, not its parent
     * field.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "customField_id")
    private AssetCustomField customField;

    private String value;

    public AssetCustomFieldOption() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public AssetCustomField getCustomField() {
        return customField;
    }

    public void setCustomField(AssetCustomField customField) {
        this.customField = customField;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
