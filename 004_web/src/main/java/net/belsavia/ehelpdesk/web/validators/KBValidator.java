/*
 * Requires a knowledge base entry to have a subject. It reports a field error on "subject", with a
 * default message, when the subject is null, empty or only whitespace.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.KnowledgeBase;

import org.apache.commons.lang.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class KBValidator implements Validator {

    @Override
    public boolean supports(Class<?> kbClass) {
        // Accepts KnowledgeBase and its subclasses.
        return KnowledgeBase.class.isAssignableFrom(kbClass);
    }

    @Override
    public void validate(Object target, Errors errors) {
        KnowledgeBase knowledgeBase = (KnowledgeBase) target;
        if (StringUtils.isBlank(knowledgeBase.getSubject()))
            errors.rejectValue("subject", "kb.subjectRequired", "Subject is Required");
    }

}
