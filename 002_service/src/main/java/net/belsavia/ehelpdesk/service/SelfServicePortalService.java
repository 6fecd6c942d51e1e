/*
 * Declares queries and persistence for SelfServicePortal entities: typed lists, lookups by int id
 * and by name, a boxed Integer count, and two views returned as lists of HashMap rows.
 */
package net.belsavia.ehelpdesk.service;

import java.util.HashMap;
import java.util.List;

import net.belsavia.ehelpdesk.domain.SelfServicePortal;

public interface SelfServicePortalService {

    public List<SelfServicePortal> getSelfServicePortals();

    /**
     * Each row is an untyped HashMap<String, Object>, so callers must know the keys and cast each
     * value themselves.
     */
    public List<HashMap<String, Object>> getSelfServicePortalsByHeading();

    public List<HashMap<String, Object>> getSelfServicePortalsByGroup();

    public void saveSelfServicePortal(SelfServicePortal selfServicePortal);

    public boolean deleteSelfServicePortal(SelfServicePortal selfServicePortal);

    public SelfServicePortal getById(int id);

    public boolean hasDuplicateSSPName(SelfServicePortal selfServicePortal);

    public SelfServicePortal getByName(String name);

    public List<SelfServicePortal> getAll();

    public Integer getSSPCount();
}
