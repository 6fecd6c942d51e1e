/*
 * Passes get, save and delete of SSOConfigFile records straight to an SSOConfigFileDao injected
 * through its setter.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.dao.SSOConfigFileDao;
import net.belsavia.ehelpdesk.domain.SSOConfigFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSOConfigFileServiceImpl implements SSOConfigFileService {

    private Log log = LogFactory.getLog(getClass());
    /**
     * Set through setSsoConfigFileDao; each method dereferences it, so it must be injected before
     * the first call.
     */
    private SSOConfigFileDao ssoConfigFileDao;

    public SSOConfigFile getById(Integer id) {
        return ssoConfigFileDao.getById(id);
    }

    public void save(SSOConfigFile ssoConfigFile) {
        ssoConfigFileDao.save(ssoConfigFile);
    }

    public void delete(SSOConfigFile ssoConfigFile) {
        ssoConfigFileDao.delete(ssoConfigFile);
    }

    public void setSsoConfigFileDao(SSOConfigFileDao ssoConfigFileDao) {
        this.ssoConfigFileDao = ssoConfigFileDao;
    }
}
