/*
 * Turns a SAML login into an application user. The email is read from the assertion's attributes,
 * or from the NameID when that looks like an address, and is looked up through the user service.
 * An unknown email creates an active user with the ROLE_USER role; a known but inactive user is
 * refused. The attribute name lists are all lower case because incoming names are lowercased
 * before comparison.
 */
package net.belsavia.ehelpdesk.service;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.opensaml.saml2.core.Attribute;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.saml.SAMLCredential;
import org.springframework.security.saml.userdetails.SAMLUserDetailsService;

public class SAMLUserDetailsServiceImpl implements SAMLUserDetailsService {

    private static final Log log = LogFactory.getLog(SAMLUserDetailsServiceImpl.class);

    /**
     * Accepted spellings of the email attribute: plain names plus OID and claim-URI forms. Each is
     * matched against an attribute's name or its friendly name.
     */
    private static final List<String> EMAIL_ATTRIBUTES = Arrays.asList(
            "email", "mail", "emailaddress", "urn:oid:0.9.2342.19200300.100.1.3",
            "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress");
    private static final List<String> FIRST_NAME_ATTRIBUTES = Arrays.asList(
            "firstname", "givenname", "urn:oid:2.5.4.42",
            "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname");
    private static final List<String> LAST_NAME_ATTRIBUTES = Arrays.asList(
            "lastname", "sn", "surname", "urn:oid:2.5.4.4",
            "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname");

    private UserService userService;
    private RoleService roleService;

    public Object loadUserBySAML(SAMLCredential credential) throws UsernameNotFoundException {
        String email = getAttributeValue(credential, EMAIL_ATTRIBUTES);
        // The NameID is used only when no attribute gave an email and its value contains "@".
        if (StringUtils.isBlank(email) && credential.getNameID() != null
                && StringUtils.contains(credential.getNameID().getValue(), "@")) {
            email = credential.getNameID().getValue();
        }
        // With no email no user can be found or created, so the login fails here.
        if (StringUtils.isBlank(email)) {
            throw new UsernameNotFoundException("the SAML assertion from " + credential.getRemoteEntityID()
                    + " carries no email address");
        }
        email = email.trim();

        User user = userService.getUserByEmail(email);
        if (user == null) {
            log.info("creating user " + email + " from SAML assertion of " + credential.getRemoteEntityID());
            user = new User();
            user.setLoginId(email);
            user.setEmail(email);
            user.setFirstName(getAttributeValue(credential, FIRST_NAME_ATTRIBUTES));
            user.setLastName(getAttributeValue(credential, LAST_NAME_ATTRIBUTES));
            user.setActive(true);
            // The password is ten random letters or digits drawn with SecureRandom. Only its
            // BCrypt hash is kept, and the plain string is neither returned nor logged here.
            user.setBcryptPassword(new BCryptPasswordEncoder().encode(
                    RandomStringUtils.random(10, 0, 0, true, true, null, new SecureRandom())));

            UserRole userRole = new UserRole();
            userRole.setUser(user);
            // Looks the role up by name; RoleServiceImpl.init creates ROLE_USER when it is
            // missing.
            userRole.setRole(roleService.getRoleByName("ROLE_USER"));
            userRole.setActive(true);
            user.getUserRoles().add(userRole);

            userService.saveUser(user);
        } else if (!user.isActive()) {
            throw new DisabledException("user " + email + " is not active");
        }
        return new UserDetailsImpl(user);
    }

    /**
     * Walks the credential's attributes in their own order, not in the order of names, and returns
     * the first match with a non-blank value. A match on the friendly name still reads the value
     * by the attribute's name. Returns null when nothing matches.
     */
    private String getAttributeValue(SAMLCredential credential, List<String> names) {
        for (Attribute attribute : credential.getAttributes()) {
            if (matches(attribute.getName(), names) || matches(attribute.getFriendlyName(), names)) {
                String value = credential.getAttributeAsString(attribute.getName());
                if (StringUtils.isNotBlank(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Case-insensitive because names holds lower-case entries, so "Mail" and "MAIL" both match
     * "mail".
     */
    private boolean matches(String attributeName, List<String> names) {
        return attributeName != null && names.contains(attributeName.toLowerCase());
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }
}
