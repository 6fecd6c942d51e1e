/*
 * Makes Category accept either a JSON object or a scalar, wrapping the default Category
 * deserializer in the shared handling.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.databind.JsonDeserializer;

import net.belsavia.ehelpdesk.domain.Category;

public class CategoryDeserializer extends AbstractDeserializer<Category> {

    public CategoryDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(Category.class);
        this.defaultDeserializer = defaultDeserializer;
    }
}
