/*
 * Empty class with no fields, methods or persistence mapping.
 */
package net.belsavia.ehelpdesk.domain.filter;

public class AssignmentFilter {
}
