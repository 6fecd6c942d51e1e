/*
 * Makes Status accept either a JSON object or a scalar, wrapping the default Status deserializer
 * in the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.Status;

public class StatusDeserializer extends AbstractDeserializer<Status> {

    public StatusDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(Status.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
