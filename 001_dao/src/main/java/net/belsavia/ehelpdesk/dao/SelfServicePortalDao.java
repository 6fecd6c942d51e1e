/*
 * Declares persistence for SelfServicePortal entities, with lookup by int id or by name, a
 * duplicate-name check, a count and flush.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SelfServicePortal;

public interface SelfServicePortalDao {
	public List<SelfServicePortal> getSelfServicePortals();
	
	public void saveSelfServicePortal(SelfServicePortal selfServicePortal);
	
	public void deleteSelfServicePortal(SelfServicePortal selfServicePortal);
	
	public void flush();

    public SelfServicePortal getById(int selfServicePortalID);

    public boolean hasDuplicateSSPName(SelfServicePortal ssp);

    public SelfServicePortal getByName(String name);

    /**
     * Declared alongside getSelfServicePortals; both return a full List.
     */
    public List<SelfServicePortal> getAll();

    /**
     * Returns the count as a boxed Integer, not an int.
     */
    public Integer getSSPCount();
}
