/*
 * Lists the three mail connection kinds: protocol-based, Microsoft and Gmail.
 */
package net.belsavia.ehelpdesk.domain;

public enum MailConnectionTypeEnum {
    PROTOCOL,
    MICROSOFT,
    GMAIL
}
