/*
 * Passes get, save and delete of MailConfigFile records straight to a MailConfigFileDao injected
 * through its setter.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.dao.MailConfigFileDao;
import net.belsavia.ehelpdesk.domain.MailConfigFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailConfigFileServiceImpl implements MailConfigFileService{

    private Log log = LogFactory.getLog(getClass());
    /**
     * Set through setMailConfigFileDao; every method dereferences it, so it must be injected
     * before use.
     */
    private MailConfigFileDao mailConfigFileDao;

    public MailConfigFileServiceImpl() {
    }

    @Override
    public MailConfigFile getById(Integer id) {
        return mailConfigFileDao.getById(id);
    }

    public void save(MailConfigFile mailConfigFile) {
        mailConfigFileDao.save(mailConfigFile);
    }

    public void delete(MailConfigFile mailConfigFile) {
        mailConfigFileDao.delete(mailConfigFile);
    }

    public void setMailConfigFileDao(MailConfigFileDao mailConfigFileDao) {
        this.mailConfigFileDao = mailConfigFileDao;
    }
}
