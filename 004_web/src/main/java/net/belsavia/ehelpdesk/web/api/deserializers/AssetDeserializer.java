/*
 * Makes Asset accept either a JSON object or a scalar, wrapping the default Asset deserializer in
 * the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.asset.Asset;

public class AssetDeserializer extends AbstractDeserializer<Asset> {

    public AssetDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(Asset.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
