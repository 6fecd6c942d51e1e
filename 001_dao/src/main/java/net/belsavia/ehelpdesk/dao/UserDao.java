package net.belsavia.ehelpdesk.dao;

import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.common.utils.UserSearch;
import net.belsavia.ehelpdesk.domain.Address;
import net.belsavia.ehelpdesk.domain.Phone;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.User;

public interface UserDao {
    User getUserById(Integer id);

    User getUserByUsername(String username);

    User getUserByUsernameAndPassword(String username, String password);

    User getUserByEmail(String email);

    List<User> getUsers();

    List<User> getActiveUsers();

    List<User> getActiveUsersWithLimit(Integer firstResult, Integer maxResults, String sidx);

    Integer getTotalActiveUsers();

    void saveUser(Object user);

    void deleteUser(User user);

    List<User> searchUser(UserSearch searchTerms);

    void removePhone(Phone phone);

    void removeAddress(Address address);

    boolean userInUse(User user);

    void flush();

    /**
     * Returns the first user matching both first and last name, otherwise returns null
     * @param firstName
     * @param lastName
     */
    User getUserByFirstAndLastName(String firstName, String lastName);

    /**
     * Returns a list of users matching the supplied parameters
     * @param firstName
     * @param firstNameMatchWordBegins how the firstName is matched
     * @param lastName
     * @param email
     * @param username
     * @param city
     * @param active If null, this query parameter not used
     * @param state2Letter
     * @param zip
     */
    List<User> getFilteredUsers(String firstName, boolean firstNameMatchWordBegins, String lastName, String email,
                                String username, String city, Boolean active, String state2Letter, String zip);

    void clear();

    List<User> getUsers(String sidx, int firstResult, int maxResults, Map<String, Boolean> roleIds, boolean active);

    List<User> getUsers(String sidx, int firstResult, int maxResults, Map<String, Boolean> roleIds, boolean active, Map<String, String> filters);

    int getUserCount(String sidx, boolean active);

    List<User> getUsersWithAnyRole(List<Role> disabledAllowedRoles);
}
