/*
 * Makes AssetStatus accept either a JSON object or a scalar, wrapping the default AssetStatus
 * deserializer in the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.asset.AssetStatus;

public class AssetStatusDeserializer extends AbstractDeserializer<AssetStatus> {

    public AssetStatusDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(AssetStatus.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
