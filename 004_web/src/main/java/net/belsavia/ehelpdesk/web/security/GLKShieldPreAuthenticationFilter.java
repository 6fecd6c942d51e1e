/*
 * Extends the KShield pre-authentication filter so that a successful pre-authentication also
 * reaches an injected AuthenticationSuccessHandler. The parent records the login first, and then
 * the handler runs with the same request, response and result. The handler must be injected
 * through the setter before any request is authenticated.
 */
package net.belsavia.ehelpdesk.web.security;

import cz.tdp.kshield.springsecurity3.KShieldPreAuthenticationFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

@SuppressWarnings("unused")
public class GLKShieldPreAuthenticationFilter extends KShieldPreAuthenticationFilter {
    private AuthenticationSuccessHandler authenticationSuccessHandler;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, final FilterChain chain) throws IOException, ServletException {
        super.doFilter(request, response, (req, res) -> {
            if (!res.isCommitted()) {
                chain.doFilter(req, res);
            }
        });
    }

    @Override
    protected void successfulAuthentication(HttpServletRequest request, HttpServletResponse response, Authentication authResult) {
        // Order matters: the handler runs only after the parent has recorded the login. The
        // overridden signature declares no checked exceptions, so ServletException and IOException
        // are printed and rethrown wrapped in RuntimeException.
        try {
            super.successfulAuthentication(request, response, authResult); // this tells KShield that the user is Logged in
            authenticationSuccessHandler.onAuthenticationSuccess(request, response, authResult);
        } catch (ServletException | IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unused")
    public void setAuthenticationSuccessHandler(AuthenticationSuccessHandler authenticationSuccessHandler) {
        this.authenticationSuccessHandler = authenticationSuccessHandler;
    }
}
