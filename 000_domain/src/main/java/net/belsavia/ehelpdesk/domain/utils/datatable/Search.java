/*
 * Holds a search string and a flag saying whether it is a regular expression; the value starts
 * null and the flag starts false.
 */
package net.belsavia.ehelpdesk.domain.utils.datatable;

public class Search {

    private String value;

    private boolean regex;

    public Search() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRegex() {
        return regex;
    }

    public void setRegex(boolean regex) {
        this.regex = regex;
    }
}
