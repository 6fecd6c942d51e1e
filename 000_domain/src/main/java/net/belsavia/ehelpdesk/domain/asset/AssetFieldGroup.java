/*
 * Persists a named group of custom fields and the asset types it applies to. The group owns the
 * many-to-many link in table AssetFieldGroup_AssetType, so edits to assetTypes here are what get
 * stored; AssetType.fieldGroups only mirrors them.
 */
package net.belsavia.ehelpdesk.domain.asset;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class AssetFieldGroup {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Loaded eagerly with every group, through a separate select instead of a join.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @JoinTable(name = "AssetFieldGroup_AssetType",
            joinColumns = @JoinColumn(name = "assetFieldGroup_id"),
            inverseJoinColumns = @JoinColumn(name = "assetType_id"))
    private Set<AssetType> assetTypes = new HashSet<>();

    /**
     * Inverse of AssetCustomField.fieldGroup with no cascade, so adding or removing here writes
     * nothing. It is also left out of JSON.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "fieldGroup")
    private Set<AssetCustomField> customFields = new HashSet<>();

    public AssetFieldGroup() {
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

    public Set<AssetType> getAssetTypes() {
        return assetTypes;
    }

    public void setAssetTypes(Set<AssetType> assetTypes) {
        this.assetTypes = assetTypes;
    }

    public Set<AssetCustomField> getCustomFields() {
        return customFields;
    }
}
