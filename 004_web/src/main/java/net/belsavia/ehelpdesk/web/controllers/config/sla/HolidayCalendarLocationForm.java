/*
 * Carries the region choice posted from the add-standard-holidays form: a required country code
 * and up to two optional region codes below it.
 */
package net.belsavia.ehelpdesk.web.controllers.config.sla;

import org.hibernate.validator.constraints.NotBlank;

public class HolidayCalendarLocationForm {

    @NotBlank
    private String countryCode;
    private String code1;
    private String code2;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCode1() {
        return code1;
    }

    public String getCode2() {
        return code2;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }
}
