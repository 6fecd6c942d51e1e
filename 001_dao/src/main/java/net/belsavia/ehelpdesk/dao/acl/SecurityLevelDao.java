/*
 * Declares lookup by name or id, listing and saving of security levels, with no delete operation.
 */
package net.belsavia.ehelpdesk.dao.acl;

import java.util.List;

import net.belsavia.ehelpdesk.domain.acl.SecurityLevel;

public interface SecurityLevelDao {
    public SecurityLevel findByName(String name);
    public void save(SecurityLevel securityLevel);
    public List<SecurityLevel> findAll();
    public SecurityLevel findById(Integer id);
}
