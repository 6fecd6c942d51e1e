/*
 * Manages ticket template masters, each holding a set of ticket templates and optionally a
 * recurrence schedule, and turns them into tickets. save points every child back at its master
 * before handing it to the DAO. Launching saves a launch and then creates one pending ticket per
 * template, in id order. Cloning builds and saves a copy, and deleting removes the master's
 * launches before the master itself. Which masters a user sees comes from the permission service.
 */
package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.dao.TemplateMasterDao;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketTemplate;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.acl.PermissionService;

public class TemplateMasterServiceImpl implements TemplateMasterService {

    /**
     * Prepended to a clone's name, so "Onboarding" becomes "Copy of Onboarding".
     */
    private static final String COPY_PREFIX = "Copy of ";

    private TemplateMasterDao templateMasterDao;
    private TicketTemplateLaunchService ticketTemplateLaunchService;
    private TicketService ticketService;
    private PermissionService permissionService;

    public List<TicketTemplateMaster> getAll() {
        return templateMasterDao.getAll();
    }

    public List<TicketTemplateMaster> getAllPublic() {
        return templateMasterDao.getAllPublic();
    }

    public Set<TicketTemplateMaster> getMasterTemplatesByUser(User user) {
        Set<TicketTemplateMaster> masters = permissionService.getMasterTemplatesForUser(user);
        // A null answer from the permission service becomes an empty set, so callers can always
        // iterate over the result.
        return masters == null ? new LinkedHashSet<TicketTemplateMaster>() : masters;
    }

    public void flush() {
        templateMasterDao.flush();
    }

    public TicketTemplateMaster getById(Integer masterTicketTemplateId) {
        return templateMasterDao.getById(masterTicketTemplateId);
    }

    public void save(TicketTemplateMaster ticketTemplateMaster) {
        // One timestamp for every template in the call. Only templates without a created date
        // receive it, so existing dates stay unchanged.
        Date now = new Date();
        for (TicketTemplate ticketTemplate : ticketTemplateMaster.getTicketTemplates()) {
            // Each template, and the recurrence schedule below, is pointed back at this master
            // before saving, so the child side of the link agrees with the master's collection.
            ticketTemplate.setMaster(ticketTemplateMaster);
            if (ticketTemplate.getCreatedDate() == null) {
                ticketTemplate.setCreatedDate(now);
            }
        }
        if (ticketTemplateMaster.getRecurrenceSchedule() != null) {
            ticketTemplateMaster.getRecurrenceSchedule().setTicketTemplateMaster(ticketTemplateMaster);
        }
        templateMasterDao.save(ticketTemplateMaster);
    }

    /**
     * Deletes the template with its launches; tickets already activated stay.
     */
    public void delete(TicketTemplateMaster ticketTemplateMaster) {
        // The launches are deleted first, one by one through the launch service, and the master
        // after them.
        for (TicketTemplateLaunch launch : ticketTemplateLaunchService.getByTemplateMaster(ticketTemplateMaster)) {
            ticketTemplateLaunchService.delete(launch);
        }
        templateMasterDao.delete(ticketTemplateMaster);
    }

