/*
 * Two approval states, APPROVED and PENDING; no other value exists.
 */
package net.belsavia.ehelpdesk.domain.utils;

public enum Approval {
    APPROVED,
    PENDING
}
