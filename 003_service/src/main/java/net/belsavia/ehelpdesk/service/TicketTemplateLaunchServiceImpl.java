package net.belsavia.ehelpdesk.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;

import net.belsavia.ehelpdesk.dao.TicketTemplateLaunchDao;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.acl.PermissionService;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicketTemplateLaunchServiceImpl implements TicketTemplateLaunchService {

    private static final Log log = LogFactory.getLog(TicketTemplateLaunchServiceImpl.class);

    /** Ticket.ticketTemplateStatus of a launched ticket waiting for activation (the ttPendingTickets filter hides it) */
    static final Integer TEMPLATE_PENDING = -1;
    /** Ticket.ticketTemplateStatus of a launched ticket once activated */
    static final Integer TEMPLATE_ACTIVE = 1;

    private TicketTemplateLaunchDao ticketTemplateLaunchDao;
    private TicketService ticketService;
    private PermissionService permissionService;

    public TicketTemplateLaunch getById(Integer id) {
        return ticketTemplateLaunchDao.getById(id);
    }

    public void save(TicketTemplateLaunch ticketTemplateLaunch) {
        ticketTemplateLaunchDao.save(ticketTemplateLaunch);
    }

    /**
     * Deletes the launch with its tickets still waiting for activation; the activated tickets stay
     * and lose their link to the launch.
     */
    public void delete(TicketTemplateLaunch ticketTemplateLaunch) {
        for (Ticket ticket : ticketService.getTopLevelTicketsByTicketTemplateLaunch(ticketTemplateLaunch)) {
            if (TEMPLATE_PENDING.equals(ticket.getTicketTemplateStatus())) {
                ticketService.purgeTicket(ticket);
            } else {
                ticket.setTicketTemplateLaunch(null);
                ticketService.saveOnly(ticket);
            }
        }
        ticketTemplateLaunch.getTickets().clear();
        ticketTemplateLaunchDao.delete(ticketTemplateLaunch);
    }

    /**
     * Returns, for each pending ticket of the launch that cannot be activated yet, the names of
     * its missing fields; an empty map means the launch can be activated.
     */
    public Map<Ticket, List<String>> readyForActivation(TicketTemplateLaunch ticketTemplateLaunch) {
        Map<Ticket, List<String>> notReady = new LinkedHashMap<Ticket, List<String>>();
        for (Ticket ticket : getPendingTickets(ticketTemplateLaunch)) {
            List<String> missingFields = ticketReadyForActivation(ticket);
            if (!missingFields.isEmpty()) {
                notReady.put(ticket, missingFields);
            }
        }
        return notReady;
    }

    /**
     * Returns the names of the fields a ticket needs before it is activated and does not have.
     */
    public List<String> ticketReadyForActivation(Ticket ticket) {
        List<String> missingFields = new ArrayList<String>();
        if (StringUtils.isBlank(ticket.getSubject())) {
            missingFields.add("subject");
        }
        if (ticket.getContact() == null) {
            missingFields.add("contact");
        }
        if (ticket.getGroup() == null) {
            missingFields.add("group");
        }
        if (ticket.getStatus() == null) {
            missingFields.add("status");
        }
        if (ticket.getPriority() == null) {
            missingFields.add("priority");
        }
        return missingFields;
    }

    /**
     * Turns the pending tickets of the launch into regular tickets created now and notifies their
     * parties.
     */
    public void activate(TicketTemplateLaunch ticketTemplateLaunch, User user) {
        Date now = new Date();
        for (Ticket ticket : getPendingTickets(ticketTemplateLaunch)) {
            ticket.setTicketTemplateStatus(TEMPLATE_ACTIVE);
            ticket.setCreatedDate(now);
            ticketService.saveTicket(ticket, user);
            try {
                ticketService.sendEmailNotification(ticket, user, ticketService.createHTMLComments(ticket, null),
                        ticketService.createTextComments(ticket, null));
            } catch (MessagingException e) {
                log.error("error notifying the parties of ticket " + ticket.getId(), e);
            } catch (UnsupportedEncodingException e) {
                log.error("error notifying the parties of ticket " + ticket.getId(), e);
            }
        }
    }

    /**
     * Drops the tickets of the launch that were never activated, and the launch itself when none of
     * its tickets was.
     */
    public void abort(TicketTemplateLaunch ticketTemplateLaunch) {
        boolean hasActiveTickets = false;
        for (Ticket ticket : ticketService.getTopLevelTicketsByTicketTemplateLaunch(ticketTemplateLaunch)) {
            if (TEMPLATE_PENDING.equals(ticket.getTicketTemplateStatus())) {
                ticketTemplateLaunch.getTickets().remove(ticket);
                ticketService.purgeTicket(ticket);
            } else {
                hasActiveTickets = true;
            }
        }
        if (!hasActiveTickets) {
            ticketTemplateLaunchDao.delete(ticketTemplateLaunch);
        }
    }

    private List<Ticket> getPendingTickets(TicketTemplateLaunch ticketTemplateLaunch) {
        List<Ticket> pending = new ArrayList<Ticket>();
        for (Ticket ticket : ticketService.getTopLevelTicketsByTicketTemplateLaunch(ticketTemplateLaunch)) {
            if (TEMPLATE_PENDING.equals(ticket.getTicketTemplateStatus())) {
                pending.add(ticket);
            }
        }
        return pending;
    }

    public int getLaunchCountByTemplateMaster(TicketTemplateMaster ticketTemplateMaster) {
        return ticketTemplateLaunchDao.getLaunchCountByTemplateMaster(ticketTemplateMaster);
    }

    public List<TicketTemplateLaunch> getPendingOlderThan(Date date) {
        return ticketTemplateLaunchDao.getPendingOlderThan(date);
    }

    /**
     * An administrator may launch any template; another user the templates the permission
     * service gives him.
     */
    public boolean userHasLaunchPermission(User user, TicketTemplateMaster master) {
        if (user == null || master == null) {
            return false;
        }
        if (user.isAdmin()) {
            return true;
        }
        Set<TicketTemplateMaster> masters = permissionService.getMasterTemplatesForUser(user);
        if (masters == null) {
            return false;
        }
        for (TicketTemplateMaster allowed : masters) {
            if (allowed.getId() != null && allowed.getId().equals(master.getId())) {
                return true;
            }
        }
        return false;
    }

    public List<TicketTemplateLaunch> getByTemplateMaster(TicketTemplateMaster templateMaster) {
        return ticketTemplateLaunchDao.getByTemplateMaster(templateMaster);
    }

    public void setTicketTemplateLaunchDao(TicketTemplateLaunchDao ticketTemplateLaunchDao) {
        this.ticketTemplateLaunchDao = ticketTemplateLaunchDao;
    }

    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }

    public void setPermissionService(PermissionService permissionService) {
        this.permissionService = permissionService;
    }
}
