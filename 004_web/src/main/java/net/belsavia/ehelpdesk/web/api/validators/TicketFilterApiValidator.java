/*
 * Validates a ticket filter sent through the API. The inherited filter checks run first. Then, for
 * each filterable attribute, the array of values must have the same length as its matching array
 * of operators. Each attribute is checked separately, so several mismatches produce several
 * errors, each recorded on its own field.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.web.validators.TicketFilterValidator;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class TicketFilterApiValidator extends TicketFilterValidator {
    @Override
    public void validate(Object target, Errors errors) {
        super.validate(target, errors);

        TicketFilter ticketFilter = (TicketFilter) target;

        // The strings passed here name the fields that errors are recorded on. They are written
        // separately from the getter calls, so renaming a filter property means updating both.
        validateArray("assignedToIds", ticketFilter.getAssignedToIds(), ticketFilter.getAssignedToIdsOps(), errors);
        validateArray("assignedToUserIds", ticketFilter.getAssignedToUserIds(), ticketFilter.getAssignedToUserIdsOps(), errors);
        validateArray("categoryIds", ticketFilter.getCategoryIds(), ticketFilter.getCategoryIdsOps(), errors);
        validateArray("categoryOptionIds", ticketFilter.getCategoryOptionIds(), ticketFilter.getCategoryOptionIdsOps(), errors);
        validateArray("contactIds", ticketFilter.getContactIds(), ticketFilter.getContactIdsOps(), errors);
        validateArray("groupIds", ticketFilter.getGroupIds(), ticketFilter.getGroupIdsOps(), errors);
        validateArray("historyNote", ticketFilter.getHistoryNote(), ticketFilter.getHistoryNoteOps(), errors);
        validateArray("historySubject", ticketFilter.getHistorySubject(), ticketFilter.getHistorySubjectOps(), errors);
        validateArray("internalAssetIds", ticketFilter.getInternalAssetIds(), ticketFilter.getInternalAssetIdOps(), errors);
        validateArray("locationIds", ticketFilter.getLocationIds(), ticketFilter.getLocationIdsOps(), errors);
        validateArray("note", ticketFilter.getNote(), ticketFilter.getNoteOps(), errors);
        validateArray("priorityIds", ticketFilter.getPriorityIds(), ticketFilter.getPriorityIdsOps(), errors);
        validateArray("statusIds", ticketFilter.getStatusIds(), ticketFilter.getStatusIdsOps(), errors);
        validateArray("subject", ticketFilter.getSubject(), ticketFilter.getSubjectOps(), errors);
        validateArray("submittedByIds", ticketFilter.getSubmittedByIds(), ticketFilter.getSubmittedByIdsOps(), errors);
        validateArray("ticketNumbers", ticketFilter.getTicketNumbers(), ticketFilter.getTicketNumbersOps(), errors);
        validateArray("zenAssetIds", ticketFilter.getZenAssetIds(), ticketFilter.getZenAssetIdOps(), errors);
    }

    /**
     * Compares lengths with ArrayUtils.isSameLength, which treats a null array as length zero.
     * Null values with null or empty operators pass, while two values with one operator, or values
     * with null operators, are rejected. The default message includes the attribute name, for
     * example "The array size for the subject field values and operators must match".
     */
    private void validateArray(String attr, Object[] objectArray, Integer[] integerArray, Errors errors) {
        if (!ArrayUtils.isSameLength(objectArray, integerArray)) {
            errors.rejectValue(attr, "ticketFilter.api.arraySizeMismatch", "The array size for the " + attr + " field values and operators must match");
        }
    }
}
