package net.belsavia.ehelpdesk.web.security.services;

import java.util.Set;

import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.domain.LdapUser;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.LdapConfigService;
import net.belsavia.ehelpdesk.service.LdapService;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.web.utils.ExceptionHandler.AuthenticationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Signs directory users in and resets passwords by mail.
 */
public class AuthenticationService extends ApplicationObjectSupport {

    private static final Log log = LogFactory.getLog(AuthenticationService.class);

    private UserService userService;
    private LdapService ldapService;
    private LdapConfigService ldapConfigService;
    private MailService mailService;
    private PropertiesService propertiesService;

    /**
     * Checks username and password against the directories when the user is a directory user or
     * not known locally. On success the local account is created or brought up to date from the
     * directory entry and its password becomes the BCrypt hash of randomPassword, so the caller
     * signs the user in with the entry's cn and randomPassword. Returns null when the password is
     * to be checked against the local account instead.
     */
    public LdapUser authenticateUser(String username, String password, String randomPassword) {
        User user = userService.getUserByUsername(username);
        if (user != null && StringUtils.isBlank(user.getLdapDN())) {
            return null;
        }

        Set<LdapUser> ldapUsers;
        try {
            ldapUsers = ldapService.authenticateUser(username, password);
        } catch (org.springframework.security.core.AuthenticationException e) {
            log.debug("directory authentication failed for " + username, e);
            throw new AuthenticationException("AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials");
        }

        if (ldapUsers == null || ldapUsers.isEmpty()) {
            if (user == null || ldapConfigService.isAnyLdapWithEhdFallbackEnable()) {
                return null;
            }
            throw new AuthenticationException("login.ldap.userNotFound", "The user was not found in the directory");
        }
        if (ldapUsers.size() > 1) {
            throw new AuthenticationException("login.ldap.multipleUsers", "More than one directory entry matches this username");
        }

        LdapUser ldapUser = ldapUsers.iterator().next();
        User ldapSyncedUser = userService.synchronizedUserWithLdap(user, null, ldapUser, false);
        userService.updateUserPassword(ldapSyncedUser, new BCryptPasswordEncoder().encode(randomPassword));
        return ldapUser;
    }

    /**
     * Gives the user a new password and mails it to the user's address.
     */
    public void resetUserPassword(User user, String serverName) throws Exception {
        String newPassword = userService.resetUserPassword(user);

        String emailFromAddress = propertiesService.getPropertiesValueByName("emailFromAddress");
        String emailDisplayName = propertiesService.getPropertiesValueByName("emailDisplayName");
        if (StringUtils.isBlank(emailFromAddress)) {
            emailFromAddress = "eHelpDesk@" + (StringUtils.contains(serverName, ".") ? serverName : serverName + ".com");
        }
        if (StringUtils.isBlank(emailDisplayName)) {
            emailDisplayName = "eHelpDesk";
        }

        EmailMessageHolder emh = new EmailMessageHolder();
        emh.addToAddress(user.getEmail());
        emh.setFromAddress(emailFromAddress);
        emh.setFromDisplayName(emailDisplayName);
        emh.setSubject(getMessageSourceAccessor().getMessage("resetPassword.subject"));
        emh.setText(getMessageSourceAccessor().getMessage("resetPassword.body", new Object[] {newPassword}));

        mailService.sendMail(emh);
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setLdapService(LdapService ldapService) {
        this.ldapService = ldapService;
    }

    public void setLdapConfigService(LdapConfigService ldapConfigService) {
        this.ldapConfigService = ldapConfigService;
    }

    public void setMailService(MailService mailService) {
        this.mailService = mailService;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}
