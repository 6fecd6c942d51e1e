/*
 * Switches named Hibernate session filters on and off; the common method enables all three with
 * their parameters, and each change lasts for that session until disabled.
 */
package net.belsavia.ehelpdesk.dao.util;

import org.hibernate.Session;

public class HibernateSessionFilterUtils {
    public static void enableCommonSesssionFilters(Session session){
        enableDeletedTicketsFilter(session);
        enableTtPendingTicketsFilter(session);
        enableDeleteObjectFilter(session);
    }

    public static void enableDeletedTicketsFilter(Session session) {
        // The parameter is set on the enabled filter; the filter name must be defined in the
        // mappings or Hibernate rejects it.
        session.enableFilter("deletedTickets").setParameter("deletedId", Integer.valueOf("-1"));
    }

    public static void disableDeletedTicketFilter(Session session){
        // Disabling drops the filter with its parameter, so re-enabling must set the parameter
        // again.
        session.disableFilter("deletedTickets");
    }

    public static void enableTtPendingTicketsFilter(Session session){
        session.enableFilter("ttPendingTickets").setParameter("ttPendingId", Integer.valueOf("-1"));
    }

    public static void disableTtPendingTicketsFilter(Session session){
        session.disableFilter("ttPendingTickets");
    }
    
    public static void enableDeleteObjectFilter(Session session){
    	session.enableFilter("deletedObject").setParameter("isActive", Boolean.TRUE);
    }
    
    public static void disableDeleteObjectFilter(Session session){
    	session.disableFilter("deletedObject");
    }
}
