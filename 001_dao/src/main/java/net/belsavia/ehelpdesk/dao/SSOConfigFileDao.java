/*
 * Declares lookup by Integer id, delete and save for SSOConfigFile entities.
 */
package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.SSOConfigFile;

public interface SSOConfigFileDao {
    public SSOConfigFile getById(Integer id);

    void delete(SSOConfigFile ssoConfigFile);

    void save(SSOConfigFile ssoConfigFile);
}
