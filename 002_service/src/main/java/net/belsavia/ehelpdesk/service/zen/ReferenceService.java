/*
 * Declares a lookup that maps a reference string to a byte-array zuid.
 */
package net.belsavia.ehelpdesk.service.zen;

public interface ReferenceService {

    byte[] getZuidForObjectUid(String reference);
}
