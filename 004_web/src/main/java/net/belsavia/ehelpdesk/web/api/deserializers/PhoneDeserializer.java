/*
 * Makes Phone accept either a JSON object or a scalar, wrapping the default Phone deserializer in
 * the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.Phone;

public class PhoneDeserializer extends AbstractDeserializer<Phone> {

    public PhoneDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(Phone.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
