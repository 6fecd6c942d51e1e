/*
 * Maps one phone entry as a JPA entity. It keeps the number and extension as separate strings, the
 * type and best time to call as free text, and a primary flag. It holds no link back to whoever
 * owns it.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class Phone {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String number;

    private String extension;

    private String phoneType;

    private String bestTimeToCall;

    /**
     * Boxed Boolean with three states: true, false, or null when never set; unboxing it in a plain
     * if throws when it is null.
     */
    private Boolean primaryPhone;

    public Phone() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getBestTimeToCall() {
        return bestTimeToCall;
    }

    public void setBestTimeToCall(String bestTimeToCall) {
        this.bestTimeToCall = bestTimeToCall;
    }

    public Boolean getPrimaryPhone() {
        return primaryPhone;
    }

    public void setPrimaryPhone(Boolean primaryPhone) {
        this.primaryPhone = primaryPhone;
    }
}
