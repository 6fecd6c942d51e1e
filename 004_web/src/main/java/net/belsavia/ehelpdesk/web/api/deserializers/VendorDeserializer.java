/*
 * Makes Vendor accept either a JSON object or a scalar, wrapping the default Vendor deserializer
 * in the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.asset.Vendor;

public class VendorDeserializer extends AbstractDeserializer<Vendor> {
    public VendorDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(Vendor.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
