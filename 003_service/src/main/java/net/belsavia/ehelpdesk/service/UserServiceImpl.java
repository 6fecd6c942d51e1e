/*
 * Central user service that also serves as Spring Security's UserDetailsService. Logins are
 * resolved through UserDao and wrapped in UserDetailsImpl. Passwords are stored as bcrypt hashes
 * made by one shared encoder, and generated passwords draw on a SecureRandom. Deleting a user
 * falls back to inactivating them when they are in use or when the delete breaks an integrity
 * constraint. LDAP sync creates or updates a user from directory attributes, and getLoggedInUser
 * reloads the current principal's user from the database; most other methods forward to UserDao.
 */
package net.belsavia.ehelpdesk.service;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.common.utils.UserSearch;
import net.belsavia.ehelpdesk.dao.RoleDao;
import net.belsavia.ehelpdesk.dao.UserDao;
import net.belsavia.ehelpdesk.dao.UserRoleGroupDao;
import net.belsavia.ehelpdesk.domain.Address;
import net.belsavia.ehelpdesk.domain.LdapUser;
import net.belsavia.ehelpdesk.domain.Phone;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.support.PropertyComparator;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class UserServiceImpl implements UserService, UserDetailsService {

    private static final Log log = LogFactory.getLog(UserServiceImpl.class);

    /**
     * Length of the passwords made by generatePassword, which is used for resets and for new LDAP
     * users created without a password.
     */
    private static final int GENERATED_PASSWORD_LENGTH = 10;

    /**
     * BCryptPasswordEncoder salts each hash, so encoding the same password twice gives different
     * strings. Comparisons must therefore go through matches, as getUserByUsernameAndPassword
     * does, and never through string equality.
     */
    private final BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
    private final SecureRandom random = new SecureRandom();

    private UserDao userDao;
    private RoleDao roleDao;
    private UserRoleGroupDao userRoleGroupDao;

    /**
     * Throws rather than returning null, because the UserDetailsService contract signals an
     * unknown name with UsernameNotFoundException.
     */
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        User user = userDao.getUserByUsername(username);
        if (user == null) {
            throw new UsernameNotFoundException("user " + username + " not found");
        }
        return new UserDetailsImpl(user);
    }

    public User getUserById(Integer id) {
        return userDao.getUserById(id);
    }

    public User getUserByUsername(String userName) {
        return userDao.getUserByUsername(userName);
    }

    /**
     * Returns the user only when the plain password matches the stored bcrypt hash. An unknown
     * username, a null password or a blank stored hash all yield null instead of an exception.
     */
    public User getUserByUsernameAndPassword(String username, String password) {
        User user = userDao.getUserByUsername(username);
        if (user != null && password != null && StringUtils.isNotBlank(user.getBcryptPassword())
                && passwordEncoder.matches(password, user.getBcryptPassword())) {
            return user;
        }
        return null;
    }

    public User getUserByEmail(String email) {
        return userDao.getUserByEmail(email);
    }

    /**
     * Replaces the stored hash with the hash of a new random 10-character alphanumeric password.
     * The returned string is the only copy of the plain password left after this call.
     */
    public String resetUserPassword(User user) {
        String newPassword = generatePassword();
        user.setBcryptPassword(passwordEncoder.encode(newPassword));
        userDao.saveUser(user);
        return newPassword;
    }

    public List<User> getUsers() {
        return userDao.getUsers();
    }

    public List<User> getActiveUsers() {
        return userDao.getActiveUsers();
    }

    public List<User> getActiveUsersWithLimit(Integer start, Integer limit, String sort) {
        return userDao.getActiveUsersWithLimit(start, limit, sort);
    }

    public Integer getTotalActiveUsers() {
        return userDao.getTotalActiveUsers();
    }

    public void saveUser(User user) {
        userDao.saveUser(user);
    }

    /**
     * Returns true only when both the delete and the flush succeed. The flush makes the delete
     * reach the database inside the try, so a constraint violation surfaces here as
     * DataIntegrityViolationException. That exception is turned into inactivation and a false
     * result.
     */
    public boolean deleteUser(User user) {
        if (userDao.userInUse(user)) {
            log.info("user " + user.getId() + " is in use, setting as inactive");
            inActivateUser(user);
            return false;
        }
        try {
            userDao.deleteUser(user);
            userDao.flush();
        } catch (DataIntegrityViolationException e) {
            log.info("unable to delete user " + user.getId() + ", setting as inactive");
            inActivateUser(user);
            return false;
        }
        return true;
    }

    /**
     * A user counts as an end user unless some active user role carries a role flagged admin,
     * manager, tech or Wfp. Inactive user roles and user roles with a null role are ignored, so a
     * user with no roles is an end user.
     */
    public boolean isEndUser(User user) {
        for (UserRole userRole : user.getUserRoles()) {
            Role role = userRole.getRole();
            if (userRole.isActive() && role != null
                    && (role.isAdmin() || role.isManager() || role.isTech() || role.isWfp())) {
                return false;
            }
        }
        return true;
    }

    public List<User> searchUser(UserSearch searchFields) {
        return userDao.searchUser(searchFields);
    }

    public void removePhone(Phone phone) {
        userDao.removePhone(phone);
    }

    public void removeAddress(Address address) {
        userDao.removeAddress(address);
    }

    /**
     * With a null user, a new active user is built with one active user role for
     * Role.ROLE_USER_ID, and it gets a random password hash only when no password is passed. Login
     * id and DN always take the LDAP values. First name, last name and email are overwritten only
     * by non-blank LDAP values, so blank directory attributes keep the existing data.
     */
    public User synchronizedUserWithLdap(User user, String password, LdapUser ldapUser, boolean syncPassword) {
        if (user == null) {
            user = new User();
            user.setActive(true);
            UserRole userRole = new UserRole();
            userRole.setUser(user);
            userRole.setRole(roleDao.getRoleById(Role.ROLE_USER_ID));
            userRole.setActive(true);
            user.getUserRoles().add(userRole);
            if (password == null) {
                user.setBcryptPassword(passwordEncoder.encode(generatePassword()));
            }
        }

        user.setLoginId(ldapUser.getCn());
        user.setLdapDN(ldapUser.getDn());
        if (StringUtils.isNotBlank(ldapUser.getGivenName())) {
            user.setFirstName(ldapUser.getGivenName());
        }
        if (StringUtils.isNotBlank(ldapUser.getSn())) {
            user.setLastName(ldapUser.getSn());
        }
        if (StringUtils.isNotBlank(ldapUser.getMail())) {
            user.setEmail(ldapUser.getMail());
        }
        // A passed password replaces the hash only when syncPassword is true. For example, a new
        // user with a password but syncPassword false is saved without any hash set here.
        if (syncPassword && password != null) {
            user.setBcryptPassword(passwordEncoder.encode(password));
        }

        userDao.saveUser(user);
        return user;
    }

    public void inActivateUser(User user) {
        user.setActive(false);
        userDao.saveUser(user);
    }

    public boolean userInUse(User user) {
        return userDao.userInUse(user);
    }

    public void flush() {
        userDao.flush();
    }

    public User getUserByFirstAndLastName(String firstName, String lastName) {
        return userDao.getUserByFirstAndLastName(firstName, lastName);
    }

    /**
     * The DAO query filters by the name, email and username arguments, and by active state unless
     * includeDeactive is set. The role and end-user filters are applied afterwards in memory. A
     * non-blank role keeps only users whose getRoles contains that exact string.
     * includeEnduserRole FALSE drops end users, while null or TRUE keeps them.
     */
    public List<User> getFilteredUsers(String role, boolean includeDeactive, String username, String lastname,
                                       String firstname, String email, Boolean includeEnduserRole, String sort,
                                       String dir) {
        List<User> found = userDao.getFilteredUsers(firstname, false, lastname, email, username, null,
                includeDeactive ? null : Boolean.TRUE, null, null);

        List<User> users = new ArrayList<User>();
        for (User user : found) {
            if (StringUtils.isNotBlank(role) && !user.getRoles().contains(role)) {
                continue;
            }
            if (Boolean.FALSE.equals(includeEnduserRole) && isEndUser(user)) {
                continue;
            }
            users.add(user);
        }

        // Sorts by the named bean property, ignoring case. The order is ascending unless dir is
        // "desc" in any letter case. A blank sort leaves the order the DAO returned.
        if (StringUtils.isNotBlank(sort)) {
            Collections.sort(users, new PropertyComparator<User>(sort, true, !"desc".equalsIgnoreCase(dir)));
        }
        return users;
    }

    /**
     * True when the user holds a manager user-role-group in the group of the given record,
     * whichever user that record belongs to. A missing user, record or group gives false.
     */
    public boolean isManagerForGroup(User user, UserRoleGroup userRoleGroup) {
        if (user == null || userRoleGroup == null || userRoleGroup.getGroup() == null) {
            return false;
        }
        return userRoleGroupDao.getUserRoleGroupByUserIdGroupIdRoleId(user.getId(),
                userRoleGroup.getGroup().getId(), Role.ROLE_MANAGER_ID) != null;
    }

    public void clear() {
        userDao.clear();
    }

    public List<User> getUsers(String quick, int start, int limit, Map<String, Boolean> sort, boolean filterType) {
        return userDao.getUsers(quick, start, limit, sort, filterType);
    }

    public List<User> getUsers(String quick, int start, int limit, Map<String, Boolean> sort, boolean enabledFilter,
                               Map<String, String> modelFilterMap) {
        return userDao.getUsers(quick, start, limit, sort, enabledFilter, modelFilterMap);
    }

    public int getUserCount(String quick, boolean enabledFilter) {
        return userDao.getUserCount(quick, enabledFilter);
    }

    /**
     * Reloads the user from the database instead of returning the principal's copy, so changes
     * saved since login are seen. A UserDetailsImpl principal is looked up by id, and any other
     * UserDetails or a plain string principal by username. No authentication, or any other
     * principal type, yields null.
     */
    public User getLoggedInUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            return null;
        }
        Object principal = authentication.getPrincipal();
        if (principal instanceof UserDetailsImpl) {
            return userDao.getUserById(((UserDetailsImpl) principal).getUser().getId());
        }
        if (principal instanceof UserDetails) {
            return userDao.getUserByUsername(((UserDetails) principal).getUsername());
        }
        if (principal instanceof String) {
            return userDao.getUserByUsername((String) principal);
        }
        return null;
    }

    public List<User> getUsersWithAnyRole(List<Role> roles) {
        return userDao.getUsersWithAnyRole(roles);
    }

    /**
     * Stores the given value as the hash exactly as passed; unlike resetUserPassword, no encoding
     * happens here.
     */
    public void updateUserPassword(User user, String hashedPassword) {
        user.setBcryptPassword(hashedPassword);
        userDao.saveUser(user);
    }

    /**
     * Start and end of 0 select the default character range, and the two true flags keep only
     * letters and digits. The shared SecureRandom supplies the randomness.
     */
    private String generatePassword() {
        return RandomStringUtils.random(GENERATED_PASSWORD_LENGTH, 0, 0, true, true, null, random);
    }

    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    public void setRoleDao(RoleDao roleDao) {
        this.roleDao = roleDao;
    }

    public void setUserRoleGroupDao(UserRoleGroupDao userRoleGroupDao) {
        this.userRoleGroupDao = userRoleGroupDao;
    }
}
