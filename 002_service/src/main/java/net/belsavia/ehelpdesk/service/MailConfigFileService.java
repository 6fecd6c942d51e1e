/*
 * Declares id lookup, save and delete for MailConfigFile records.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.MailConfigFile;

public interface MailConfigFileService {
    MailConfigFile getById(Integer id);

    void save(MailConfigFile mailConfigFile);

    void delete(MailConfigFile mailConfigFile);
}
