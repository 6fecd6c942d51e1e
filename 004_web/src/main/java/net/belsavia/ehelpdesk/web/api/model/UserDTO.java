/*
 * Mutable bean describing a user for API responses, with identity, name parts, a login id and a
 * set of PhoneDTO entries.
 */
package net.belsavia.ehelpdesk.web.api.model;

import java.util.Set;

public class UserDTO {
    private Integer id;
    private String email;
    private String firstName;
    private String lastName;
    private String middleName;
    /**
     * Holds a set of PhoneDTO despite the singular name, and it is null rather than empty until
     * setPhone is called.
     */
    private Set<PhoneDTO> phone;
    /**
     * The login id is kept separate from email, and nothing in this class ties the two together.
     */
    private String loginId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Returns the stored set itself, so a caller that adds to it changes this DTO.
     */
    public Set<PhoneDTO> getPhone() {
        return phone;
    }

    public void setPhone(Set<PhoneDTO> phone) {
        this.phone = phone;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
}
