/*
 * Declares listing, id lookup, save and delete of SAMLProfile entities, plus a duplicate check and
 * flush; delete and the duplicate check report their outcome as a boolean, while save returns
 * nothing.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SAMLProfile;

public interface SAMLProfileService {

    public List<SAMLProfile> getAllSAMLProfiles();

    public SAMLProfile getSAMLProfileById(Integer id);

    public List<SAMLProfile> getActiveSAMLProfiles();

    public void saveSAMLProfile(SAMLProfile samlProfile);

    public boolean deleteSAMLProfile(SAMLProfile samlProfile);

    public boolean hasDuplicateSAMLProfileName(SAMLProfile samlProfile);

    public void flush();
}
