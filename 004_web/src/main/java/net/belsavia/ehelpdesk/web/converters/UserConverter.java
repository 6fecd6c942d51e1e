/*
 * Converts a bound id string to a User through UserService. Null or whitespace-only input returns
 * null before the integer parse is tried.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.UserService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class UserConverter implements Converter<String, User> {

    @Autowired
    private UserService userService;

    @Override
    public User convert(String id) {
        if(StringUtils.isBlank(id)) {
            return null;
        }
        return userService.getUserById(Integer.valueOf(id));
    }
}
