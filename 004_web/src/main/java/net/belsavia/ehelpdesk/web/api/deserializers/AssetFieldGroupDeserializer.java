/*
 * Makes AssetFieldGroup accept either a JSON object or a scalar, wrapping the default deserializer
 * Jackson supplies for that class.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;

public class AssetFieldGroupDeserializer extends AbstractDeserializer<AssetFieldGroup> {

    public AssetFieldGroupDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(AssetFieldGroup.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
