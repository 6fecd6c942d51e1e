/*
 * Makes SoftwareLicense accept either a JSON object or a scalar, wrapping the default deserializer
 * Jackson supplies for that class.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;

public class SoftwareLicenseDeserializer extends AbstractDeserializer<SoftwareLicense> {

    public SoftwareLicenseDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(SoftwareLicense.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
