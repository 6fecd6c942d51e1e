/*
 * Wraps Jackson's deserializers for a fixed set of domain classes whenever Spring creates an HTTP
 * JSON message converter, so request bodies bound to those classes pass through custom
 * deserializers. Spring calls the two post-processor hooks for every bean; only the
 * after-initialization hook acts, and only on converters of the matching type. There it takes the
 * converter's own ObjectMapper and registers a module whose modifier picks a wrapper by exact bean
 * class. Each wrapper is built around the deserializer Jackson would otherwise have used, so the
 * wrapper can hand work back to it.
 */
package net.belsavia.ehelpdesk.web.api.json;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.module.SimpleModule;

import net.belsavia.ehelpdesk.domain.Address;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.Phone;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetStatus;
import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.domain.asset.Vendor;
import net.belsavia.ehelpdesk.domain.asset.ZenAsset;
import net.belsavia.ehelpdesk.web.api.deserializers.AddressDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.AssetCustomFieldDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.AssetDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.AssetFieldGroupDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.AssetStatusDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.AssetTypeDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.CategoryDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.CategoryOptionDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.CustomFieldDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.GroupDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.LocationDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.PhoneDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.RoleDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.SoftwareLicenseDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.StatusDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.TicketPriorityDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.UserDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.UserRoleDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.UserRoleGroupDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.VendorDeserializer;
import net.belsavia.ehelpdesk.web.api.deserializers.ZenAssetDeserializer;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Component;

/**
 * Spring detects this as a component and runs it as a bean post-processor, so it sees every other
 * bean the context creates, including converters made by framework configuration.
 */
@Component
public class MappingJackson2HttpMessageConverterPostProcessor implements BeanPostProcessor {

    /**
     * Passes every bean through unchanged; all the work happens after initialization, when the
     * converter and its mapper are fully set up.
     */
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    /**
     * Always returns the same bean instance, so the change happens in place and no proxy or
     * replacement is handed back to the container.
     */
    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // The instanceof test also matches subclasses of the converter; every other bean is
        // returned untouched.
        if (bean instanceof MappingJackson2HttpMessageConverter) {
            MappingJackson2HttpMessageConverter messageConverter = (MappingJackson2HttpMessageConverter) bean;
            // Changes the mapper the converter already holds rather than building a new one, so
            // any earlier settings on that mapper stay in effect.
            ObjectMapper objectMapper = messageConverter.getObjectMapper();
            registerDeserializerModifier(objectMapper);
        }
        return bean;
    }

    /**
     * Registers one module that carries the class-to-wrapper mapping for every listed domain type.
     */
    private void registerDeserializerModifier(ObjectMapper objectMapper) {
        SimpleModule module = new SimpleModule();
        // Jackson calls this modifier each time it builds a bean deserializer for a type, passing
        // the deserializer it has just built as the last argument.
        module.setDeserializerModifier(new BeanDeserializerModifier() {
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config,
                                                          BeanDescription beanDesc, JsonDeserializer<?> deserializer) {

                // Each test uses equals on the exact bean class, so a subclass of a listed class
                // is not matched here and keeps its plain deserializer; at most one branch can
                // match a given class.
                if (beanDesc.getBeanClass().equals(Address.class)) {
                    return new AddressDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(AssetCustomField.class)) {
                    return new AssetCustomFieldDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(Asset.class)) {
                    return new AssetDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(AssetFieldGroup.class)) {
                    return new AssetFieldGroupDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(AssetStatus.class)) {
                    return new AssetStatusDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(AssetType.class)) {
                    return new AssetTypeDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(Category.class)) {
                    return new CategoryDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(CategoryOption.class)) {
                    return new CategoryOptionDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(CustomField.class)) {
                    return new CustomFieldDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(Group.class)) {
                    return new GroupDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(Location.class)) {
                    return new LocationDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(Phone.class)) {
                    return new PhoneDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(Role.class)) {
                    return new RoleDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(SoftwareLicense.class)) {
                    return new SoftwareLicenseDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(Status.class)) {
                    return new StatusDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(TicketPriority.class)) {
                    return new TicketPriorityDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(User.class)) {
                    return new UserDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(UserRole.class)) {
                    return new UserRoleDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(UserRoleGroup.class)) {
                    return new UserRoleGroupDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(Vendor.class)) {
                    return new VendorDeserializer(deserializer);
                }
                if (beanDesc.getBeanClass().equals(ZenAsset.class)) {
                    return new ZenAssetDeserializer(deserializer);
                }

                // Any type not listed keeps the deserializer Jackson built, so ordinary types
                // deserialize exactly as before.
                return deserializer;
            }
        });
        // The module takes effect only for deserializers the mapper builds after this call, so it
        // has to run before the mapper reads any of these types.
        objectMapper.registerModule(module);
    }

}
