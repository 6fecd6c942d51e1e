/*
 * Validates self-service portal data in two ways. validate checks a portal definition: its name
 * must be non-blank and not reported as a duplicate by the portal service. validateSSP instead
 * checks a submitted SSPForm against the settings of a portal the caller has already loaded. Which
 * form fields are required depends on that portal: contact details for non-users, names when
 * account creation is on, and a subject always.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.common.utils.SSPForm;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.SelfServicePortal;
import net.belsavia.ehelpdesk.service.SelfServicePortalService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class SSPValidator extends BaseValidator {

    @Autowired
    private SelfServicePortalService selfServicePortalService;

    @Override
    public boolean supports(Class clazz) {
        return SelfServicePortal.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        SelfServicePortal selfServicePortal = (SelfServicePortal) target;

        if (StringUtils.isBlank(selfServicePortal.getName())) {
            errors.rejectValue("name", "ssp.validate.noname", "Self Service Portal name can not be empty");
        }

        if (selfServicePortalService.hasDuplicateSSPName(selfServicePortal)) {
            errors.rejectValue("name", "ssp.validate.notuniqueid", "Self Service Portal name already exists");
        }
    }

    public void validateSSP(SelfServicePortal ssp, Object target, Errors errors) {
        SSPForm sspForm = (SSPForm) target;
        // The email and name checks apply only when the portal lets non-users submit; otherwise
        // only the subject is checked.
        if (ssp.getAllowNonUsers()) {
            // A non-blank address must pass the inherited email check. A blank one skips this
            // check and is caught by the next one instead, so an address never gets both errors.
            if (StringUtils.isNotBlank(sspForm.getAnonymousEmailAddress()) && !isValidEmailString(sspForm.getAnonymousEmailAddress())) {
                errors.rejectValue("anonymousEmailAddress", "mail.validation.address", "Invalid email address listed.");
            }

            if (StringUtils.isBlank(sspForm.getAnonymousEmailAddress())) {
                errors.rejectValue("anonymousEmailAddress", "NotEmpty.mailConfig.email", "Email address cannot be empty");
            }
            // First and last names are required only when the portal both admits non-users and has
            // account creation turned on.
            if (ssp.getCreateAccount()) {
                if (StringUtils.isBlank(sspForm.getFirstName())) {
                    errors.rejectValue("firstName", "ssp.validate.nofirstname", "First Name cannot be empty");
                }

                if (StringUtils.isBlank(sspForm.getLastName())) {
                    errors.rejectValue("lastName", "ssp.validate.nolastname", "Last Name cannot be empty");
                }
            }
        }

        if (StringUtils.isBlank(sspForm.getSubject())) {
            errors.rejectValue("subject", "ssp.validate.nosubject", "Subject cannot be empty");
        }
    }

    public void setSelfServicePortalService(SelfServicePortalService selfServicePortalService) {
        this.selfServicePortalService = selfServicePortalService;
    }
}
