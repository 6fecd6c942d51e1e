/*
 * Gives API controllers two shared helpers. One turns Spring binding errors into a
 * ValidationErrorDto whose messages are resolved for the current request locale. The other copies
 * a ticket's custom field values into fresh objects that are detached from the ticket. The copies
 * keep the CustomField itself, unwrapped from its Hibernate proxy when it is one, and they carry
 * no ticket back-reference.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.CustomFieldValues;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.validation.FieldError;

public abstract class AbstractApiController {

    @Autowired
    protected MessageSource messageSource;

    protected ValidationErrorDto processFieldErrors(List<FieldError> fieldErrors) {
        ValidationErrorDto dto = new ValidationErrorDto();
        for (FieldError fieldError : fieldErrors) {
            dto.addFieldError(fieldError.getField(), resolveLocalizedErrorMessage(fieldError));
        }
        return dto;
    }

    private String resolveLocalizedErrorMessage(FieldError fieldError) {
        Locale currentLocale = LocaleContextHolder.getLocale();
        // Falls back to the error code when there is no default message, so getMessage returns
        // that code instead of throwing when none of the codes resolve.
        String defaultMessage = fieldError.getDefaultMessage() != null ? fieldError.getDefaultMessage() : fieldError.getCode();
        return messageSource.getMessage(new DefaultMessageSourceResolvable(fieldError.getCodes(),
                fieldError.getArguments(), defaultMessage), currentLocale);
    }

    protected Set<CustomFieldValues> getCustomFieldValues(Ticket ticket) {
        // LinkedHashSet keeps the copies in the ticket's iteration order.
        Set<CustomFieldValues> customFieldValues = new LinkedHashSet<>();
        for (CustomFieldValues customFieldValue : ticket.getCustomeFieldValues()) {
            customFieldValues.add(getCustomFieldValue(customFieldValue));
        }
        return customFieldValues;
    }

    protected CustomFieldValues getCustomFieldValue(CustomFieldValues customFieldValue) {
        CustomFieldValues value = new CustomFieldValues();
        // Skips ticket and customField, so the ticket link stays null on the copy and customField
        // is set separately below.
        BeanUtils.copyProperties(customFieldValue, value, "ticket", "customField");
        CustomField customField = customFieldValue.getCustomField();
        // Replaces a lazy proxy with its underlying entity so the copy carries the real object;
        // getImplementation initializes the proxy, which needs an open session.
        if (customField instanceof HibernateProxy) {
            customField = (CustomField) ((HibernateProxy) customField).getHibernateLazyInitializer().getImplementation();
        }
        value.setCustomField(customField);
        return value;
    }
}