    /**
     * Creates a launch of the template: one ticket per ticket template, submitted by the user and
     * with him as contact, held back as pending until the launch is activated.
     */
    public TicketTemplateLaunch launchTicketTemplateMaster(TicketTemplateMaster ticketTemplateMaster, User user) {
        // Builds the tickets from the instance the DAO returns for this id, not from the passed
        // object's template set.
        TicketTemplateMaster master = templateMasterDao.getById(ticketTemplateMaster.getId());

        TicketTemplateLaunch launch = new TicketTemplateLaunch();
        launch.setTicketTemplateMaster(master);
        // The launch is saved before any ticket is created, so every ticket can refer to it.
        ticketTemplateLaunchService.save(launch);

        Date now = new Date();
        // Tickets are created in template id order and share one created and modified time.
        for (TicketTemplate ticketTemplate : getSortedTemplates(master)) {
            Ticket ticket = new Ticket();
            ticket.setSubject(ticketTemplate.getSubject());
            ticket.setLocation(ticketTemplate.getLocation());
            ticket.setGroup(ticketTemplate.getGroup());
            ticket.setCategory(ticketTemplate.getCategory());
            ticket.setCategoryOption(ticketTemplate.getCategoryOption());
            ticket.setStatus(ticketTemplate.getStatus());
            ticket.setPriority(ticketTemplate.getPriority());
            ticket.setAssignedTo(ticketTemplate.getAssignedTo());
            ticket.setSubmittedBy(user);
            ticket.setContact(user);
            ticket.setCreatedDate(now);
            ticket.setModifiedDate(now);
            ticket.setTicketTemplateName(ticketTemplate.getTemplateName());
            ticket.setTicketTemplateStatus(TicketTemplateLaunchServiceImpl.TEMPLATE_PENDING);
            ticket.setTicketTemplateLaunch(launch);
            // Each ticket is saved alone with saveOnly and then added to the launch's list; this
            // method does not save the launch again.
            ticketService.saveOnly(ticket);
            launch.getTickets().add(ticket);
        }
        return launch;
    }

    /**
     * Sorts a copy of the template set by id with nulls last, so the master's own collection is
     * untouched. Ids 7, null, 3 come out as 3, 7, null.
     */
    private List<TicketTemplate> getSortedTemplates(TicketTemplateMaster master) {
        List<TicketTemplate> templates = new ArrayList<TicketTemplate>(master.getTicketTemplates());
        templates.sort(Comparator.comparing(TicketTemplate::getId, Comparator.nullsLast(Comparator.<Integer>naturalOrder())));
        return templates;
    }

    /**
     * Saves and returns a copy of the template and its ticket templates, without launches or
     * recurrence.
     */
    public TicketTemplateMaster cloneTicketTemplateMaster(TicketTemplateMaster ticketTemplateMaster) {
        // The clone is new and has no id until saved. It takes over privacy, the active flag and
        // the group, but not recurrence or launches.
        TicketTemplateMaster clone = new TicketTemplateMaster();
        clone.setName(COPY_PREFIX + ticketTemplateMaster.getName());
        clone.setPrivified(ticketTemplateMaster.isPrivified());
        clone.setActive(ticketTemplateMaster.isActive());
        clone.setGroup(ticketTemplateMaster.getGroup());

        Date now = new Date();
        // Each template becomes a new template, in id order. Group, category, option, status,
        // priority and assignee are the same referenced objects, not new ones. Every copy is dated
        // now and linked to the clone.
        for (TicketTemplate ticketTemplate : getSortedTemplates(ticketTemplateMaster)) {
            TicketTemplate copy = new TicketTemplate();
            copy.setTemplateName(ticketTemplate.getTemplateName());
            copy.setSubject(ticketTemplate.getSubject());
            copy.setLocation(ticketTemplate.getLocation());
            copy.setGroup(ticketTemplate.getGroup());
            copy.setCategory(ticketTemplate.getCategory());
            copy.setCategoryOption(ticketTemplate.getCategoryOption());
            copy.setStatus(ticketTemplate.getStatus());
            copy.setPriority(ticketTemplate.getPriority());
            copy.setAssignedTo(ticketTemplate.getAssignedTo());
            copy.setCreatedDate(now);
            copy.setMaster(clone);
            clone.getTicketTemplates().add(copy);
        }
        templateMasterDao.save(clone);
        return clone;
    }

    public int getCountByGroup(Group group) {
        return templateMasterDao.getCountByGroup(group);
    }

    public void clear() {
        templateMasterDao.clear();
    }

    public void setTemplateMasterDao(TemplateMasterDao templateMasterDao) {
        this.templateMasterDao = templateMasterDao;
    }

    public void setTicketTemplateLaunchService(TicketTemplateLaunchService ticketTemplateLaunchService) {
        this.ticketTemplateLaunchService = ticketTemplateLaunchService;
    }

    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }

    public void setPermissionService(PermissionService permissionService) {
        this.permissionService = permissionService;
    }
}
