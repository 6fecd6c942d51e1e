/*
 * Declares lookup by Integer id, delete and save for MailConfigFile entities.
 */
package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.MailConfigFile;

public interface MailConfigFileDao {
    public MailConfigFile getById(Integer mailConfigFileId);

	public void delete(MailConfigFile mailConfigFile);

	public void save(MailConfigFile mailConfigFile);
}
