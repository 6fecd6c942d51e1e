/*
 * Authenticates API requests from a bearer token. For paths under /api other than login and
 * password recovery, it reads the configured header, strips an optional "Bearer " prefix and asks
 * JwtUtil for the username. When no non-anonymous authentication is present yet, it loads the
 * user, checks that the account is enabled and the token is valid, and stores an authenticated
 * token in the security context. The request continues down the chain whether or not this
 * succeeds, so later security rules decide what an unauthenticated request gets. JwtUtil and
 * UserDetailsService must both be set before the first request.
 */
package net.belsavia.ehelpdesk.web.api.jwt;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

public class JwtAuthenticationTokenFilter extends OncePerRequestFilter {
    private static final Log log = LogFactory.getLog(JwtAuthenticationTokenFilter.class);

    private static final String BEARER_PREFIX = "Bearer ";

    private final RequestMatcher apiRequestMatcher = new AntPathRequestMatcher("/api/**");
    private final RequestMatcher publicApiRequestMatcher = new OrRequestMatcher(
            new AntPathRequestMatcher("/api/login"),
            new AntPathRequestMatcher("/api/passwordrecovery"));

    private JwtUtil jwtUtil;
    private UserDetailsService userDetailsService;

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) throws ServletException {
        // Skipping is the inverse of filtering: anything outside /api, or either of the two public
        // endpoints, passes through untouched.
        return !apiRequestMatcher.matches(request) || publicApiRequestMatcher.matches(request);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String authToken = request.getHeader(jwtUtil.getHeader());
        // A header without the prefix is used as the raw token; for example, "Bearer abc" becomes
        // "abc", and "abc" stays "abc".
        if (authToken != null && authToken.startsWith(BEARER_PREFIX)) {
            authToken = authToken.substring(BEARER_PREFIX.length());
        }
        // Blank or whitespace-only values become null, so no token parsing is attempted.
        authToken = StringUtils.trimToNull(authToken);

        String username = authToken == null ? null : jwtUtil.getUsernameFromToken(authToken);
        Authentication current = SecurityContextHolder.getContext().getAuthentication();
        // An existing non-anonymous authentication is never replaced by the token.
        if (username != null && (current == null || current instanceof AnonymousAuthenticationToken)) {
            try {
                UserDetails userDetails = userDetailsService.loadUserByUsername(username);
                // Disabled accounts are rejected even when the token is correctly signed and
                // unexpired.
                if (userDetails.isEnabled() && jwtUtil.validateToken(authToken, userDetails)) {
                    UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(
                            userDetails, null, userDetails.getAuthorities());
                    authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
                    log.debug("authenticated user " + username + " by token");
                    SecurityContextHolder.getContext().setAuthentication(authentication);
                }
            } catch (UsernameNotFoundException e) {
                // An unknown user is only logged, and the request goes on unauthenticated.
                log.debug("token user not found: " + username);
            }
        }

        chain.doFilter(request, response);
    }

    public void setJwtUtil(JwtUtil jwtUtil) {
        this.jwtUtil = jwtUtil;
    }

    public void setUserDetailsService(UserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
    }
}
