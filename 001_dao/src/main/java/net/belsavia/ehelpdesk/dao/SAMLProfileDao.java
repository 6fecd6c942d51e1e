/*
 * Declares persistence for SAMLProfile entities: lists of all or active profiles, lookup by
 * Integer id, save, delete, a boolean duplicate-name check and flush.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SAMLProfile;

public interface SAMLProfileDao {

    public List<SAMLProfile> getAllSAMLProfiles();

    public List<SAMLProfile> getActiveSAMLProfiles();

    public SAMLProfile getSAMLProfileById(Integer samlProfileId);

    public void saveSAMLProfile(SAMLProfile samlProfile);

    public void deleteSAMLProfile(SAMLProfile samlProfile);

    public boolean hasDuplicateSAMLProfileName(SAMLProfile samlProfile);

    public void flush();

}
