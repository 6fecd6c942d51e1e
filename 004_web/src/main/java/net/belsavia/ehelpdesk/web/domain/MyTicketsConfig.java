/*
 * Wraps a list of MyTicketTab entries so they bind as one object.
 */
package net.belsavia.ehelpdesk.web.domain;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.domain.MyTicketTab;

public class MyTicketsConfig {

    /**
     * Starts as an empty list, so getMyTicketTabs returns null only after a caller sets null.
     */
    private List<MyTicketTab> myTicketTabs = new ArrayList<MyTicketTab>();

    public List<MyTicketTab> getMyTicketTabs() {
        return myTicketTabs;
    }

    public void setMyTicketTabs(List<MyTicketTab> myTicketTabs) {
        this.myTicketTabs = myTicketTabs;
    }
}
