/*
 * Adapts a domain User to the Spring Security UserDetails contract so the framework can
 * authenticate against it. The login id serves as the username, the stored bcrypt hash as the
 * password, and each role string becomes one granted authority. The expiry and lock checks always
 * pass, so only the user's active flag can disable the account.
 */
package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.belsavia.ehelpdesk.domain.User;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class UserDetailsImpl implements UserDetails {

    private static final long serialVersionUID = 1L;

    private final User user;

    public UserDetailsImpl(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    /**
     * A new list is built on every call, so changing it does not touch the user's roles; a user
     * with no roles yields an empty list.
     */
    public Collection<? extends GrantedAuthority> getAuthorities() {
        List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
        for (String role : user.getRoles()) {
            authorities.add(new SimpleGrantedAuthority(role));
        }
        return authorities;
    }

    public String getPassword() {
        return user.getBcryptPassword();
    }

    public String getUsername() {
        return user.getLoginId();
    }

    public boolean isAccountNonExpired() {
        return true;
    }

    public boolean isAccountNonLocked() {
        return true;
    }

    public boolean isCredentialsNonExpired() {
        return true;
    }

    public boolean isEnabled() {
        return user.isActive();
    }
}
