/*
 * Makes CategoryOption accept either a JSON object or a scalar, wrapping the default deserializer
 * Jackson supplies for that class.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.CategoryOption;

public class CategoryOptionDeserializer extends AbstractDeserializer<CategoryOption> {

    public CategoryOptionDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(CategoryOption.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
