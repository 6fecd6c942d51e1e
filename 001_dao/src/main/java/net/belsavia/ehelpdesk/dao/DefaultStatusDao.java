/*
 * Declares one operation, which saves a DefaultStatus entity.
 */
package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.DefaultStatus;

public interface DefaultStatusDao {

	public void saveDefaultStatus(DefaultStatus defaultStatus);
}
