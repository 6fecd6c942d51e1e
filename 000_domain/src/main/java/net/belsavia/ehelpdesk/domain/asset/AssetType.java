/*
 * Persists a named asset type and exposes the field groups that list it.
 */
package net.belsavia.ehelpdesk.domain.asset;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class AssetType {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Inverse side of AssetFieldGroup.assetTypes, so changes made only here are not stored; link a
     * type by adding it to a group's assetTypes. It is also left out of JSON.
     */
    @JsonIgnore
    @ManyToMany(mappedBy = "assetTypes")
    private Set<AssetFieldGroup> fieldGroups = new HashSet<>();

    public AssetType() {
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

    public Set<AssetFieldGroup> getFieldGroups() {
        return fieldGroups;
    }
}
