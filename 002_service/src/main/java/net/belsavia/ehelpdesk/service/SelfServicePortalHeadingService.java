/*
 * Declares two list queries, an id lookup, save, delete and a duplicate check for
 * SelfServicePortalHeading entities; delete and the duplicate check return a boolean outcome.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SelfServicePortalHeading;

public interface SelfServicePortalHeadingService {

    public List<SelfServicePortalHeading> getSelfServicePortalHeadings();

    public void saveSelfServicePortalHeading(SelfServicePortalHeading selfServicePortalHeading);

    public boolean deleteSelfServicePortalHeading(SelfServicePortalHeading selfServicePortalHeading);

    /**
     * The id is a primitive int, so unlike the Integer-keyed lookups in the other services this
     * one cannot receive null.
     */
    public SelfServicePortalHeading getById(int id);

    public List<SelfServicePortalHeading> getAll();

    public boolean hasDuplicateSSPHeadingTitle(SelfServicePortalHeading selfServicePortalHeading);
}
