/*
 * Manages ticket statuses through the status DAO and adds two rules. A saved status always gets an
 * slaPaused value. The initial, ticket-pool and closed statuses are never deleted. init applies
 * the first rule to older statuses by saving each one that lacks the value.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.StatusDao;
import net.belsavia.ehelpdesk.domain.Status;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatusServiceImpl implements StatusService {

    private static final Log log = LogFactory.getLog(StatusServiceImpl.class);

    private StatusDao statusDao;

    public List<Status> getStatus() {
        return statusDao.getStatus();
    }

    public Status getStatusById(Integer id) {
        return statusDao.getStatusById(id);
    }

    public Status getStatusByName(String name) {
        return statusDao.getStatusByName(name);
    }

    public void saveStatus(Status status) {
        // A null slaPaused becomes false; an explicit true or false is kept.
        if (status.getSlaPaused() == null) {
            status.setSlaPaused(Boolean.FALSE);
        }
        statusDao.saveStatus(status);
    }

    public void deleteStatus(Status status) {
        // A reserved status is skipped with only a warning, so callers get no error and must not
        // assume it was removed.
        if (isReserved(status)) {
            log.warn("status " + status.getId() + " is reserved and is not deleted");
            return;
        }
        statusDao.deleteStatus(status);
    }

    public Status getInitialStatus() {
        return statusDao.getInitialStatus();
    }

    public Status getTicketPoolStatus() {
        return statusDao.getTicketPoolStatus();
    }

    public Status getClosedStatus() {
        return statusDao.getClosedStatus();
    }

    public List<Status> getAllStatuses() {
        return statusDao.getAllStatuses();
    }

    public List<Status> getCustomStatus() {
        return statusDao.getCustomStatus();
    }

    public List<Status> getNonClosedStatus() {
        return statusDao.getNonClosedStatus();
    }

    public int getUsageCount(Status status) {
        return statusDao.getUsageCount(status);
    }

    public void flush() {
        statusDao.flush();
    }

    public void init() {
        // Only statuses without slaPaused are saved again, and saveStatus fills in false.
        for (Status status : getAllStatuses()) {
            if (status.getSlaPaused() == null) {
                log.info("setting slaPaused=false on status " + status.getName());
                saveStatus(status);
            }
        }
    }

    /**
     * Compares by id against each special status the DAO returns. A special status the DAO does
     * not find (null) is skipped, and a status without an id matches none. For example, if the
     * closed status has id 3, any status object with id 3 is reserved.
     */
    private boolean isReserved(Status status) {
        for (Status reserved : new Status[]{getInitialStatus(), getTicketPoolStatus(), getClosedStatus()}) {
            if (reserved != null && reserved.getId().equals(status.getId())) {
                return true;
            }
        }
        return false;
    }

    public void setStatusDao(StatusDao statusDao) {
        this.statusDao = statusDao;
    }
}
