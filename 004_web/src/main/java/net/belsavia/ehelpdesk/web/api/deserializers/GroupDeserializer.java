/*
 * Makes Group accept either a JSON object or a scalar, wrapping the default Group deserializer in
 * the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.Group;

public class GroupDeserializer extends AbstractDeserializer<Group> {

    public GroupDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(Group.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
