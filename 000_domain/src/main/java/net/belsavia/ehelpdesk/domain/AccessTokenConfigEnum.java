/*
 * The two ways a token credential can be configured: by secret or by certificate.
 */
package net.belsavia.ehelpdesk.domain;

public enum AccessTokenConfigEnum {
    SECRET,
    CERTIFICATE
}
