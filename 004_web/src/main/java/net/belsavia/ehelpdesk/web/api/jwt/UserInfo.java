/*
 * Holds a user's phones, addresses, roles, location and user DTO, all set in a single constructor
 * call. The sets are stored as passed, so changes the caller later makes to them show through the
 * getters.
 */
package net.belsavia.ehelpdesk.web.api.jwt;

import java.util.Set;

import net.belsavia.ehelpdesk.domain.Address;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.Phone;
import net.belsavia.ehelpdesk.web.api.model.RoleDTO;
import net.belsavia.ehelpdesk.web.api.model.UserDTO;

public class UserInfo {

    private final Set<Phone> phones;
    private final Set<Address> addresses;
    /**
     * Roles are carried as RoleDTO, which holds the active flag next to each role.
     */
    private final Set<RoleDTO> roles;
    private final Location location;
    private final UserDTO user;

    public UserInfo(Set<Phone> phones, Set<Address> addresses, Set<RoleDTO> roles, Location location, UserDTO user) {
        this.phones = phones;
        this.addresses = addresses;
        this.roles = roles;
        this.location = location;
        this.user = user;
    }

    public Set<Phone> getPhones() {
        return phones;
    }

    public Set<Address> getAddresses() {
        return addresses;
    }

    public Set<RoleDTO> getRoles() {
        return roles;
    }

    public Location getLocation() {
        return location;
    }

    public UserDTO getUser() {
        return user;
    }
}
