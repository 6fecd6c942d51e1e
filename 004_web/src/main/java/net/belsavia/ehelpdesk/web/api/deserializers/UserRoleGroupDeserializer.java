/*
 * Makes UserRoleGroup accept either a JSON object or a scalar, wrapping the default deserializer
 * Jackson supplies for that class.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.UserRoleGroup;

public class UserRoleGroupDeserializer extends AbstractDeserializer<UserRoleGroup> {

    public UserRoleGroupDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(UserRoleGroup.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
