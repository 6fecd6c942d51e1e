/*
 * Makes UserRole accept either a JSON object or a scalar, wrapping the default UserRole
 * deserializer in the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.UserRole;

public class UserRoleDeserializer extends AbstractDeserializer<UserRole> {

    public UserRoleDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(UserRole.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
