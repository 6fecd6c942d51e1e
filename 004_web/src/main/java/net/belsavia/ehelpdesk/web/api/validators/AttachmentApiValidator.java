/*
 * Validates an Attachment from the API by requiring a content type, a file name and some file
 * content. All three checks always run, so one call can record up to three errors.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.Attachment;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class AttachmentApiValidator implements Validator {
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(Attachment.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        Attachment attachment = (Attachment) target;

        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "contentType", "attachment.contentType.required", "Attachment ContentType is required");
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "fileName", "attachment.filename.required", "Attachment Filename is required");
        // A null array and a zero-length array both count as missing data, so an empty upload is
        // rejected the same way as no upload.
        if (attachment.getFileData() == null || attachment.getFileData().length == 0) {
            errors.rejectValue("fileData", "attachment.data.required", "Attachment data is required");
        }
    }
}
