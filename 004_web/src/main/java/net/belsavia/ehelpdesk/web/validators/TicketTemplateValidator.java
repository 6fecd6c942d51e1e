/*
 * Validates a ticket template: it needs a non-blank name and a master, and each uploaded
 * attachment must stay under the size limit stored in the properties service as "maxUploadSize",
 * read as megabytes. When that property is blank, validation writes a default of 1 into it, so
 * calling validate can change stored settings.
 */
package net.belsavia.ehelpdesk.web.validators;

import java.util.List;

import net.belsavia.ehelpdesk.domain.TicketTemplate;
import net.belsavia.ehelpdesk.service.PropertiesService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.web.multipart.MultipartFile;

@Component("ticketTemplateValidator")
public class TicketTemplateValidator extends BaseValidator {

    @Autowired
    private PropertiesService propertiesService;


    public boolean supports(Class<?> clazz) {
        return TicketTemplate.class.isAssignableFrom(clazz);
    }

    public void validate(Object target, Errors errors) {
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "templateName",
                "global.fieldRequired", "This field cannot be empty");

        TicketTemplate ticketTemplate = (TicketTemplate) target;
        if (ticketTemplate.getMaster() == null) {
            errors.rejectValue("master", "ticket.master", "A Ticket Template must have a Ticket Template Master.");
        }

        // validate attchments for file size
        List attchList = ticketTemplate.getAttchmnt();
        // Each list entry is cast to MultipartFile. Null entries and empty files (size 0) are
        // skipped, so empty upload slots raise no error.
        for (Object anAttchList : attchList) {
            MultipartFile mpf = (MultipartFile) anAttchList;
            if (mpf != null && mpf.getSize() != 0) {
                // The property is read again for each non-empty attachment rather than once per
                // call.
                String maxVal = propertiesService.getPropertiesValueByName("maxUploadSize");
                Integer maxUpload;
                if (StringUtils.isBlank(maxVal)) {
                    maxUpload = 1;
                    propertiesService.saveProperties("maxUploadSize", String.valueOf(maxUpload));
                } else {
                    maxUpload = Integer.valueOf(maxVal);
                }
                // With maxUploadSize 2 the cap is 2*1024*1024 = 2097152 bytes; a file of exactly
                // that size passes, and a larger one adds a field error on "attchmnt".
                if (mpf.getSize() > maxUpload * 1024L * 1024L)
                    errors.rejectValue("attchmnt", "ticket.attch.sizeLimit", "Attachment file size is too large");
            }
        }
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}
