/*
 * Persists a supplier record: name, general contact details, a postal address, notes, three
 * manager contacts each with an email, and two web addresses. Each attribute is a separate string
 * column with a getter and setter pair and no checks, so any value, including null or an empty
 * string, is stored as given.
 */
package net.belsavia.ehelpdesk.domain.asset;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class Vendor {

    /**
     * Assigned by the database on insert under IDENTITY generation. It is null for a vendor that
     * has not been saved yet.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Single free-text contact person, separate from the three manager name and email pairs.
     */
    private String contactName;

    /**
     * Phone and fax are kept as text, so formatting characters and leading zeros survive
     * unchanged.
     */
    private String primaryPhone;

    private String fax;

    /**
     * General email for the vendor as a whole, apart from the manager emails.
     */
    private String email;

    /**
     * Sized for up to 4000 characters, wider than the provider default used for the other string
     * columns here.
     */
    @Column(length = 4000)
    private String notes;

    /**
     * The address is split into parts: two street lines, then city, state, postal code and
     * country, each its own nullable column.
     */
    private String street1;

    private String street2;

    private String city;

    private String state;

    private String postalCode;

    private String country;

    /**
     * Each manager role is a name plus email pair. The two strings are independent, so one can be
     * set without the other.
     */
    private String accountManagerName;

    private String accountManagerEmail;

    private String supportManagerName;

    private String supportManagerEmail;

    private String escalationManagerName;

    private String escalationManagerEmail;

    /**
     * Support site and vendor site are separate columns, and neither is checked for URL syntax.
     */
    private String supportWebsite;

    private String vendorWebsite;

    /**
     * JPA needs this no-argument constructor to build instances when it loads rows.
     */
    public Vendor() {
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

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAccountManagerName() {
        return accountManagerName;
    }

    public void setAccountManagerName(String accountManagerName) {
        this.accountManagerName = accountManagerName;
    }

    public String getAccountManagerEmail() {
        return accountManagerEmail;
    }

    public void setAccountManagerEmail(String accountManagerEmail) {
        this.accountManagerEmail = accountManagerEmail;
    }

    public String getSupportManagerName() {
        return supportManagerName;
    }

    public void setSupportManagerName(String supportManagerName) {
        this.supportManagerName = supportManagerName;
    }

    public String getSupportManagerEmail() {
        return supportManagerEmail;
    }

    public void setSupportManagerEmail(String supportManagerEmail) {
        this.supportManagerEmail = supportManagerEmail;
    }

    public String getEscalationManagerName() {
        return escalationManagerName;
    }

    public void setEscalationManagerName(String escalationManagerName) {
        this.escalationManagerName = escalationManagerName;
    }

    public String getEscalationManagerEmail() {
        return escalationManagerEmail;
    }

    public void setEscalationManagerEmail(String escalationManagerEmail) {
        this.escalationManagerEmail = escalationManagerEmail;
    }

    public String getSupportWebsite() {
        return supportWebsite;
    }

    public void setSupportWebsite(String supportWebsite) {
        this.supportWebsite = supportWebsite;
    }

    public String getVendorWebsite() {
        return vendorWebsite;
    }

    public void setVendorWebsite(String vendorWebsite) {
        this.vendorWebsite = vendorWebsite;
    }
}
