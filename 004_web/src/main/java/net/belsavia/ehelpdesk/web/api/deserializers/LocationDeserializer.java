/*
 * Makes Location accept either a JSON object or a scalar, wrapping the default Location
 * deserializer in the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.Location;

public class LocationDeserializer extends AbstractDeserializer<Location> {

    public LocationDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(Location.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
