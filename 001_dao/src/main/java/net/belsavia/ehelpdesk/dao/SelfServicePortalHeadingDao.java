/*
 * Declares persistence for SelfServicePortalHeading entities: two list queries, lookup by int id,
 * save, delete, flush and a duplicate-title check.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SelfServicePortalHeading;

public interface SelfServicePortalHeadingDao {
	public List<SelfServicePortalHeading> getSelfServicePortalHeadings();
	
	public void saveSelfServicePortalHeading(SelfServicePortalHeading selfServicePortalHeading);
	
	public void deleteSelfServicePortalHeading(SelfServicePortalHeading selfServicePortalHeading);
	
	public void flush();

    public SelfServicePortalHeading getById(int sspID);

    public List<SelfServicePortalHeading> getAll();

    /**
     * Checks by title and returns a boolean, so a heading can be tested before it is saved.
     */
    public boolean hasDuplicateSSPHeadingTitle(SelfServicePortalHeading ssph);
}
