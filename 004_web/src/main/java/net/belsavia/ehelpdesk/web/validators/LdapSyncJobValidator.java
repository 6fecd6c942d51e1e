/*
 * Requires an execution pattern on an LDAP sync job only while the job is enabled; a disabled job
 * passes with the pattern left blank.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.LdapSync;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

@Component
public class LdapSyncJobValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return LdapSync.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        LdapSync ldapSync = (LdapSync) o;
        // rejectIfEmptyOrWhitespace treats null, "" and all-space strings as missing, and binds
        // the error to the executionPattern field.
        if (ldapSync.isEnabled())
            ValidationUtils.rejectIfEmptyOrWhitespace(
                    errors,
                    "executionPattern",
                    "ldapSync.required.executionPattern",
                    "Execution pattern is required");
    }
}
