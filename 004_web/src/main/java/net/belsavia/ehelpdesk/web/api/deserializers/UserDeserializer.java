/*
 * Makes User accept either a JSON object or a scalar, wrapping the default User deserializer in
 * the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.User;

public class UserDeserializer extends AbstractDeserializer<User> {

    public UserDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(User.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
