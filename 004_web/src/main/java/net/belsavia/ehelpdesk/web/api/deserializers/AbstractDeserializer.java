/*
 * Lets an API field carry either a full JSON object or a plain scalar value and still yield the
 * same domain type. Subclasses fix the target class and hand in Jackson's default deserializer.
 * deserialize chooses a path from the current token's text, and resolve forwards Jackson's
 * resolution step so the wrapped deserializer is ready before object input arrives.
 */
package net.belsavia.ehelpdesk.web.api.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import net.belsavia.ehelpdesk.web.api.util.AppContextUtil;

import org.springframework.context.ApplicationContext;
import org.springframework.core.convert.ConversionService;

public abstract class AbstractDeserializer<T> extends StdDeserializer<T>
        implements ResolvableDeserializer {

    /**
     * Set by every subclass constructor, and it must also implement ResolvableDeserializer because
     * resolve casts it.
     */
    protected JsonDeserializer<?> defaultDeserializer;

    protected AbstractDeserializer(Class<T> vc) {
        super(vc);
    }

    public final T deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        final T value;
        // At an object start token the text is "{", while a scalar such as 42 gives "42" and takes
        // the conversion branch.
        final String text = jp.getText();
        // JSON objects use the default deserializer, other values go through the conversion service
        if (text.startsWith("{")) {
            value = (T) defaultDeserializer.deserialize(jp, ctxt);
        } else {
            final ConversionService conversionService = getConversionService();
            value = (T) conversionService.convert(text, _valueClass);
        }
        return value;
    }

    protected ConversionService getConversionService() {
        // The Spring context is asked for the bean named conversionService on every scalar value,
        // not once.
        final ApplicationContext applicationContext = AppContextUtil.getApplicationContext();
        return applicationContext.getBean("conversionService", ConversionService.class);
    }

    public void resolve(DeserializationContext ctxt) throws JsonMappingException {
        ((ResolvableDeserializer) defaultDeserializer).resolve(ctxt);
    }
}
