/*
 * Declares the user account operations: lookup by id, username, email or name, listing and
 * searching, saving and deleting, password reset and update, LDAP synchronisation, and role
 * checks. Listing comes in several forms. The paged variants take a start and a limit, and
 * getUserCount gives the matching total for the quick-search form.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.common.utils.UserSearch;
import net.belsavia.ehelpdesk.domain.Address;
import net.belsavia.ehelpdesk.domain.LdapUser;
import net.belsavia.ehelpdesk.domain.Phone;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;

public interface UserService {

	User getUserById(Integer id);

	User getUserByUsername(String userName);

	User getUserByUsernameAndPassword(String username, String password);

	User getUserByEmail(String email);

	/**
	 * Returns a String as the result of resetting the given user's password.
	 */
	String resetUserPassword(User user);

	List<User> getUsers();

    public List<User> getActiveUsers();
    
    /**
     * Pairs with getTotalActiveUsers for paging; the format of the sort string is left to the
     * implementation.
     */
    public List<User> getActiveUsersWithLimit(Integer start, Integer limit, String sort);

    public Integer getTotalActiveUsers();

    void saveUser(User user);

	boolean deleteUser(User user);

	boolean isEndUser(User user);

	List<User> searchUser(UserSearch searchFields);

	void removePhone(Phone phone);

	void removeAddress(Address address);

	/**
	 * Takes the local user, an extra string, the LDAP user record, and a flag that chooses whether
	 * the password is synced as well, and returns a user.
	 */
	User synchronizedUserWithLdap(User user, String string, LdapUser ldapUser, boolean syncPassword);

	void inActivateUser(User user);

	boolean userInUse(User user);

	void flush();

	User getUserByFirstAndLastName(String firstName, String lastName);

	/**
	 * Most filters are plain strings, and includeEnduserRole is a nullable Boolean; sort and dir
	 * are passed as separate strings.
	 */
	List<User> getFilteredUsers(String role, boolean includeDeactive, String username, String lastname, String firstname, String email, Boolean includeEnduserRole, String sort, String dir);

	boolean isManagerForGroup(User user, UserRoleGroup userRoleGroup);

	void clear();

	List<User> getUsers(String quick, int start, int limit, Map<String, Boolean> sort, boolean filterType);

	/**
	 * Same as the five-argument form, but adds modelFilterMap, a map of string keys to string
	 * values, for further filtering. In both forms, sort maps string keys to Boolean values.
	 */
	List<User> getUsers(String quick, int start, int limit, Map<String, Boolean> sort, boolean enabledFilter, Map<String, String> modelFilterMap);

	int getUserCount(String quick, boolean enabledFilter);

    User getLoggedInUser();
    
    List<User> getUsersWithAnyRole(List<Role> roles);

    /**
     * The parameter is already named as hashed, so hashing is expected to happen before this call.
     */
    void updateUserPassword(User user, String hashedPassword);
}
