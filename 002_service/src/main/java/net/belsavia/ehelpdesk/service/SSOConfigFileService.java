/*
 * Declares id lookup by a boxed Integer, save and delete for SSOConfigFile entities.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.SSOConfigFile;

public interface SSOConfigFileService {
    public SSOConfigFile getById(Integer configFileId);

    public void save(SSOConfigFile ssoConfigFile);

    public void delete(SSOConfigFile ssoConfigFile);
}
