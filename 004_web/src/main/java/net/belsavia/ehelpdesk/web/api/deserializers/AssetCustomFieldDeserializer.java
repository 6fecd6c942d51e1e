/*
 * Makes AssetCustomField accept either a JSON object or a scalar, wrapping the default
 * deserializer Jackson supplies for that class.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;

public class AssetCustomFieldDeserializer extends AbstractDeserializer<AssetCustomField> {

    public AssetCustomFieldDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(AssetCustomField.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
