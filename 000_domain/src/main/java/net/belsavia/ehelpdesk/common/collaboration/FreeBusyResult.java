/*
 * Returns busy calendar entries grouped under a String key, one list per key, plus the inherited
 * code and message; the map starts empty and unordered.
 */
package net.belsavia.ehelpdesk.common.collaboration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeBusyResult extends Result {

    private Map<String, List<CalendarItem>> busyItems = new HashMap<String, List<CalendarItem>>();

    public FreeBusyResult() {
    }

    public Map<String, List<CalendarItem>> getBusyItems() {
        return busyItems;
    }

    public void setBusyItems(Map<String, List<CalendarItem>> busyItems) {
        this.busyItems = busyItems;
    }
}
