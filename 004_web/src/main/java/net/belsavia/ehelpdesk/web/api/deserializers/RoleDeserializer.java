/*
 * Makes Role accept either a JSON object or a scalar, wrapping the default Role deserializer in
 * the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.Role;

public class RoleDeserializer extends AbstractDeserializer<Role> {

    public RoleDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(Role.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
