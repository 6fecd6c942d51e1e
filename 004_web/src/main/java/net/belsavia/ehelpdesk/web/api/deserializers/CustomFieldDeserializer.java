/*
 * Makes CustomField accept either a JSON object or a scalar, wrapping the default CustomField
 * deserializer in the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.CustomField;

public class CustomFieldDeserializer extends AbstractDeserializer<CustomField> {

    public CustomFieldDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(CustomField.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
