/*
 * Makes Address accept either a JSON object or a scalar, wrapping the default Address deserializer
 * in the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.Address;

public class AddressDeserializer extends AbstractDeserializer<Address> {

    public AddressDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(Address.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
