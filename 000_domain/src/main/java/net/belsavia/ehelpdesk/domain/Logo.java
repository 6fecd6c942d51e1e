/*
 * Holds a logo's type and URL as two plain strings in a bean with no persistence mapping.
 */
package net.belsavia.ehelpdesk.domain;

public class Logo {

    private String logoType;

    private String logoUrl;

    public Logo() {
    }

    public String getLogoType() {
        return logoType;
    }

    public void setLogoType(String logoType) {
        this.logoType = logoType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
