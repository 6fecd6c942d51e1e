/*
 * Declares loading of security levels: an init step, listing all levels, and lookup by id.
 */
package net.belsavia.ehelpdesk.service.acl;

import java.util.List;

import net.belsavia.ehelpdesk.domain.acl.SecurityLevel;

public interface SecurityLevelService {

    void init();

    List<SecurityLevel> findAll();

    SecurityLevel findById(Integer id);
}
