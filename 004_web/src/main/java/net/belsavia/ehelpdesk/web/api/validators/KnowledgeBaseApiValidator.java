/*
 * Validates a KnowledgeBase article from the API; it needs a subject with visible text and a
 * group.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.KnowledgeBase;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class KnowledgeBaseApiValidator implements Validator {
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(KnowledgeBase.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        KnowledgeBase knowledgeBase = (KnowledgeBase) target;
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "subject", "knowledgebase.subject.required", "A subject is required");
        // The group is checked only for null or empty, not for whitespace. Both checks always run,
        // so a single request can collect two errors.
        ValidationUtils.rejectIfEmpty(errors, "group", "knowledgebase.group.required", "A Group is required");
    }
}
