/*
 * Sort direction; the constants are lower-case, so valueOf matches only "asc" and "desc".
 */
package net.belsavia.ehelpdesk.domain.utils.datatable;

public enum Direction {
    asc,
    desc
}
