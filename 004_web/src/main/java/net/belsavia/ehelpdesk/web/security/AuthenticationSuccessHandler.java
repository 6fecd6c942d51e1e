/*
 * Pulls the account lookup, the configured session timeout and the licence count check into one
 * post-login step before the parent class sends the redirect. The session is obtained first, the
 * user is saved and stored in it, and only then does control pass to the parent, so the redirected
 * request already finds "User" set. The licence flags go into the servlet context rather than the
 * session, so one login updates them for every user.
 */
package net.belsavia.ehelpdesk.web.security;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.belsavia.ehelpdesk.domain.SAMLProfile;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LicenseService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.service.SAMLProfileService;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.acl.PermissionService;
import net.belsavia.ehelpdesk.web.utils.ApplicationConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.saml.SAMLCredential;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

/**
 * Runs after every successful sign-in through the login form or single sign-on: puts the signed-in user
 * into the session as "User", records the login, applies the configured session timeout,
 * refreshes the licence count flags and then redirects to the saved request or the start page.
 */
public class AuthenticationSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {

    private static final Log log = LogFactory.getLog(AuthenticationSuccessHandler.class);

    private UserService userService;
    private RoleService roleService;
    private GroupService groupService;
    private PermissionService permissionService;
    private UserRoleGroupService userRoleGroupService;
    private LicenseService licenseService;
    private SAMLProfileService samlProfileService;
    private PropertiesService propertiesService;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
            Authentication authentication) throws IOException, ServletException {
        // getSession() creates a session when none exists, so the attribute and timeout below
        // always have one to act on.
        HttpSession session = request.getSession();

        User user = getSignedInUser(authentication);
        // With no matching account the sign-in still proceeds and is redirected, but without a
        // "User" attribute; only a warning is logged.
        if (user != null) {
            // The login time is saved before the user goes into the session, so the stored object
            // carries the new stamp.
            user.setLastLogin(new Date());
            userService.saveUser(user);
            session.setAttribute("User", user);
        } else {
            log.warn("no user account found for " + authentication.getName());
        }

        // Settings hold minutes and the servlet API takes seconds, so the default 30 becomes 1800;
        // a negative setting means the session never expires.
        session.setMaxInactiveInterval(getSessionTimeoutLength() * 60);
        // Runs on every login, whether or not a user account was found.
        updateLicenseCountFlags(session.getServletContext());

        // The parent redirects to the saved request if one exists, otherwise to its default target
        // URL.
        super.onAuthenticationSuccess(request, response, authentication);
    }

    /**
     * A SAML sign-in whose name id is not a login id is matched by the email address the identity
     * provider sends in the attribute named by the active SAML profile.
     */
    private User getSignedInUser(Authentication authentication) {
        // The plain name lookup comes first; the SAML email fallback runs only when it finds
        // nothing.
        User user = userService.getUserByUsername(authentication.getName());
        if (user == null && authentication.getCredentials() instanceof SAMLCredential) {
            SAMLCredential credential = (SAMLCredential) authentication.getCredentials();
            List<SAMLProfile> samlProfiles = samlProfileService.getActiveSAMLProfiles();
            // Only the first active profile is consulted, so with two active profiles the second
            // one's email attribute name is never used. No active profile, or a blank attribute
            // name, leaves the user null.
            if (!samlProfiles.isEmpty() && StringUtils.isNotBlank(samlProfiles.get(0).getEmailAddressFieldName())) {
                String email = credential.getAttributeAsString(samlProfiles.get(0).getEmailAddressFieldName());
                // A missing or blank email from the identity provider also leaves the user null.
                if (StringUtils.isNotBlank(email)) {
                    user = userService.getUserByEmail(email);
                }
            }
        }
        return user;
    }

    /**
     * Minutes from the general settings; 30 when unset or not a number.
     */
    private int getSessionTimeoutLength() {
        String timeoutLength = propertiesService.getPropertiesValueByName("sessionTimeoutLength");
        // Trimmed before parsing, so " 45 " gives 45; "abc" is logged and falls through to 30.
        if (StringUtils.isNotBlank(timeoutLength)) {
            try {
                return Integer.parseInt(timeoutLength.trim());
            } catch (NumberFormatException e) {
                log.warn("invalid sessionTimeoutLength " + timeoutLength);
            }
        }
        return 30;
    }

    /**
     * Technicians, workflow participants and groups may have been added since startup, so the
     * flags SecurityInterceptor reads are compared against the licence again.
     */
    private void updateLicenseCountFlags(ServletContext servletContext) {
        // Without a licence nothing is written, so any flags already in the context keep their old
        // values.
        if (!licenseService.areYouThereLicense()) {
            return;
        }
        // Each flag is true only when usage is strictly greater than the licensed count: 10
        // technicians against a limit of 10 gives false, 11 gives true.
        servletContext.setAttribute(ApplicationConstants.TEKS_EXCEEDED,
                userRoleGroupService.getTechnicianCount() > licenseService.getTechnicianCount());
        servletContext.setAttribute(ApplicationConstants.WFPARTICIPANTS_EXCEEDED,
                userRoleGroupService.getWFParticipantCount() > licenseService.getWFParticpantCount());
        servletContext.setAttribute(ApplicationConstants.GROUPS_EXCEEDED,
                groupService.getGroupCount() > licenseService.getGroupCount());
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }

    public void setGroupService(GroupService groupService) {
        this.groupService = groupService;
    }

    public void setPermissionService(PermissionService permissionService) {
        this.permissionService = permissionService;
    }

    public void setUserRoleGroupService(UserRoleGroupService userRoleGroupService) {
        this.userRoleGroupService = userRoleGroupService;
    }

    public void setLicenseService(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    public void setSamlProfileService(SAMLProfileService samlProfileService) {
        this.samlProfileService = samlProfileService;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}
