/*
 * Orders TicketAudit records by ascending date stamp, so sorting with it puts the earliest audit
 * first.
 */
package net.belsavia.ehelpdesk.web.utils;

import java.util.Comparator;

import net.belsavia.ehelpdesk.domain.TicketAudit;

public class CustomDateComparator implements Comparator<TicketAudit>{

	public int compare(TicketAudit o1, TicketAudit o2) {
        return o1.getDateStamp().compareTo(o2.getDateStamp());
	}

}
