/*
 * Makes TicketPriority accept either a JSON object or a scalar, wrapping the default deserializer
 * Jackson supplies for that class.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.TicketPriority;

public class TicketPriorityDeserializer extends AbstractDeserializer<TicketPriority> {

    public TicketPriorityDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(TicketPriority.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
