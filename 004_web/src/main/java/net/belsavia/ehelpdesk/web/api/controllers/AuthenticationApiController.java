/*
 * Handles API sign-in and password recovery. POST /api/login first lets AuthenticationService try
 * the credentials against the directory; if it returns an LdapUser, the login proceeds with that
 * user's CN and a freshly generated password, otherwise with the submitted name and password. The
 * resulting Authentication is stored in the security context, and the answer is a JWT plus a
 * UserInfo summary of phone, address, roles, location and a user DTO. POST /api/passwordrecovery
 * finds a user by email and asks AuthenticationService to send a reset mail, mapping a missing
 * user to 404 and any failure to 500.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.domain.LdapUser;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.UserDetailsImpl;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.web.api.jwt.JwtTokenHolder;
import net.belsavia.ehelpdesk.web.api.jwt.JwtUtil;
import net.belsavia.ehelpdesk.web.api.jwt.UserInfo;
import net.belsavia.ehelpdesk.web.api.model.RoleDTO;
import net.belsavia.ehelpdesk.web.api.model.UserDTO;
import net.belsavia.ehelpdesk.web.api.util.DTOConverter;
import net.belsavia.ehelpdesk.web.security.model.EmailCredentials;
import net.belsavia.ehelpdesk.web.security.model.UserNameCredentials;
import net.belsavia.ehelpdesk.web.security.services.AuthenticationService;
import net.belsavia.ehelpdesk.web.utils.PasswordUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mobile.device.Device;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Api(value = "authentication")
public class AuthenticationApiController extends AbstractApiController {

    @Autowired
    private AuthenticationService authenticationService;

    @Autowired
    private JwtUtil jwtUtil;

    @Autowired
    private UserService userService;

    /**
     * Used only to reload the signed-in user by username, so the token is generated from freshly
     * loaded UserDetails rather than from the principal.
     */
    @Autowired
    private UserDetailsService userServiceDetails;

    @Autowired
    private AuthenticationManager authenticationManager;

    @ApiOperation(value = "Authenticate a user to EHD by username and password.",
            notes = "Returns the user's token that needs to be used for all API calls along with some user's information",
            response = JwtTokenHolder.class)
    @ApiResponses(value = { @ApiResponse (code = 401, message = "Unauthorized"),
        @ApiResponse (code = 403, message = "Forbidden"), @ApiResponse (code = 404, message = "Not Found")})
    @RequestMapping(
            value = "/api/login",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody ResponseEntity<JwtTokenHolder>
    authenticate(
            @ApiParam(value = "User's credentials")
            @RequestBody UserNameCredentials credentials,
            Device currentDevice
    ) {
        // Starts as a plain name and password request; it is replaced below only when the
        // directory check returns a user.
        UsernamePasswordAuthenticationToken authRequest = new UsernamePasswordAuthenticationToken(
                credentials.getUserName(), credentials.getPassword());
//      Directory users are signed in with their CN and the generated password
        final String randomPassword = PasswordUtil.generateRandomPassword();
        // The same generated password goes into the directory check and into the replacement
        // token, so both steps must see one value.
        final LdapUser ldapUser = authenticationService.authenticateUser(credentials.getUserName(), credentials.getPassword(), randomPassword);

        if (ldapUser != null)
            authRequest = new UsernamePasswordAuthenticationToken(ldapUser.getCn(),  randomPassword);

        // authenticate throws an AuthenticationException when the credentials are rejected, so
        // nothing below runs and no token is issued for a failed login.
        final Authentication authentication = authenticationManager.authenticate(authRequest);
        SecurityContextHolder.getContext().setAuthentication(authentication);
        // The cast assumes the configured provider's principal is a UserDetailsImpl; any other
        // principal type fails here with a ClassCastException.
        final UserDetailsImpl userDetailsImpl = (UserDetailsImpl) authentication.getPrincipal();
        final UserDetails userDetails = userServiceDetails.loadUserByUsername(userDetailsImpl.getUsername());
        // The token is generated from the reloaded details and the requesting Device that Spring
        // Mobile resolves for this request.
        final String token = jwtUtil.generateToken(userDetails, currentDevice);
//        Map the userRoles to the preferred type
        final Set<RoleDTO> roles = userDetailsImpl
                .getUser()
                .getUserRoles()
                .stream()
                .map(userRole -> DTOConverter.convertRoleToDTO(userRole))
                .collect(Collectors.toSet());
        // The user DTO, the role set and the raw phone, address and location of the same User feed
        // one UserInfo; roles are collected into a Set, so RoleDTOs that are equal appear once.
        final UserDTO user = DTOConverter.convertUserToDTO(userDetailsImpl.getUser());
        final UserInfo userInfo = new UserInfo (
                userDetailsImpl.getUser().getPhone(),
                userDetailsImpl.getUser().getAddress(),
                roles,
                userDetailsImpl.getUser().getLocation(),
                user);
        return new ResponseEntity<>(new JwtTokenHolder(token, userInfo), HttpStatus.OK);
    }

    /*
    * Request reset Password of the User based on the email
    */
    @ApiOperation(value = "Resets the user's password.",
            notes = "Triggers the sending of an email with a new password to a specific email address."
            )
    @ApiResponses(value = { @ApiResponse (code = 401, message = "Unauthorized"),
            @ApiResponse (code = 403, message = "Forbidden"), @ApiResponse (code = 404, message = "Not Found")})
    @RequestMapping(
            value = "/api/passwordrecovery",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody ResponseEntity<?>
    resetPassword(
            @ApiParam(value = "User's credentials")
            @RequestBody EmailCredentials credentials,
            HttpServletRequest request
    ) {
        // An unknown email answers 404 with a plain message before any mail is attempted.
        User userDetails = userService.getUserByEmail(credentials.getEmail());
        if (userDetails == null) return new ResponseEntity<>("User name not found.", HttpStatus.NOT_FOUND);

        try {
            // The request's server name is passed to the reset service; any exception it throws
            // becomes a 500 with a retry message, and only a normal return gives 200.
            authenticationService.resetUserPassword(userDetails, request.getServerName());
        } catch (Exception ex) {
            return new ResponseEntity<>("Error sending reset password mail." +
                    "Please try again.", HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return new ResponseEntity<>("The Reset password mail was successfully sent.", HttpStatus.OK);
    }

}
