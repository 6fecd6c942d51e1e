/*
 * Exercises the self-service portal, portal heading and ticket resolution config controllers
 * through MockMvc with an admin session. Results are checked both in the returned model and in the
 * services' stored data. Names carry a nanoTime suffix so that each test's rows stand out among
 * shared data. The portal tests cover the licence blocking creation, the unique-name rule on
 * update, a heading that can't be deleted while a portal uses it, and the admin and user lists.
 * The other tests cover heading validation codes, and one indexed resolution list that renames,
 * adds and deletes at once.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.HashMap;
import java.util.List;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.SelfServicePortal;
import net.belsavia.ehelpdesk.domain.SelfServicePortalHeading;
import net.belsavia.ehelpdesk.domain.TicketResolution;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.SelfServicePortalHeadingService;
import net.belsavia.ehelpdesk.service.SelfServicePortalService;
import net.belsavia.ehelpdesk.service.TicketResolutionService;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;
import net.belsavia.ehelpdesk.web.forms.ResolutionForm;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

public class SelfServicePortalConfigTest extends AbstractConfigServletTest {

    @Autowired private SelfServicePortalService selfServicePortalService;
    @Autowired private SelfServicePortalHeadingService selfServicePortalHeadingService;
    @Autowired private TicketResolutionService ticketResolutionService;
    @Autowired private GroupService groupService;

    /**
     * JUnit builds a new instance for each test, so each test gets its own suffix.
     */
    private final String unique = String.valueOf(System.nanoTime());

    /**
     * Creates a heading through the controller, then finds it by title among all stored headings
     * to get the saved entity with its id. Throws AssertionError if no title matches.
     */
    private SelfServicePortalHeading heading(MockMvc mvc, String title) throws Exception {
        mvc.perform(post("/sspHeadings").param("title", title).session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/sspHeadings/form.jsp"));
        for (SelfServicePortalHeading heading : selfServicePortalHeadingService.getSelfServicePortalHeadings()) {
            if (title.equals(heading.getTitle())) {
                return heading;
            }
        }
        throw new AssertionError("heading " + title + " was not stored");
    }

    @Test
    public void portalCreationIsHeldByTheLicenceCount() throws Exception {
        Group group = new Group();
        group.setName("ssp group " + unique);
        groupService.saveGroup(group);

        // The create is expected to be held back by the licence count: the form comes back with
        // errors on selfServicePortal, and no portal of that name is stored.
        behindLicence(SelfServicePortalController.class)
                .perform(post("/ssp").param("name", "portal " + unique).param("title", "Help")
                        .param("group", group.getId().toString()).session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/ssp/form.jsp"))
                .andExpect(model().attributeHasErrors("selfServicePortal"));
        assertNull(selfServicePortalService.getByName("portal " + unique));
    }

    @Test
    public void portalsAreEditedListedAndDeleted() throws Exception {
        // Both controllers share one MockMvc, because the heading is made through its own
        // controller.
        MockMvc mvc = behindLicence(SelfServicePortalController.class, SSPHeadingController.class);
        Group group = new Group();
        group.setName("ssp group " + unique);
        groupService.saveGroup(group);
        SelfServicePortalHeading heading = heading(mvc, "Hardware " + unique);
        SelfServicePortal portal = new SelfServicePortal();
        portal.setName("portal " + unique);
        portal.setTitle("Printers");
        portal.setGroup(group);
        // Portals are saved directly through the service; only the update goes through the
        // controller.
        selfServicePortalService.saveSelfServicePortal(portal);
        SelfServicePortal other = new SelfServicePortal();
        other.setName("other " + unique);
        other.setTitle("Laptops");
        other.setGroup(group);
        selfServicePortalService.saveSelfServicePortal(other);

        mvc.perform(get("/ssp/new").session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/ssp/form.jsp"))
                .andExpect(model().attributeExists("selfServicePortal", "groups", "locations", "selfServicePortalHeadings", "homeContext"));
        MvcResult edit = mvc.perform(get("/ssp/" + portal.getId() + "/edit").session(adminSession())).andReturn();
        assertEquals("portal " + unique, ((SelfServicePortal) edit.getModelAndView().getModel().get("selfServicePortal")).getName());

        // _allowNonUsers and _createAccount are Spring's checkbox markers. A marker without a
        // matching value means unchecked, so createAccount is stored false while allowNonUsers is
        // stored true.
        mvc.perform(post("/ssp/" + portal.getId()).param("name", "portal " + unique).param("title", "Printers and copiers")
                        .param("group", group.getId().toString()).param("selfServicePortalHeading", heading.getId().toString())
                        .param("allowNonUsers", "true").param("_allowNonUsers", "on").param("_createAccount", "on")
                        .session(adminSession()))
                .andExpect(redirectedUrl("/config/ssp/" + portal.getId() + "/edit"));
        SelfServicePortal stored = selfServicePortalService.getById(portal.getId());
        assertEquals("Printers and copiers", stored.getTitle());
        assertEquals(heading.getId(), stored.getSelfServicePortalHeading().getId());
        assertEquals(group.getId(), stored.getGroup().getId());
        assertTrue(stored.getAllowNonUsers());
        assertFalse(stored.getCreateAccount());

        // Giving other the same name as portal fails with ssp.validate.notuniqueid and returns the
        // form.
        mvc.perform(post("/ssp/" + other.getId()).param("name", "portal " + unique).param("group", group.getId().toString())
                        .session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/ssp/form.jsp"))
                .andExpect(model().attributeHasFieldErrorCode("selfServicePortal", "name", "ssp.validate.notuniqueid"));

        MvcResult admin = mvc.perform(get("/ssp/admin").session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/ssp/admin.jsp")).andReturn();
        // The admin view is a flat list; it only has to include other.
        boolean adminListed = false;
        for (Object ssp : (List<?>) admin.getModelAndView().getModel().get("selfServicePortals")) {
            adminListed |= ("other " + unique).equals(((SelfServicePortal) ssp).getName());
        }
        assertTrue(adminListed);
        MvcResult user = mvc.perform(get("/ssp/user").session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/ssp/user.jsp")).andReturn();
        // The user view groups portals into sections, each a map with an items list; one non-empty
        // section is enough.
        boolean listed = false;
        for (Object section : (List<?>) user.getModelAndView().getModel().get("selfServicePortals")) {
            listed |= ((List<?>) ((HashMap<?, ?>) section).get("items")).size() > 0;
        }
        assertTrue(listed);

        // While portal still points at the heading, deleting it fails with 417; once both portals
        // are gone, the same request succeeds.
        mvc.perform(post("/sspHeadings/delete/" + heading.getId()).session(adminSession())).andExpect(status().isExpectationFailed());
        mvc.perform(post("/ssp/delete/" + portal.getId()).session(adminSession())).andExpect(status().isOk());
        mvc.perform(post("/ssp/delete/" + other.getId()).session(adminSession())).andExpect(status().isOk());
        assertNull(selfServicePortalService.getByName("portal " + unique));
        mvc.perform(post("/sspHeadings/delete/" + heading.getId()).session(adminSession())).andExpect(status().isOk());
    }

    @Test
    public void portalHeadingsAreCreatedValidatedAndUpdated() throws Exception {
        MockMvc mvc = behindLicence(SSPHeadingController.class);
        mvc.perform(get("/sspHeadings/new").session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/sspHeadings/form.jsp"))
                .andExpect(model().attributeExists("selfServicePortalHeading"));
        SelfServicePortalHeading heading = heading(mvc, "Software " + unique);

        mvc.perform(get("/sspHeadings").session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/sspHeadings/index.jsp"))
                .andExpect(model().attributeExists("selfServicePortalHeadings"));
        MvcResult edit = mvc.perform(get("/sspHeadings/" + heading.getId() + "/edit").session(adminSession())).andReturn();
        assertEquals("Software " + unique, ((SelfServicePortalHeading) edit.getModelAndView().getModel().get("selfServicePortalHeading")).getTitle());

        // Posting a title that already exists is rejected as not unique.
        mvc.perform(post("/sspHeadings").param("title", "Software " + unique).session(adminSession()))
                .andExpect(model().attributeHasFieldErrorCode("selfServicePortalHeading", "title", "ssp.heading.validate.notunique"));
        // A title of a single space counts as no title.
        mvc.perform(post("/sspHeadings/" + heading.getId()).param("title", " ").session(adminSession()))
                .andExpect(model().attributeHasFieldErrorCode("selfServicePortalHeading", "title", "ssp.heading.validate.notitle"));
        mvc.perform(post("/sspHeadings/" + heading.getId()).param("title", "Apps " + unique).session(adminSession()))
                .andExpect(model().hasNoErrors());
        assertEquals("Apps " + unique, selfServicePortalHeadingService.getById(heading.getId()).getTitle());
        mvc.perform(post("/sspHeadings/delete/" + heading.getId()).session(adminSession())).andExpect(status().isOk());
    }

    @Test
    public void resolutionsAreRenamedAddedAndDeletedFromOneList() throws Exception {
        MockMvc mvc = behindLicence(TicketResolutionController.class);
        // Starts at order 5; the posted form moves it to 3.
        TicketResolution kept = new TicketResolution("Fixed " + unique);
        kept.setOrder(5);
        ticketResolutionService.save(kept);
        TicketResolution dropped = new TicketResolution("Obsolete " + unique);
        ticketResolutionService.save(dropped);

        MvcResult page = mvc.perform(get("/resolutions").session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/resolutions/index.jsp")).andReturn();
        ResolutionForm form = (ResolutionForm) page.getModelAndView().getModel().get("resolutionForm");
        assertTrue(form.getTicketResolutionById(kept.getId()) != null);

        // One post carries the whole list. Index 0 renames kept; index 1 has no id and is added;
        // index 2 is named in idsToDelete and is removed, even though it also appears in the list.
        mvc.perform(post("/resolutions")
                        .param("resolutions[0].id", kept.getId().toString()).param("resolutions[0].name", "Repaired " + unique)
                        .param("resolutions[0].order", "3").param("resolutions[0].active", "true")
                        .param("resolutions[1].name", "Replaced " + unique).param("resolutions[1].order", "4")
                        .param("resolutions[2].id", dropped.getId().toString()).param("resolutions[2].name", "Obsolete " + unique)
                        .param("idsToDelete", dropped.getId().toString())
                        .session(adminSession()))
                .andExpect(redirectedUrl("/config/resolutions"));

        assertEquals("Repaired " + unique, ticketResolutionService.getResolutionById(kept.getId()).getName());
        assertNull(ticketResolutionService.getResolutionById(dropped.getId()));
        boolean added = false;
        // Only active resolutions are searched, so the added one must have been stored active and
        // with order 4.
        for (TicketResolution resolution : ticketResolutionService.getAllActiveResolutions()) {
            added |= ("Replaced " + unique).equals(resolution.getName()) && resolution.getOrder() == 4;
        }
        assertTrue(added);
    }
}
