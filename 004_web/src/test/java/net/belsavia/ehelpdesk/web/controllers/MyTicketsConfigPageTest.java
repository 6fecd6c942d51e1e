/*
 * Drives the my-tickets configuration page as a plain user. A GET yields the form model, a POST
 * sends a changed tab list back, and MyTicketTabService then shows what was stored. The POST binds
 * indexed fields such as myTicketTabs[0].name onto the MyTicketsConfig the GET produced, so each
 * index refers to a tab's position in that model's list. The same session holding the user is sent
 * with all three requests. flushAndClear is called between the POST and the service reads.
 */
package net.belsavia.ehelpdesk.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.util.List;

import net.belsavia.ehelpdesk.domain.MyTicketTab;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.MyTicketTabService;
import net.belsavia.ehelpdesk.web.api.controllers.AbstractTicketApiTest;
import net.belsavia.ehelpdesk.web.domain.MyTicketsConfig;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

public class MyTicketsConfigPageTest extends AbstractTicketApiTest {

    @Autowired
    private MyTicketTabService myTicketTabService;

    @Test
    public void userReordersRenamesAndHidesHisTabs() throws Exception {
        // The GET below is expected to give this user four tabs, and the later index-based params
        // rely on that order.
        User user = newPlainUser();
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("User", user);
        MockMvc page = behindLicence(MyTicketsConfigController.class);

        // The form object is taken from the model under myTicketsConfig; the other three
        // attributes are only checked for presence.
        MyTicketsConfig config = (MyTicketsConfig) page.perform(get("/mytickets-config.glml").session(session))
                .andExpect(forwardedUrl("/WEB-INF/jsp/mytickets-config.jsp"))
                .andExpect(model().attributeExists("myFilters", "pubFilters", "maxOrder"))
                .andReturn().getModelAndView().getModel().get("myTicketsConfig");
        List<MyTicketTab> tabs = config.getMyTicketTabs();
        assertEquals(4, tabs.size());
        // The second tab's filter id is posted as the first tab's filter, so the stored first tab
        // is expected to point at that id afterwards.
        TicketFilter secondFilter = tabs.get(1).getTicketFilter();

        // Only the fields sent as params are changed. Tab 0 gets a new name, order 2 and the
        // second tab's filter; tab 1 gets order 1 and is switched off. submitType apply is
        // expected to redirect back to the same relative page.
        page.perform(post("/mytickets-config.glml").session(session)
                .param("myTicketTabs[0].name", "Mine first").param("myTicketTabs[0].order", "2")
                .param("myTicketTabs[0].ticketFilter", secondFilter.getId().toString())
                .param("myTicketTabs[1].order", "1").param("myTicketTabs[1].active", "false")
                .param("submitType", "apply"))
                .andExpect(redirectedUrl("mytickets-config.glml"));
        flushAndClear();

        // The stored list is read so the count can show that the POST changed tabs in place
        // without adding or dropping any.
        List<MyTicketTab> stored = myTicketTabService.getByUser(user);
        MyTicketTab renamed = myTicketTabService.getById(tabs.get(0).getId());
        assertEquals("Mine first", renamed.getName());
        assertEquals(Integer.valueOf(2), renamed.getOrder());
        assertEquals(secondFilter.getId(), renamed.getTicketFilter().getId());
        assertFalse(myTicketTabService.getById(tabs.get(1).getId()).isActive());
        // Still four tabs after the update: renaming, reordering and deactivating keep every row.
        assertEquals(4, stored.size());

        // A name made of a single blank is expected to fail validation, so the page is rendered
        // again with a field error on myTicketTabs[0].name instead of a redirect.
        page.perform(post("/mytickets-config.glml").session(session).param("myTicketTabs[0].name", " "))
                .andExpect(forwardedUrl("/WEB-INF/jsp/mytickets-config.jsp"))
                .andExpect(model().attributeHasFieldErrors("myTicketsConfig", "myTicketTabs[0].name"));
    }
}
