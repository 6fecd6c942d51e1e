/*
 * Declares storage and lookup for ticket templates: lists by template master, counts by priority
 * id, group, category and category option, and a createTicket step that produces a ticket from a
 * template.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketTemplate;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.WorkflowStep;
import net.belsavia.ehelpdesk.domain.WorkflowStepStatus;

public interface TicketTemplateService {
	/**
	 * Takes the template, a ticket passed in as etTicket, and a map from workflow step to workflow
	 * step status, and returns a ticket.
	 */
	Ticket createTicket(TicketTemplate ticketTemplate, Ticket etTicket, Map<WorkflowStep, WorkflowStepStatus> wfssMap);
    TicketTemplate getById(Integer id);
    List<TicketTemplate> getByTicketTemplateMaster(TicketTemplateMaster ticketTemplateMaster);
    int getTicketTemplateCountByPriorityId(Integer priorityId);
    List<TicketTemplate> getTopLevelByTicketTemplateMaster(TicketTemplateMaster ticketTemplateMaster);
    void save(TicketTemplate ticketTemplate);
    void delete(TicketTemplate ticketTemplate);
    /**
     * Declared apart from save and delete, so a caller can decide when pending changes are pushed.
     */
    void flush();
	int getCountByGroup(Group group);
    int getCountByCategory(Category category);    
	int getCountByCategoryOption(CategoryOption categoryOption);    
}
