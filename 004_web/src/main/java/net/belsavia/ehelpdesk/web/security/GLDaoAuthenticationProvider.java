package net.belsavia.ehelpdesk.web.security;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Checks the presented password against the user's BCrypt hash. Directory users reach this
 * provider with their cn and the random password that AuthenticationService has just hashed onto
 * their account; a user without a stored hash cannot sign in here.
 */
public class GLDaoAuthenticationProvider extends DaoAuthenticationProvider {

    private BCryptPasswordEncoder bCryptPasswordEncoder;

    @Override
    protected void additionalAuthenticationChecks(UserDetails userDetails,
            UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
        Object credentials = authentication.getCredentials();
        if (credentials == null || StringUtils.isBlank(userDetails.getPassword())
                || !bCryptPasswordEncoder.matches(credentials.toString(), userDetails.getPassword())) {
            logger.debug("Authentication failed: password does not match stored value");
            throw new BadCredentialsException(messages.getMessage(
                    "AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
        }
    }

    public void setbCryptPasswordEncoder(BCryptPasswordEncoder bCryptPasswordEncoder) {
        this.bCryptPasswordEncoder = bCryptPasswordEncoder;
    }
}
