/*
 * Persists financial and lease details as a flat set of text and date columns, with a getter and
 * setter for each column and a shallow clone. Money and count fields such as acquisitionValue,
 * leaseDuration and maintenanceCost are Strings, so nothing here parses or checks numbers; an
 * entry like "12,50" is stored exactly as typed. The date fields are mapped as DATE columns, so
 * only the calendar day survives a round trip through the database.
 */
package net.belsavia.ehelpdesk.domain.asset;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Implements Cloneable so Object.clone can copy the object field by field instead of throwing
 * CloneNotSupportedException.
 */
@Entity
public class AccountingInfo implements Cloneable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String poNumber;

    private String accountNumber;

    private String accumulatedNumber;

    private String expenseNumber;

    /**
     * Held as text, so any sum or comparison needs the caller to parse it first; null means no
     * value was set.
     */
    private String acquisitionValue;

    private String leaseNumber;

    private String leaseDuration;

    private String leaseFrequency;

    private String leaseFrequencyPrice;

    private String disposalMethod;

    private String insuranceCategory;

    private String replacementValueCategory;

    private String replacementValue;

    private String maintenanceCost;

    private String depreciationMethod;

    /**
     * TemporalType.DATE maps to a SQL DATE, so a time of day set here, for example 14:30, does not
     * read back after reload.
     */
    @Temporal(TemporalType.DATE)
    private Date leaseExpirationDate;

    /**
     * The warranty start and end are independent columns; nothing here checks that the start comes
     * before the end.
     */
    @Temporal(TemporalType.DATE)
    private Date warrantyDateStart;

    @Temporal(TemporalType.DATE)
    private Date warrantyDateEnd;

    /**
     * The disposal date and disposalMethod are separate columns, and no rule here ties one to the
     * other.
     */
    @Temporal(TemporalType.DATE)
    private Date disposalDate;

    /**
     * No-argument constructor that JPA needs; every field starts null.
     */
    public AccountingInfo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccumulatedNumber() {
        return accumulatedNumber;
    }

    public void setAccumulatedNumber(String accumulatedNumber) {
        this.accumulatedNumber = accumulatedNumber;
    }

    public String getExpenseNumber() {
        return expenseNumber;
    }

    public void setExpenseNumber(String expenseNumber) {
        this.expenseNumber = expenseNumber;
    }

    public String getAcquisitionValue() {
        return acquisitionValue;
    }

    public void setAcquisitionValue(String acquisitionValue) {
        this.acquisitionValue = acquisitionValue;
    }

    public String getLeaseNumber() {
        return leaseNumber;
    }

    public void setLeaseNumber(String leaseNumber) {
        this.leaseNumber = leaseNumber;
    }

    public String getLeaseDuration() {
        return leaseDuration;
    }

    public void setLeaseDuration(String leaseDuration) {
        this.leaseDuration = leaseDuration;
    }

    public String getLeaseFrequency() {
        return leaseFrequency;
    }

    public void setLeaseFrequency(String leaseFrequency) {
        this.leaseFrequency = leaseFrequency;
    }

    public String getLeaseFrequencyPrice() {
        return leaseFrequencyPrice;
    }

    public void setLeaseFrequencyPrice(String leaseFrequencyPrice) {
        this.leaseFrequencyPrice = leaseFrequencyPrice;
    }

    public String getDisposalMethod() {
        return disposalMethod;
    }

    public void setDisposalMethod(String disposalMethod) {
        this.disposalMethod = disposalMethod;
    }

    public String getInsuranceCategory() {
        return insuranceCategory;
    }

    public void setInsuranceCategory(String insuranceCategory) {
        this.insuranceCategory = insuranceCategory;
    }

    public String getReplacementValueCategory() {
        return replacementValueCategory;
    }

    public void setReplacementValueCategory(String replacementValueCategory) {
        this.replacementValueCategory = replacementValueCategory;
    }

    public String getReplacementValue() {
        return replacementValue;
    }

    public void setReplacementValue(String replacementValue) {
        this.replacementValue = replacementValue;
    }

    public String getMaintenanceCost() {
        return maintenanceCost;
    }

    public void setMaintenanceCost(String maintenanceCost) {
        this.maintenanceCost = maintenanceCost;
    }

    public String getDepreciationMethod() {
        return depreciationMethod;
    }

    public void setDepreciationMethod(String depreciationMethod) {
        this.depreciationMethod = depreciationMethod;
    }

    public Date getLeaseExpirationDate() {
        return leaseExpirationDate;
    }

    public void setLeaseExpirationDate(Date leaseExpirationDate) {
        this.leaseExpirationDate = leaseExpirationDate;
    }

    public Date getWarrantyDateStart() {
        return warrantyDateStart;
    }

    public void setWarrantyDateStart(Date warrantyDateStart) {
        this.warrantyDateStart = warrantyDateStart;
    }

    public Date getWarrantyDateEnd() {
        return warrantyDateEnd;
    }

    public void setWarrantyDateEnd(Date warrantyDateEnd) {
        this.warrantyDateEnd = warrantyDateEnd;
    }

    public Date getDisposalDate() {
        return disposalDate;
    }

    public void setDisposalDate(Date disposalDate) {
        this.disposalDate = disposalDate;
    }

    /**
     * Shallow copy through Object.clone: the id is copied as is, and the String fields point to
     * the same immutable strings. The four Date fields point to the same Date objects, so calling
     * setTime on a date of the clone also changes the original. The method is protected, so only
     * this package and subclasses can call it.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
