/*
 * Persists a software product license with its vendor, a support expiration date and the assets it
 * is installed on.
 */
package net.belsavia.ehelpdesk.domain.asset;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class SoftwareLicense {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String productName;

    /**
     * Foreign key vendor_id: a license has at most one vendor, while one vendor can back many
     * licenses.
     */
    @ManyToOne
    @JoinColumn(name = "vendor_id")
    private Vendor vendor;

    /**
     * DATE type, so only the calendar day is stored and the time of day is dropped.
     */
    @Temporal(TemporalType.DATE)
    private Date supportExpirationDate;

    /**
     * Inverse of Asset.softwareLicenses, so installs are recorded from the asset side. Hidden from
     * JSON output.
     */
    @JsonIgnore
    @ManyToMany(mappedBy = "softwareLicenses")
    private Set<Asset> installedOnAssets = new HashSet<>();

    public SoftwareLicense() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Vendor getVendor() {
        return vendor;
    }

    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
    }

    public Date getSupportExpirationDate() {
        return supportExpirationDate;
    }

    public void setSupportExpirationDate(Date supportExpirationDate) {
        this.supportExpirationDate = supportExpirationDate;
    }
}
