/*
 * Serves self service portals through SelfServicePortalDao, forwarding save, lookup, count and
 * duplicate-name calls, and builds two grouped views of every portal. Both grouping methods load
 * the full portal list, put each portal into a bucket map keyed by the id of its heading or of its
 * group, and then sort each bucket's items by title. A failed delete is logged and returned as
 * false; unlike the heading service, it does not mark the transaction rollback-only.
 */
package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.SelfServicePortalDao;
import net.belsavia.ehelpdesk.domain.SelfServicePortal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SelfServicePortalServiceImpl implements SelfServicePortalService {

    private SelfServicePortalDao selfServicePortalDao;
    private Log log = LogFactory.getLog(getClass());

    public void saveSelfServicePortal(SelfServicePortal selfServicePortal) {
        selfServicePortalDao.saveSelfServicePortal(selfServicePortal);
    }

    public boolean deleteSelfServicePortal(SelfServicePortal selfServicePortal) {
        try {
            selfServicePortalDao.deleteSelfServicePortal(selfServicePortal);
            // The flush makes a database failure throw here, inside the try, so it is reported as
            // false.
            selfServicePortalDao.flush();
            return true;
        } catch (Exception e) {
            log.info("Unable to delete self service portal");
        }

        return false;
    }

    public SelfServicePortal getById(int id) {
        return selfServicePortalDao.getById(id);
    }

	public boolean hasDuplicateSSPName(SelfServicePortal selfServicePortal) {
		return selfServicePortalDao.hasDuplicateSSPName(selfServicePortal);
	}
	
	public SelfServicePortal getByName(String name) {
		return selfServicePortalDao.getByName(name);
	}
    public List<SelfServicePortal> getSelfServicePortals() {
        return selfServicePortalDao.getSelfServicePortals();
    }

    /**
     * Each returned map holds the heading object under "heading" and a title-sorted list under
     * "items"; the maps themselves come out in HashMap order, so their sequence is not defined.
     * Example: A (heading 1, "Zeta"), B (heading 2, "Alpha"), C (heading 1, "Beta") give two maps,
     * heading 1 with [C, A] and heading 2 with [B].
     */
    public List<HashMap<String, Object>> getSelfServicePortalsByHeading() {

        List<SelfServicePortal> ssps = selfServicePortalDao.getSelfServicePortals();
        Map<Integer, HashMap<String, Object>> itemsMap = new HashMap<Integer, HashMap<String, Object>>();
        for (SelfServicePortal ssp : ssps) {
            // A portal whose heading is null throws NullPointerException here, because the heading
            // id is the bucket key.
            if (!itemsMap.containsKey(ssp.getSelfServicePortalHeading().getId())) {
                HashMap<String, Object> heading = new HashMap<String, Object>();
                heading.put("heading", ssp.getSelfServicePortalHeading());
                heading.put("items", new ArrayList<SelfServicePortal>());
                itemsMap.put(ssp.getSelfServicePortalHeading().getId(), heading);
            }
            // The bucket is fetched again so this line works whether it was just created or
            // already existed.
            HashMap<String, Object> heading = itemsMap.get(ssp.getSelfServicePortalHeading().getId());

            //noinspection unchecked
            ((List) heading.get("items")).add(ssp);
        }

        // Sorting uses String.compareTo, which is case-sensitive, so "apple" sorts after "Zeta",
        // and a null title throws.
        List<HashMap<String, Object>> headings = new ArrayList<HashMap<String, Object>>(itemsMap.values());
        for (Map<String, Object> heading : headings) {
            //noinspection unchecked
            ((List) heading.get("items")).sort((o1, o2) ->
            		((SelfServicePortal)o1).getTitle().compareTo(((SelfServicePortal)o2).getTitle()));
        }

        return headings;
    }

    /**
     * Same bucketing as the heading view, keyed by the portal's group id; the Group object goes
     * under the same "heading" key, so callers can read either view with the same keys.
     */
    public List<HashMap<String, Object>> getSelfServicePortalsByGroup() {

        List<SelfServicePortal> ssps = selfServicePortalDao.getSelfServicePortals();
        Map<Integer, HashMap<String, Object>> itemsMap = new HashMap<Integer, HashMap<String, Object>>();
        for (SelfServicePortal ssp : ssps) {
            if (!itemsMap.containsKey(ssp.getGroup().getId())) {
                HashMap<String, Object> heading = new HashMap<String, Object>();
                heading.put("heading", ssp.getGroup());
                heading.put("items", new ArrayList<SelfServicePortal>());
                itemsMap.put(ssp.getGroup().getId(), heading);
            }
            HashMap<String, Object> heading = itemsMap.get(ssp.getGroup().getId());

            //noinspection unchecked
           ((List) heading.get("items")).add(ssp);
        }

        List<HashMap<String, Object>> headings = new ArrayList<HashMap<String, Object>>(itemsMap.values());
        for (Map<String, Object> heading : headings) {
            //noinspection unchecked
            ((List) heading.get("items")).sort((o1, o2) -> 
            		((SelfServicePortal)o1).getTitle().compareTo(((SelfServicePortal)o2).getTitle()));
        }
        
        return headings;
    }

    public void setSelfServicePortalDao(SelfServicePortalDao selfServicePortalDao) {
        this.selfServicePortalDao = selfServicePortalDao;
    }

    public List<SelfServicePortal> getAll() {
        return selfServicePortalDao.getAll();
    }

	public Integer getSSPCount() {
		return selfServicePortalDao.getSSPCount();
	}

}
