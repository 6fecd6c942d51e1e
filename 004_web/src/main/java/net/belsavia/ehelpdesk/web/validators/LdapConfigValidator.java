package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.LdapConfig;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class LdapConfigValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return LdapConfig.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        LdapConfig ldapConfig = (LdapConfig) o;

        if (StringUtils.isBlank(ldapConfig.getUrl())) {
            errors.rejectValue("url", "global.fieldRequired", "This field cannot be empty");
        } else if (!StringUtils.startsWithIgnoreCase(ldapConfig.getUrl(), "ldap://")
                && !StringUtils.startsWithIgnoreCase(ldapConfig.getUrl(), "ldaps://")) {
            errors.rejectValue("url", "ldap.validate.url", "The URL must start with ldap:// or ldaps://");
        }

        // Checked independently of the URL, so both fields can be flagged in one pass.
        if (StringUtils.isBlank(ldapConfig.getUsernameAttribute())) {
            errors.rejectValue("usernameAttribute", "global.fieldRequired", "This field cannot be empty");
        }
    }
}
