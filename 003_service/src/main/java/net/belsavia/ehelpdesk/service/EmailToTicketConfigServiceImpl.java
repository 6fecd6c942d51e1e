/*
 * Service over EmailToTicketConfigDao whose methods mostly pass straight through to the DAO.
 * delete does more: before it deletes the configuration, it asks MailConfigFileService to remove
 * the MailConfigFile records whose ids the configuration holds as private key and certificate.
 * Both fields are injected through the setters at the end.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.EmailToTicketConfigDao;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.MailConfigFile;
import net.belsavia.ehelpdesk.domain.User;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailToTicketConfigServiceImpl implements EmailToTicketConfigService {

    private static final Log log = LogFactory.getLog(EmailToTicketConfigServiceImpl.class);

    private EmailToTicketConfigDao emailToTicketConfigDao;
    private MailConfigFileService mailConfigFileService;

    public List<EmailToTicketConfig> getAll() {
        return emailToTicketConfigDao.getAll();
    }

    public List<EmailToTicketConfig> getAllEnabled() {
        return emailToTicketConfigDao.getAllEnabled();
    }

    public EmailToTicketConfig getById(Integer id) {
        return emailToTicketConfigDao.getById(id);
    }

    public EmailToTicketConfig getByGroup(Group group) {
        return emailToTicketConfigDao.getByGroup(group);
    }

    public void save(EmailToTicketConfig emailToTicketConfig) {
        emailToTicketConfigDao.save(emailToTicketConfig);
    }

    /**
     * Deletes the configuration together with the private key and certificate files uploaded for
     * it.
     */
    public void delete(EmailToTicketConfig emailToTicketConfig, User user) {
        // The deletion is logged with the configuration's id and reply address; a null user is
        // logged as "system".
        log.info("email to ticket config " + emailToTicketConfig.getId() + " (" + emailToTicketConfig.getReplyEmailAddress()
                + ") deleted by " + (user == null ? "system" : user.getLoginId()));
        // The uploaded files are removed before the configuration row. If a file lookup throws,
        // the configuration itself stays in place.
        deleteMailConfigFile(emailToTicketConfig.getPrivateKeyId());
        deleteMailConfigFile(emailToTicketConfig.getMsCertificateId());
        emailToTicketConfigDao.delete(emailToTicketConfig);
    }

    private void deleteMailConfigFile(String fileId) {
        // A blank id means no file was uploaded for this slot.
        if (StringUtils.isBlank(fileId)) {
            return;
        }
        // File ids are stored as text. Non-numeric text makes Integer.valueOf throw
        // NumberFormatException, which ends delete before the DAO is called.
        MailConfigFile mailConfigFile = mailConfigFileService.getById(Integer.valueOf(fileId.trim()));
        // An id whose file record no longer exists is skipped silently.
        if (mailConfigFile != null) {
            mailConfigFileService.delete(mailConfigFile);
        }
    }

    public int getEmailToTicketConfigCountByPriorityId(Integer priorityId) {
        return emailToTicketConfigDao.getEmailToTicketConfigCountByPriorityId(priorityId);
    }

    public int getCountByGroup(Group group) {
        return emailToTicketConfigDao.getCountByGroup(group);
    }

    public void setEmailToTicketConfigDao(EmailToTicketConfigDao emailToTicketConfigDao) {
        this.emailToTicketConfigDao = emailToTicketConfigDao;
    }

    public void setMailConfigFileService(MailConfigFileService mailConfigFileService) {
        this.mailConfigFileService = mailConfigFileService;
    }
}
