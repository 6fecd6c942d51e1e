/*
 * Plain mutable bean carrying one phone entry for the API. Every field is a wrapper or a string,
 * so a value that was never set stays null instead of defaulting to 0 or false.
 */
package net.belsavia.ehelpdesk.web.api.model;

public class PhoneDTO {
    private Integer id;
    private String number;
    private String bestTimeToCall;
    private String phoneType;
    private String extension;
    /**
     * Boolean rather than boolean, so primaryPhone can be null when the flag was never set,
     * whereas a primitive would default to false.
     */
    private Boolean primaryPhone;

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

    public String getBestTimeToCall() {
        return bestTimeToCall;
    }

    public void setBestTimeToCall(String bestTimeToCall) {
        this.bestTimeToCall = bestTimeToCall;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Boolean getPrimaryPhone() {
        return primaryPhone;
    }

    public void setPrimaryPhone(Boolean primaryPhone) {
        this.primaryPhone = primaryPhone;
    }
}
