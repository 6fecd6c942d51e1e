/*
 * Declares an empty class with no fields or methods.
 */
package net.belsavia.ehelpdesk.domain;

public class Survey {
}
