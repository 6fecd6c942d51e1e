/*
 * Login filter built on Spring Security's username/password filter. It rejects blank credentials,
 * asks AuthenticationService to check the lowercased username and the typed password, and passes a
 * token to the authentication manager. When the service returns an LdapUser, the token is rebuilt
 * from that user's cn and a freshly generated random password instead of the typed values. The
 * last attempted username and a UserToken value are kept in the HTTP session.
 */
package net.belsavia.ehelpdesk.web.filters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.belsavia.ehelpdesk.common.utils.GLPasswordCipher;
import net.belsavia.ehelpdesk.domain.LdapUser;
import net.belsavia.ehelpdesk.web.security.services.AuthenticationService;
import net.belsavia.ehelpdesk.web.utils.ExceptionHandler.AuthenticationException;
import net.belsavia.ehelpdesk.web.utils.PasswordUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

public class GLAuthenticationProcessingFilter extends UsernamePasswordAuthenticationFilter {
    private Log log = LogFactory.getLog(getClass());
    private static final String SPRING_SECURITY_LAST_USERNAME_KEY = "SPRING_SECURITY_LAST_USERNAME";

    private AuthenticationService authenticationService;

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request,
            HttpServletResponse response) throws AuthenticationException {
        log.debug("called GLAuthenticationProcessingFilter.attemptAuthentication");
        HttpSession session = request.getSession();
        String username = obtainUsername(request);
        String password = obtainPassword(request);

        // Lowercasing comes first, so "JSmith" is checked, stored and authenticated as "jsmith"; a
        // null username stays null and fails the blank check.
        username = StringUtils.lowerCase(username);
        log.debug("username = " + username);

        if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
            log.debug("username or password is empty");
            throw new BadCredentialsException(messages.getMessage(
                "AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
        }

        UsernamePasswordAuthenticationToken authRequest = new UsernamePasswordAuthenticationToken(
                        username, password);

        // Place the last username attempted into HttpSession
        session.setAttribute(SPRING_SECURITY_LAST_USERNAME_KEY, username);

        // Allow subclasses to set the "details" property
        setDetails(request, authRequest);

        log.debug("looking up user by username");
        try {
            // Generated before the call because the same string is given to authenticateUser and
            // then used as the credential of the rebuilt token. If the service returns null, the
            // token with the lowercased username and typed password is kept.
            String randomPassword = PasswordUtil.generateRandomPassword();
            LdapUser ldapUser = authenticationService.authenticateUser(username, password, randomPassword);
            if(ldapUser != null) {
                log.debug("creating authReqest, username = " + ldapUser.getCn());
                authRequest = new UsernamePasswordAuthenticationToken(ldapUser.getCn(), randomPassword);
                setDetails(request, authRequest);
                // Replaces the lowercased username stored earlier with the cn, the name the
                // rebuilt token carries.
                session.setAttribute(SPRING_SECURITY_LAST_USERNAME_KEY, ldapUser.getCn());
            }
        } catch (net.belsavia.ehelpdesk.web.utils.ExceptionHandler.AuthenticationException ex) {
            // The service's code becomes the message key and its message the fallback text, so the
            // failure reaches Spring Security as a BadCredentialsException.
            throw new BadCredentialsException(messages.getMessage(ex.getCode(), ex.getMessage()));
        }

        // Reached only when no exception was thrown above; it stores GLPasswordCipher.encryptPassword of the
        // typed password, not of the random one.
        session.setAttribute("UserToken", GLPasswordCipher.encryptPassword(password));

        return getAuthenticationManager().authenticate(authRequest);
    }


    public void setAuthenticationService(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }
}
