/*
 * Makes ZenAsset accept either a JSON object or a scalar, wrapping the default ZenAsset
 * deserializer in the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.asset.ZenAsset;

public class ZenAssetDeserializer extends AbstractDeserializer<ZenAsset>{

    public ZenAssetDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(ZenAsset.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
