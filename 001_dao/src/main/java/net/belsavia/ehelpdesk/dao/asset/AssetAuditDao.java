/*
 * Declares a single untyped save-or-update operation for asset audit records.
 */
package net.belsavia.ehelpdesk.dao.asset;

public interface AssetAuditDao {

    public void saveOrUpdate(Object o);

}
