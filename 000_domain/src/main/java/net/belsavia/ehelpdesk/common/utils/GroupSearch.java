/*
 * Search criterion for groups: a single name, null until set and stored unchecked.
 */
package net.belsavia.ehelpdesk.common.utils;

public class GroupSearch {

    private String name;

    public GroupSearch() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
