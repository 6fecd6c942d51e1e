/*
 * Finds the current User in the Spring Security context. It returns null when there is no
 * authentication, no principal, no readable user property, or a value of another type.
 */
package net.belsavia.ehelpdesk.common.utils;

import net.belsavia.ehelpdesk.domain.User;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class UserUtils {

    private UserUtils() {
    }

    public static User getLoggedInUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null || authentication.getPrincipal() == null) {
            return null;
        }

        // Reads the principal reflectively through a BeanWrapper, so any principal class with a
        // readable user property works.
        BeanWrapper principal = PropertyAccessorFactory.forBeanPropertyAccess(authentication.getPrincipal());
        if (!principal.isReadableProperty("user")) {
            return null;
        }
        Object user = principal.getPropertyValue("user");
        return user instanceof User ? (User) user : null;
    }
}
