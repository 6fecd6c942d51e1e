/*
 * Checks a self-service portal heading's title: it must not be blank, and the heading service must
 * not report a duplicate. Both checks run independently and bind to the title field, so the title
 * can carry two errors at once.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.SelfServicePortalHeading;
import net.belsavia.ehelpdesk.service.SelfServicePortalHeadingService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class SSPHeadingValidator extends BaseValidator {

    @Autowired
    private SelfServicePortalHeadingService selfServicePortalHeadingService;

    @Override
    public boolean supports(Class clazz) {
        // Accepts SelfServicePortalHeading and its subclasses.
        return SelfServicePortalHeading.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        SelfServicePortalHeading selfServicePortalHeading = (SelfServicePortalHeading) target;

        if (StringUtils.isBlank(selfServicePortalHeading.getTitle())) {
            errors.rejectValue("title", "ssp.heading.validate.notitle", "SSP Heading title can not be empty");
        }

        // The whole heading is passed rather than only its title, which leaves the duplicate rule
        // to the service.
        if (selfServicePortalHeadingService.hasDuplicateSSPHeadingTitle(selfServicePortalHeading)) {
            errors.rejectValue("title", "ssp.heading.validate.notunique", "SSP Heading title already exists");
        }
    }

    public void setSelfServicePortalHeadingService(SelfServicePortalHeadingService selfServicePortalHeadingService) {
        this.selfServicePortalHeadingService = selfServicePortalHeadingService;
    }
}
