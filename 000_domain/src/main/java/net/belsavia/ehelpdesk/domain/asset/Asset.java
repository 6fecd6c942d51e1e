/*
 * Persists an inventoried asset: identity and descriptive fields; links to its type, status,
 * owner, vendor, location, group and category; free-text hardware and network details; an
 * accounting record; custom field values; attached software licenses; and an ordered audit trail.
 * The accounting record, custom values and audits are saved with the asset by cascade. The
 * many-to-one links and the licenses refer to rows that must already exist. A Hibernate filter can
 * hide rows by the active flag, and clone() builds a copy with its own accounting record, custom
 * values and license set, an empty audit list and no oldAsset.
 */
package net.belsavia.ehelpdesk.domain.asset;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Filter;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.User;

/**
 * When a session enables the deletedObject filter with an isActive parameter, entity queries
 * return only rows whose active column equals it. With the filter off, every row comes back,
 * including inactive ones.
 */
@Entity
@Filter(name = "deletedObject", condition = "active = :isActive")
public class Asset implements Cloneable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * This mapping puts no unique constraint on assetNumber, so the schema does not reject
     * duplicates.
     */
    private String assetNumber;

    private String name;

    @Lob
    private String description;

    @ManyToOne
    @JoinColumn(name = "assetType_id")
    private AssetType assetType;

    @ManyToOne
    @JoinColumn(name = "status_id")
    private AssetStatus status;

    @ManyToOne
    @JoinColumn(name = "owner_id")
    private User owner;

    @ManyToOne
    @JoinColumn(name = "vendor_id")
    private Vendor vendor;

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
     * A free-text location kept beside the location link; the two are independent columns.
     */
    private String assetLocation;

    private String manufacturer;

    private String modelNumber;

    private String serialNumber;

    /**
     * Day-only dates, so any time of day is dropped when stored.
     */
    @Temporal(TemporalType.DATE)
    private Date acquisitionDate;

    @Temporal(TemporalType.DATE)
    private Date endOfLifeDate;

    private String macAddress;

    private String ip;

    private String netbios;

    private String osNameType;

    private String osVersion;

    private String osSerial;

    private String netConnectionLoc;

    private String vlan;

    /**
     * Cascade ALL stores, merges and removes the ImprovedAccountingInfo with the asset; clone()
     * gives each copy its own cloned instance.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "accountingInfo_id")
    private ImprovedAccountingInfo accountingInfo;

    /**
     * The child owns asset_id (mappedBy), so values should be added through addCustomFieldValue.
     * orphanRemoval deletes a value's row once the value leaves this set and the asset is flushed.
     */
    @OneToMany(mappedBy = "asset", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<AssetCustomFieldValue> customFieldValues = new HashSet<>();

    /**
     * This side owns the Asset_SoftwareLicense join table, so the set's contents decide the link
     * rows. Licenses are not cascaded and must already be persisted.
     */
    @ManyToMany
    @JoinTable(name = "Asset_SoftwareLicense",
            joinColumns = @JoinColumn(name = "asset_id"),
            inverseJoinColumns = @JoinColumn(name = "softwareLicense_id"))
    private Set<SoftwareLicense> softwareLicenses = new HashSet<>();

    /**
     * Not persisted: an editable list form of the licenses, read through getSoftLicks.
     */
    @Transient
    private List<SoftwareLicense> softLicks;

    /**
     * Loaded in ascending dateStamp order, and audits added here are saved with the asset by
     * cascade. The ordering is applied only on load, so entries added in memory stay where they
     * were appended until the next reload.
     */
    @OneToMany(mappedBy = "asset", cascade = CascadeType.ALL)
    @OrderBy("dateStamp")
    private List<AssetAudit> assetAuditList = new ArrayList<>();

    @ManyToOne
    @JoinColumn(name = "submittedBy_id")
    private User submittedBy;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    /**
     * New assets start active; this is the column that the deletedObject filter compares.
     */
    private Boolean active = Boolean.TRUE;

    /**
     * Never persisted; clone() resets it, so a copy never carries another asset here.
     */
    @Transient
    private Asset oldAsset;

    public Asset() {
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public void setAssetNumber(String assetNumber) {
        this.assetNumber = assetNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public void setAssetType(AssetType assetType) {
        this.assetType = assetType;
    }

    public AssetStatus getStatus() {
        return status;
    }

    public void setStatus(AssetStatus status) {
        this.status = status;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public Vendor getVendor() {
        return vendor;
    }

    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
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

    public String getAssetLocation() {
        return assetLocation;
    }

    public void setAssetLocation(String assetLocation) {
        this.assetLocation = assetLocation;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Date getAcquisitionDate() {
        return acquisitionDate;
    }

    public void setAcquisitionDate(Date acquisitionDate) {
        this.acquisitionDate = acquisitionDate;
    }

    public Date getEndOfLifeDate() {
        return endOfLifeDate;
    }

    public void setEndOfLifeDate(Date endOfLifeDate) {
        this.endOfLifeDate = endOfLifeDate;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getNetbios() {
        return netbios;
    }

    public void setNetbios(String netbios) {
        this.netbios = netbios;
    }

    public String getOsNameType() {
        return osNameType;
    }

    public void setOsNameType(String osNameType) {
        this.osNameType = osNameType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsSerial() {
        return osSerial;
    }

    public void setOsSerial(String osSerial) {
        this.osSerial = osSerial;
    }

    public String getNetConnectionLoc() {
        return netConnectionLoc;
    }

    public void setNetConnectionLoc(String netConnectionLoc) {
        this.netConnectionLoc = netConnectionLoc;
    }

    public String getVlan() {
        return vlan;
    }

    public void setVlan(String vlan) {
        this.vlan = vlan;
    }

    public ImprovedAccountingInfo getAccountingInfo() {
        return accountingInfo;
    }

    public void setAccountingInfo(ImprovedAccountingInfo accountingInfo) {
        this.accountingInfo = accountingInfo;
    }

    public Set<AssetCustomFieldValue> getCustomFieldValues() {
        return customFieldValues;
    }

    /**
     * Sets the back-reference first, because the child's asset field is what writes asset_id.
     * Adding to the set alone would leave the stored row with no asset.
     */
    public void addCustomFieldValue(AssetCustomFieldValue customFieldValue) {
        customFieldValue.setAsset(this);
        customFieldValues.add(customFieldValue);
    }

    public Set<SoftwareLicense> getSoftwareLicenses() {
        return softwareLicenses;
    }

    public void setSoftwareLicenses(Set<SoftwareLicense> softwareLicenses) {
        this.softwareLicenses = softwareLicenses;
    }

    /**
     * Returns the transient list if one is set; otherwise it returns a fresh ArrayList copy of
     * softwareLicenses. For example, two linked licenses give a new two-element list, and changes
     * to that list do not touch the persistent set.
     */
    public List<SoftwareLicense> getSoftLicks() {
        return softLicks != null ? softLicks : new ArrayList<>(softwareLicenses);
    }

    public void setSoftLicks(List<SoftwareLicense> softLicks) {
        this.softLicks = softLicks;
    }

    public List<AssetAudit> getAssetAuditList() {
        return assetAuditList;
    }

    public User getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(User submittedBy) {
        this.submittedBy = submittedBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Asset getOldAsset() {
        return oldAsset;
    }

    public void setOldAsset(Asset oldAsset) {
        this.oldAsset = oldAsset;
    }

    /**
     * Starts from Object.clone's shallow copy, so the id, the plain fields and the many-to-one
     * links are copied as is. The owned collections and the accounting record are then replaced so
     * the copy holds its own.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Asset clone = (Asset) super.clone();
        // The accounting record is cloned only when present; a null stays null.
        if (accountingInfo != null) {
            clone.accountingInfo = (ImprovedAccountingInfo) accountingInfo.clone();
        }
        // Each custom value is copied through its own clone() into a fresh set, so adding or
        // removing values on the copy leaves the original's set unchanged.
        clone.customFieldValues = new HashSet<>();
        for (AssetCustomFieldValue customFieldValue : customFieldValues) {
            clone.customFieldValues.add((AssetCustomFieldValue) customFieldValue.clone());
        }
        // A new set holding the same license objects: the copy can gain or lose licenses on its
        // own, but the license objects themselves are shared.
        clone.softwareLicenses = new HashSet<>(softwareLicenses);
        // Audit history is not copied, so the copy starts with an empty list.
        clone.assetAuditList = new ArrayList<>();
        clone.oldAsset = null;
        return clone;
    }
}
