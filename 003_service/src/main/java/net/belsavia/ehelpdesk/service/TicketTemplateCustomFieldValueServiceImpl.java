/*
 * Forwards the custom-field value check to TicketTemplateCustomFieldValueDao, which must be
 * injected through the setter before customFieldHasValues is called.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.dao.TicketTemplateCustomFieldValueDao;
import net.belsavia.ehelpdesk.domain.CustomField;

public class TicketTemplateCustomFieldValueServiceImpl implements TicketTemplateCustomFieldValueService {

    private TicketTemplateCustomFieldValueDao ticketTemplateCustomFieldValueDao;

    @Override
    public boolean customFieldHasValues(CustomField customField) {
        // The answer comes entirely from the DAO query; no caching.
        return ticketTemplateCustomFieldValueDao.customFieldHasValues(customField);
    }

    public void setTicketTemplateCustomFieldValueDao(TicketTemplateCustomFieldValueDao ticketTemplateCustomFieldValueDao) {
        this.ticketTemplateCustomFieldValueDao = ticketTemplateCustomFieldValueDao;
    }
}
