/*
 * Manages SAMLProfile records through an injected SAMLProfileDao. Reads, saves and the
 * duplicate-name check are passed straight through. Delete falls back to deactivating a profile
 * that cannot be removed because of integrity constraints.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.SAMLProfileDao;
import net.belsavia.ehelpdesk.domain.SAMLProfile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataIntegrityViolationException;

public class SAMLProfileServiceImpl implements SAMLProfileService {

    private Log log = LogFactory.getLog(getClass());
    private SAMLProfileDao samlProfileDao;

    public List<SAMLProfile> getAllSAMLProfiles() {
        return samlProfileDao.getAllSAMLProfiles();
    }

    public SAMLProfile getSAMLProfileById(Integer id) {
        return samlProfileDao.getSAMLProfileById(id);
    }

    @Override
    public List<SAMLProfile> getActiveSAMLProfiles() {
        return samlProfileDao.getActiveSAMLProfiles();
    }

    public void saveSAMLProfile(SAMLProfile samlProfile) {
        samlProfileDao.saveSAMLProfile(samlProfile);
    }

    /**
     * Returns true when the profile row is gone, and false when it was kept but marked inactive.
     */
    public boolean deleteSAMLProfile(SAMLProfile samlProfile) {
        try {
            samlProfileDao.deleteSAMLProfile(samlProfile);
            // Flushing makes the delete run now, so an integrity violation is thrown inside this
            // try rather than at a later commit.
            samlProfileDao.flush();
        } catch (DataIntegrityViolationException e) {
            log.info("Unable to delete saml profile, setting as inactive");
            // The profile is kept but marked inactive and saved, and the violation is not
            // rethrown.
            samlProfile.setActive(false);
            samlProfileDao.saveSAMLProfile(samlProfile);
            return false;
        }
        return true;
    }

    public boolean hasDuplicateSAMLProfileName(SAMLProfile samlProfile) {
        // The duplicate rule is defined entirely by the DAO.
        return samlProfileDao.hasDuplicateSAMLProfileName(samlProfile);
    }

    public void flush() {
        samlProfileDao.flush();
    }

    public void setSamlProfileDao(SAMLProfileDao samlProfileDao) {
        this.samlProfileDao = samlProfileDao;
    }
}
