/*
 * Makes AssetType accept either a JSON object or a scalar, wrapping the default AssetType
 * deserializer in the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.asset.AssetType;

public class AssetTypeDeserializer extends AbstractDeserializer<AssetType> {

    public AssetTypeDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(AssetType.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
