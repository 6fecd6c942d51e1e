/*
 * Persists one change to an asset: who made it, when, which property changed, and its values
 * before and after. A value can go in the short beforeValue/afterValue columns or in the @Lob
 * beforeText/afterText columns; this class stores whatever the caller sets and does not choose
 * between them. The two transient description fields carry display text that is never stored.
 * PROPERTY_LIST keeps the property keys in a fixed order, and TEXT_PROPERTIES holds keys as a set
 * for lookups.
 */
package net.belsavia.ehelpdesk.domain.asset;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import com.fasterxml.jackson.annotation.JsonIgnore;

import net.belsavia.ehelpdesk.domain.User;

@Entity
public class AssetAudit {

    /**
     * Ordered, unmodifiable list of property keys; add or remove throws
     * UnsupportedOperationException. The keys mix camelCase forms such as "asset.modelNumber" with
     * all-lowercase forms such as "accountinginfo.ponumber". Matching is by exact string, so a key
     * must be written exactly as listed.
     */
    public static final List<String> PROPERTY_LIST = Collections.unmodifiableList(Arrays.asList(
            "asset.assetNumber",
            "asset.name",
            "asset.type",
            "asset.status",
            "asset.owner",
            "asset.vendor",
            "asset.location",
            "asset.group",
            "asset.category",
            "asset.categoryoption",
            "asset.assetlocation",
            "asset.description",
            "asset.manufacturer",
            "asset.modelNumber",
            "asset.serialNumber",
            "asset.acquisitionDate",
            "asset.endOfLifeDate",
            "asset.macAddress",
            "asset.ip",
            "asset.netbios",
            "asset.osNameType",
            "asset.osVersion",
            "asset.osSerial",
            "asset.netConnectionLoc",
            "asset.vlan",
            "accountinginfo.ponumber",
            "accountinginfo.accountnumber",
            "accountinginfo.accumulatednumber",
            "accountinginfo.expensenumber",
            "accountinginfo.acquisitionvalue",
            "accountinginfo.leasenumber",
            "accountinginfo.leaseduration",
            "accountinginfo.leasefrequency",
            "accountinginfo.leasefrequencyprice",
            "accountinginfo.leaseexpirationdate",
            "accountinginfo.warrantydatestart",
            "accountinginfo.warrantydateend",
            "accountinginfo.disposalmethod",
            "accountinginfo.disposaldate",
            "accountinginfo.insurancecategory",
            "accountinginfo.replacementvaluecategory",
            "accountinginfo.replacementvalue",
            "accountinginfo.maintenancecost",
            "accountinginfo.depreciationmethod"));

    /**
     * Unmodifiable set covering the String-typed fields of Asset and of the accounting record.
     * Dates and links such as asset.type or asset.owner are absent. It also holds
     * asset.associatedTickets and softwareLicense.productName, which PROPERTY_LIST lacks, so
     * membership in one does not imply the other. Lookups are case-sensitive: "asset.name"
     * matches, "asset.Name" does not.
     */
    public static final Set<String> TEXT_PROPERTIES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "asset.assetNumber",
            "asset.name",
            "asset.assetlocation",
            "asset.description",
            "asset.manufacturer",
            "asset.modelNumber",
            "asset.serialNumber",
            "asset.macAddress",
            "asset.ip",
            "asset.netbios",
            "asset.osNameType",
            "asset.osVersion",
            "asset.osSerial",
            "asset.netConnectionLoc",
            "asset.vlan",
            "asset.associatedTickets",
            "softwareLicense.productName",
            "accountinginfo.ponumber",
            "accountinginfo.accountnumber",
            "accountinginfo.accumulatednumber",
            "accountinginfo.expensenumber",
            "accountinginfo.acquisitionvalue",
            "accountinginfo.leasenumber",
            "accountinginfo.leaseduration",
            "accountinginfo.leasefrequency",
            "accountinginfo.leasefrequencyprice",
            "accountinginfo.disposalmethod",
            "accountinginfo.insurancecategory",
            "accountinginfo.replacementvaluecategory",
            "accountinginfo.replacementvalue",
            "accountinginfo.maintenancecost",
            "accountinginfo.depreciationmethod")));

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Left out of JSON so that serializing an asset's audit list does not loop back into the
     * asset.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "asset_id")
    private Asset asset;

    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    /**
     * Stored with the time of day. Asset.assetAuditList is ordered by this column, so where a null
     * stamp sorts depends on the database.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dateStamp;

    /**
     * Holds the changed property's key as a plain string; nothing here checks it against
     * PROPERTY_LIST.
     */
    private String property;

    private String beforeValue;

    private String afterValue;

    @Lob
    private String beforeText;

    @Lob
    private String afterText;

    /**
     * Not persisted, so it is null after every load until a caller fills it in.
     */
    @Transient
    private String beforeValueDescription;

    @Transient
    private String afterValueDescription;

    /**
     * No-argument constructor for JPA; no field is set, so id stays null until the row is
     * inserted.
     */
    public AssetAudit() {
    }

    public Integer getId() {
        return id;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(Date dateStamp) {
        this.dateStamp = dateStamp;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getBeforeValue() {
        return beforeValue;
    }

    public void setBeforeValue(String beforeValue) {
        this.beforeValue = beforeValue;
    }

    public String getAfterValue() {
        return afterValue;
    }

    public void setAfterValue(String afterValue) {
        this.afterValue = afterValue;
    }

    public String getBeforeText() {
        return beforeText;
    }

    public void setBeforeText(String beforeText) {
        this.beforeText = beforeText;
    }

    public String getAfterText() {
        return afterText;
    }

    public void setAfterText(String afterText) {
        this.afterText = afterText;
    }

    public String getBeforeValueDescription() {
        return beforeValueDescription;
    }

    public void setBeforeValueDescription(String beforeValueDescription) {
        this.beforeValueDescription = beforeValueDescription;
    }

    public String getAfterValueDescription() {
        return afterValueDescription;
    }

    public void setAfterValueDescription(String afterValueDescription) {
        this.afterValueDescription = afterValueDescription;
    }
}
