/*
 * Declares a lookup that maps an object UID string to its binary zuid.
 */
package net.belsavia.ehelpdesk.dao.zen;

public interface ReferenceDao {

    public byte[] getZuidForObjectUid(String objectUid);
}
