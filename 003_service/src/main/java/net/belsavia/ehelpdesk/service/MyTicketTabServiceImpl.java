/*
 * Manages each user's ticket tabs, which link a user to a ticket filter with a position and an
 * active flag. Tabs are stored through the tab DAO, and filters are read and created through
 * TicketFilterService. Out-of-the-box tabs use the four filter names defined in
 * TicketFilterServiceImpl: initializeTabs creates them for a user, and later they are only
 * switched off, never deleted. Their names are translated when read, using the messages bundle in
 * the current Spring locale. Both collaborators are set through the setters and must be in place
 * before any other method runs.
 */
package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import net.belsavia.ehelpdesk.dao.MyTicketTabDao;
import net.belsavia.ehelpdesk.domain.MyTicketTab;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class MyTicketTabServiceImpl implements MyTicketTabService {

    private static final Log log = LogFactory.getLog(MyTicketTabServiceImpl.class);

    /**
     * Same order as the tabs built by initializeTabs. Arrays.asList gives a fixed-size list, so
     * getOobTabNames hands out a copy instead.
     */
    private static final List<String> OOB_TAB_NAMES = Arrays.asList(TicketFilterServiceImpl.MY_TICKETS,
            TicketFilterServiceImpl.MY_REQUESTS, TicketFilterServiceImpl.ALL_OPEN_TICKETS,
            TicketFilterServiceImpl.CLOSED_TICKETS);

    /**
     * Keys are stored tab names and values are message keys; a tab whose name is not a key here is
     * never translated.
     */
    private static final Map<String, String> OOB_TAB_MESSAGE_KEYS = new HashMap<String, String>();

    static {
        OOB_TAB_MESSAGE_KEYS.put(TicketFilterServiceImpl.MY_TICKETS, "myTicketTab.myTickets");
        OOB_TAB_MESSAGE_KEYS.put(TicketFilterServiceImpl.MY_REQUESTS, "myTicketTab.myRequests");
        OOB_TAB_MESSAGE_KEYS.put(TicketFilterServiceImpl.ALL_OPEN_TICKETS, "myTicketTab.allOpenTickets");
        OOB_TAB_MESSAGE_KEYS.put(TicketFilterServiceImpl.CLOSED_TICKETS, "myTicketTab.closedTickets");
    }

    /**
     * Base name passed to ResourceBundle.getBundle, which resolves it on the classpath for each
     * locale.
     */
    private static final String MESSAGES_BUNDLE = "messages";

    private MyTicketTabDao myTicketTabDao;
    private TicketFilterService ticketFilterService;

    public MyTicketTab getById(Integer id) {
        return myTicketTabDao.getById(id);
    }

    public List<MyTicketTab> getByUser(User user) {
        return myTicketTabDao.getByUser(user);
    }

    public void save(MyTicketTab myTicketTab) {
        myTicketTabDao.save(myTicketTab);
    }

    /**
     * An out-of-the-box tab is only hidden, so that the user's tabs are not set up anew; any other
     * tab is deleted.
     */
    public void deleteOrDeactivate(MyTicketTab myTicketTab) {
        if (myTicketTab.isOOB()) {
            myTicketTab.setActive(false);
            myTicketTabDao.save(myTicketTab);
        } else if (myTicketTab.getId() != null) {
            myTicketTabDao.delete(myTicketTab);
        }
    }

    /**
     * Saves the tabs a user configured: the active ones are stored, the ones switched off and the
     * user's active tabs missing from the list are deactivated or deleted.
     */
    public void saveAll(List<MyTicketTab> myTicketTabs) {
        // Ids are read after each save, so a tab whose id is still null adds null, which matches
        // no stored tab.
        Set<Integer> keptIds = new HashSet<Integer>();
        User user = null;
        for (MyTicketTab myTicketTab : myTicketTabs) {
            // The first non-null user found is the only one checked below; stored tabs of any
            // other user in the same list are left alone.
            if (user == null) {
                user = myTicketTab.getUser();
            }
            if (myTicketTab.isActive()) {
                myTicketTabDao.save(myTicketTab);
                keptIds.add(myTicketTab.getId());
            } else {
                deleteOrDeactivate(myTicketTab);
            }
        }
        // An empty list, or one whose tabs all lack a user, returns here, so an empty save does
        // not switch off every stored tab.
        if (user == null) {
            return;
        }
        // Example: stored active tabs 1, 2 and 3, with 1 passed as active and 2 as inactive; 1 is
        // saved, 2 is handled in the loop above, and 3 is not in keptIds, so it is deactivated or
        // deleted here.
        for (MyTicketTab storedTab : myTicketTabDao.getByUser(user)) {
            if (storedTab.isActive() && !keptIds.contains(storedTab.getId())) {
                deleteOrDeactivate(storedTab);
            }
        }
    }

    /**
     * Creates and stores the out-of-the-box tabs of a user who has none: his own "My Tickets" and
     * "My Requests" filters (created when missing) followed by the shared filters created by
     * TicketFilterService.init.
     */
    public List<MyTicketTab> initializeTabs(User currentUser) {
        // The order of these adds sets the tab order. A missing shared filter shortens the list,
        // so the orders stay consecutive, for example 1, 2, 3.
        List<TicketFilter> filters = new ArrayList<TicketFilter>();
        filters.add(getOrCreateUserFilter(currentUser, TicketFilterServiceImpl.MY_TICKETS));
        filters.add(getOrCreateUserFilter(currentUser, TicketFilterServiceImpl.MY_REQUESTS));
        // Fetched once and scanned for both shared names.
        List<TicketFilter> publicFilters = ticketFilterService.getAllPublic();
        addSharedFilter(filters, publicFilters, TicketFilterServiceImpl.ALL_OPEN_TICKETS);
        addSharedFilter(filters, publicFilters, TicketFilterServiceImpl.CLOSED_TICKETS);

        List<MyTicketTab> tabs = new ArrayList<MyTicketTab>();
        int order = 1;
        for (TicketFilter filter : filters) {
            MyTicketTab tab = new MyTicketTab();
            tab.setName(filter.getName());
            tab.setOrder(order++);
            tab.setActive(true);
            // Marked OOB so that deleteOrDeactivate later only hides these tabs.
            tab.setOOB(true);
            tab.setUser(currentUser);
            tab.setTicketFilter(filter);
            myTicketTabDao.save(tab);
            tabs.add(tab);
        }
        return tabs;
    }

    private TicketFilter getOrCreateUserFilter(User user, String name) {
        // Reusing a filter with the same name means repeated calls create no duplicates; the first
        // match wins.
        for (TicketFilter filter : ticketFilterService.getByUser(user)) {
            if (name.equals(filter.getName())) {
                return filter;
            }
        }
        TicketFilter filter = TicketFilterServiceImpl.createOobFilter(name, user);
        // My Tickets matches tickets assigned to the user; any other name, here My Requests,
        // matches tickets where the user is the contact. Both exclude closed tickets.
        if (TicketFilterServiceImpl.MY_TICKETS.equals(name)) {
            filter.setAssignedToUserIds(new Integer[]{user.getId()});
            filter.setAssignedToUserIdsOps(new Integer[]{TicketFilterServiceImpl.OP_EQUALS});
        } else {
            filter.setContactIds(new Integer[]{user.getId()});
            filter.setContactIdsOps(new Integer[]{TicketFilterServiceImpl.OP_EQUALS});
        }
        filter.setStatusIds(new Integer[]{Status.CLOSED});
        filter.setStatusIdsOps(new Integer[]{TicketFilterServiceImpl.OP_NOT_EQUALS});
        // The filter is saved before any tab refers to it.
        ticketFilterService.save(filter);
        return filter;
    }

    private void addSharedFilter(List<TicketFilter> filters, List<TicketFilter> publicFilters, String name) {
        for (TicketFilter filter : publicFilters) {
            // Only filters without an owner count as shared; a public filter with the same name
            // that belongs to a user is skipped.
            if (filter.getUser() == null && name.equals(filter.getName())) {
                filters.add(filter);
                return;
            }
        }
        log.warn("shared ticket filter '" + name + "' not found, its tab is left out");
    }

    public List<MyTicketTab> getByTicketFilter(TicketFilter ticketFilter) {
        return myTicketTabDao.getByTicketFilter(ticketFilter);
    }

    public List<String> getOobTabNames() {
        return new ArrayList<String>(OOB_TAB_NAMES);
    }

    public List<MyTicketTab> getAllTabs() {
        return myTicketTabDao.getAllTabs();
    }

    /**
     * Returns the tabs with the names of the out-of-the-box ones taken from the messages bundle in
     * the current locale. Those are copies, so the stored tabs keep their names; a name without a
     * message stays as it is.
     */
    public List<MyTicketTab> translateTabNamesByLocale(List<MyTicketTab> myTicketTabs) {
        // LocaleContextHolder holds the locale bound to the current thread.
        ResourceBundle messages = getMessages(LocaleContextHolder.getLocale());
        List<MyTicketTab> translated = new ArrayList<MyTicketTab>();
        for (MyTicketTab tab : myTicketTabs) {
            String key = OOB_TAB_MESSAGE_KEYS.get(tab.getName());
            // The tab passes through unchanged when it is not OOB, when its name has no key, when
            // no bundle was found, or when the bundle lacks the key.
            if (!tab.isOOB() || key == null || messages == null || !messages.containsKey(key)) {
                translated.add(tab);
                continue;
            }
            // Every field is copied by hand, so a field added to MyTicketTab must also be copied
            // here, or translated tabs will lose it.
            MyTicketTab copy = new MyTicketTab();
            copy.setId(tab.getId());
            copy.setName(messages.getString(key));
            copy.setOrder(tab.getOrder());
            copy.setActive(tab.isActive());
            copy.setOOB(tab.isOOB());
            copy.setUser(tab.getUser());
            copy.setTicketFilter(tab.getTicketFilter());
            translated.add(copy);
        }
        return translated;
    }

    /**
     * Returns null instead of throwing, which translateTabNamesByLocale treats as nothing to
     * translate.
     */
    private ResourceBundle getMessages(Locale locale) {
        try {
            return ResourceBundle.getBundle(MESSAGES_BUNDLE, locale);
        } catch (MissingResourceException e) {
            log.debug("no messages bundle for " + locale);
            return null;
        }
    }

    public void setMyTicketTabDao(MyTicketTabDao myTicketTabDao) {
        this.myTicketTabDao = myTicketTabDao;
    }

    public void setTicketFilterService(TicketFilterService ticketFilterService) {
        this.ticketFilterService = ticketFilterService;
    }
}
