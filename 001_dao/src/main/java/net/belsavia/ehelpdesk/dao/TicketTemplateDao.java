/*
 * Declares ticket template storage: lookup by id, all or only top-level templates of a master,
 * saving, deleting, flushing, and counts by priority, group, category and category option.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.TicketTemplate;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;

public interface TicketTemplateDao {
    public TicketTemplate getById(Integer id);

    public List<TicketTemplate> getByTicketTemplateMaster(TicketTemplateMaster ticketTemplateMaster);

    int getTicketTemplateCountByPriorityId(Integer priorityId);

    /**
     * Unlike getByTicketTemplateMaster, this returns only the top-level templates of the master.
     */
    List<TicketTemplate> getTopLevelByTicketTemplateMaster(TicketTemplateMaster ticketTemplateMaster);

    void save(TicketTemplate ticketTemplate);

    void delete(TicketTemplate ticketTemplate);

    void flush();

    /**
     * Each count returns a primitive int, so no usage yields a number instead of null.
     */
    public int getCountByGroup(Group group);

    int getCountByCategory(Category category);

    int getCountByCategoryOption(CategoryOption categoryOption);
}
