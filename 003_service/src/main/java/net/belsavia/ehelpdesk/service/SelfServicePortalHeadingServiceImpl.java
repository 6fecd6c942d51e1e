/*
 * Wraps SelfServicePortalHeadingDao to save, look up, list and duplicate-check portal headings,
 * forwarding each call to the DAO injected through the setter, which must be set before any other
 * method runs. Deletion is the one method with its own logic: it flushes right after deleting,
 * turns any failure into a false return and marks the current Spring transaction rollback-only.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.SelfServicePortalHeadingDao;
import net.belsavia.ehelpdesk.domain.SelfServicePortalHeading;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

public class SelfServicePortalHeadingServiceImpl implements SelfServicePortalHeadingService {

    private SelfServicePortalHeadingDao selfServicePortalHeadingDao;
    private Log log = LogFactory.getLog(getClass());

    public void saveSelfServicePortalHeading(SelfServicePortalHeading selfServicePortalHeading) {
        selfServicePortalHeadingDao.saveSelfServicePortalHeading(selfServicePortalHeading);
    }

    public boolean deleteSelfServicePortalHeading(SelfServicePortalHeading selfServicePortalHeading) {
        try {
            selfServicePortalHeadingDao.deleteSelfServicePortalHeading(selfServicePortalHeading);
            // Flushing sends the pending delete to the database now, so a constraint failure
            // throws inside this try and becomes false instead of surfacing later at commit.
            selfServicePortalHeadingDao.flush();
            return true;
        } catch (Exception e) {
            log.info("Unable to delete self service portal heading");
            // This needs an active Spring-managed transaction; marking it rollback-only keeps the
            // failed delete from being committed while the caller still gets false.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }

        return false;
    }

    public SelfServicePortalHeading getById(int id) {
        return selfServicePortalHeadingDao.getById(id);
    }

    public List<SelfServicePortalHeading> getSelfServicePortalHeadings() {
        return selfServicePortalHeadingDao.getSelfServicePortalHeadings();
    }

    public void setSelfServicePortalHeadingDao(SelfServicePortalHeadingDao selfServicePortalHeadingDao) {
        this.selfServicePortalHeadingDao = selfServicePortalHeadingDao;
    }

    public List<SelfServicePortalHeading> getAll() {
        return selfServicePortalHeadingDao.getAll();
    }

	public boolean hasDuplicateSSPHeadingTitle(SelfServicePortalHeading selfServicePortalHeading) {
		return selfServicePortalHeadingDao.hasDuplicateSSPHeadingTitle(selfServicePortalHeading);
	}
}
