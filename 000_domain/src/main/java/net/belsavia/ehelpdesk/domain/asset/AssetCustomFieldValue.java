/*
 * Persists the value one asset holds for one custom field, as a row with foreign keys to both. The
 * value goes either into a normal string column or into a large-object text column.
 */
package net.belsavia.ehelpdesk.domain.asset;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class AssetCustomFieldValue implements Cloneable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "asset_id")
    private Asset asset;

    @ManyToOne
    @JoinColumn(name = "customField_id")
    private AssetCustomField customField;

    private String fieldValue;

    @Lob
    private String fieldValueText;

    public AssetCustomFieldValue() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public AssetCustomField getCustomField() {
        return customField;
    }

    public void setCustomField(AssetCustomField customField) {
        this.customField = customField;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldValueText() {
        return fieldValueText;
    }

    public void setFieldValueText(String fieldValueText) {
        this.fieldValueText = fieldValueText;
    }

    /**
     * Shallow copy from Object.clone: the copy keeps the same id and shares the same asset and
     * customField objects.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
