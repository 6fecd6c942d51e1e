/*
 * Exercises the SLA configuration controllers through MockMvc: SLA models, rules, business-hours
 * calendars, holiday schedules, holidays, and the standard-holiday lookup. A Hibernate session is
 * opened and bound to the thread before each test and closed after it. The controllers and the
 * services used for assertions share that session, so several checks read back entities that
 * requests have just changed, and session clears are placed where a fresh database read is needed.
 * Every name is prefixed with a per-instance nanoTime string, so the tests can run against a
 * database that already holds data.
 */
package net.belsavia.ehelpdesk.web.controllers.sla;

import static org.hamcrest.Matchers.hasEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.domain.sla.Holiday;
import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;
import net.belsavia.ehelpdesk.domain.sla.Rule;
import net.belsavia.ehelpdesk.domain.sla.SLAModel;
import net.belsavia.ehelpdesk.service.TicketPriorityService;
import net.belsavia.ehelpdesk.service.sla.BusinessHoursService;
import net.belsavia.ehelpdesk.service.sla.HolidayScheduleService;
import net.belsavia.ehelpdesk.service.sla.SLAModelService;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;
import net.belsavia.ehelpdesk.web.controllers.config.sla.BusinessHoursController;
import net.belsavia.ehelpdesk.web.controllers.config.sla.HolidayController;
import net.belsavia.ehelpdesk.web.controllers.config.sla.HolidayLookupController;
import net.belsavia.ehelpdesk.web.controllers.config.sla.HolidayScheduleController;
import net.belsavia.ehelpdesk.web.controllers.config.sla.SLAConfigController;
import net.belsavia.ehelpdesk.web.controllers.config.sla.SLARulesController;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.SessionHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * No security context or session filters are set up here, unlike the other config page tests.
 * These controllers are called with only the session bound.
 */
public class SLAConfigPagesTest extends AbstractConfigServletTest {

    @Autowired private SessionFactory sessionFactory;
    @Autowired private SLAModelService slaModelService;
    @Autowired private BusinessHoursService businessHoursService;
    @Autowired private HolidayScheduleService holidayScheduleService;
    @Autowired private TicketPriorityService ticketPriorityService;

    /**
     * JUnit 4 creates a new instance for each test method, so every test gets its own prefix.
     */
    private final String unique = "slacfg" + System.nanoTime();

    /**
     * Binding the session makes getCurrentSession return it for both the controllers and the
     * services. It is closed directly after unbinding rather than through SessionFactoryUtils.
     */
    @Before
    public void openSession() {
        Session session = sessionFactory.openSession();
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
    }

    @After
    public void closeSession() {
        SessionHolder holder = (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);
        holder.getSession().close();
    }

    /**
     * Scans every SLA model and returns the first one with exactly this name, or null if there is
     * none. The null result is how deletion is checked.
     */
    private SLAModel byName(String name) {
        for (SLAModel m : slaModelService.getSLAModels()) {
            if (name.equals(m.getName())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Saves a calendar open on Monday from 8:00 to 17:00 with a unique name. Rules and holiday
     * schedules need an existing calendar id.
     */
    private BusinessHoursCalendar calendar(String name) {
        BusinessHoursCalendar bhc = new BusinessHoursCalendar();
        bhc.setName(unique + name);
        bhc.setMonday(true);
        bhc.setStartTime("8:00");
        bhc.setEndTime("17:00");
        businessHoursService.save(bhc);
        return bhc;
    }

    @Test
    public void slaModelsAreCreatedEditedAndDeleted() throws Exception {
        MockMvc mvc = behindLicence(SLAConfigController.class);
        mvc.perform(get("/sla/models")).andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/index.jsp"))
                .andExpect(model().attributeExists("slaModels"));
        mvc.perform(get("/sla/models/new")).andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/newdialog.jsp"));
        // Creating a model forwards back to the new-model dialog instead of redirecting, so the
        // created model is found by its unique name.
        mvc.perform(post("/sla/models").param("name", unique)).andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/newdialog.jsp"));
        SLAModel created = byName(unique);

        mvc.perform(get("/sla/models/" + created.getId() + "/edit")).andExpect(model().attribute("slaModel", created))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/form.jsp"));
        // Renaming redirects to the edit page under the /config prefix. The service read that
        // follows must show the new name.
        mvc.perform(post("/sla/models/" + created.getId()).param("name", unique + "x"))
                .andExpect(redirectedUrl("/config/sla/models/" + created.getId() + "/edit"));
        assertEquals(unique + "x", slaModelService.getById(created.getId()).getName());

        // The delete endpoint answers 200 with no redirect. The renamed model must then be gone
        // from the list.
        mvc.perform(post("/sla/models/delete/" + created.getId())).andExpect(status().isOk());
        assertNull(byName(unique + "x"));
    }

    @Test
    public void rulesTakeFreePrioritiesAndRejectIncompleteInput() throws Exception {
        SLAModel slaModel = new SLAModel();
        slaModel.setName(unique);
        slaModelService.save(slaModel);
        BusinessHoursCalendar bhc = calendar("r");
        List<TicketPriority> priorities = ticketPriorityService.getPriorities();
        // Assumes at least one ticket priority exists. The first one becomes the priority that the
        // new rule takes.
        TicketPriority taken = priorities.get(0);

        MockMvc mvc = behindLicence(SLARulesController.class);
        String base = "/sla/models/" + slaModel.getId() + "/rules";
        // The new-rule form needs both the calendar list and the list of priorities still free.
        mvc.perform(get(base + "/new")).andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/rules/form.jsp"))
                .andExpect(model().attributeExists("calendars", "priorityList"));
        // Two hours response and one day resolution, on the calendar made above.
        MvcResult result = mvc.perform(post(base).param("priorities", taken.getId().toString())
                .param("responseTimeDigit", "2").param("responseTimeUnit", Rule.UNIT_HOUR)
                .param("resolutionTimeDigit", "1").param("resolutionTimeUnit", Rule.UNIT_DAY)
                .param("bhCalendar", bhc.getId().toString())).andReturn();
        // The model was created with no rules, so the first rule is the one just posted.
        Rule rule = slaModelService.getById(slaModel.getId()).getRules().iterator().next();
        assertEquals("/config/sla/models/" + slaModel.getId() + "/rules/" + rule.getId() + "/edit", result.getResponse().getRedirectedUrl());
        assertEquals(taken.getId(), rule.getPriorities().iterator().next().getId());
        // The response time is stored in minutes: 2 in the hour unit gives 2 × 60 = 120.
        assertEquals(120, rule.getResponseTimeInMins());
        assertEquals(bhc.getId(), rule.getBhCalendar().getId());

        // A priority used by a rule in this model is left out of the new-rule list, but stays
        // offered on that rule's own edit page so it can be kept.
        result = mvc.perform(get(base + "/new")).andReturn();
        List<TicketPriority> free = (List<TicketPriority>) result.getModelAndView().getModel().get("priorityList");
        assertFalse(free.contains(taken));
        result = mvc.perform(get(base + "/" + rule.getId() + "/edit")).andReturn();
        free = (List<TicketPriority>) result.getModelAndView().getModel().get("priorityList");
        assertTrue(free.contains(taken));

        // A post that has only responseTimeDigit fails validation and redirects to the new form
        // with the rejected rule as a flash attribute. The replace call turns
        // "/sla/models/5/rules" into "/config/sla/models/5/rules/new".
        mvc.perform(post(base).param("responseTimeDigit", "2")).andExpect(redirectedUrl(base.replace("/sla", "/config/sla") + "/new"))
                .andExpect(flash().attributeExists("slaRule"));
        // A blank responseTimeDigit on an existing rule redirects back to that rule's edit page
        // with the input flashed.
        mvc.perform(post(base + "/" + rule.getId()).param("priorities", taken.getId().toString()).param("responseTimeDigit", "")
                .param("responseTimeUnit", Rule.UNIT_HOUR).param("resolutionTimeDigit", "1").param("resolutionTimeUnit", Rule.UNIT_DAY)
                .param("bhCalendar", bhc.getId().toString()))
                .andExpect(redirectedUrl("/config" + base + "/" + rule.getId() + "/edit")).andExpect(flash().attributeExists("slaRule"));
        mvc.perform(post(base + "/" + rule.getId()).param("priorities", taken.getId().toString()).param("responseTimeDigit", "30")
                .param("responseTimeUnit", Rule.UNIT_MINUTE).param("resolutionTimeDigit", "1").param("resolutionTimeUnit", Rule.UNIT_DAY)
                .param("bhCalendar", bhc.getId().toString()))
                .andExpect(redirectedUrl("/config" + base + "/" + rule.getId() + "/edit"));
        // Reads the rule instance loaded earlier in this session. 30 in the minute unit must be
        // stored as 30.
        assertEquals(30, rule.getResponseTimeInMins());

        // Detaches everything loaded so far, so the delete request and the check below load the
        // model and its rules again.
        sessionFactory.getCurrentSession().clear();
        mvc.perform(post(base + "/delete/" + rule.getId())).andExpect(status().isOk());
        assertTrue(slaModelService.getById(slaModel.getId()).getRules().isEmpty());
    }

    @Test
    public void businessHoursAreValidatedStoredAndDeleted() throws Exception {
        MockMvc mvc = behindLicence(BusinessHoursController.class);
        mvc.perform(get("/sla/businessHours")).andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/businessHours/index.jsp"))
                .andExpect(model().attributeExists("bhcList"));
        mvc.perform(get("/sla/businessHours/new")).andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/businessHours/form.jsp"));
        // An end time earlier than the start time gives the endTimeNotAfterStartTime error on
        // endTime, and the form is shown again.
        mvc.perform(post("/sla/businessHours").param("name", unique).param("startTime", "17:00").param("endTime", "8:00"))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/businessHours/form.jsp"))
                .andExpect(model().attributeHasFieldErrorCode("bhc", "endTime", "sla.bhcalendar.validation.endTimeNotAfterStartTime"))
                .andExpect(model().attributeHasErrors("bhc"));
        // "8:x" cannot be read as a time, so startTime gets the startTimeInvalid code.
        mvc.perform(post("/sla/businessHours").param("name", unique).param("monday", "true").param("startTime", "8:x"))
                .andExpect(model().attributeHasFieldErrorCode("bhc", "startTime", "sla.bhcalendar.validation.startTimeInvalid"));
        // 24:00 is accepted as an end time, and this post is saved.
        MvcResult result = mvc.perform(post("/sla/businessHours").param("name", unique).param("monday", "true")
                .param("startTime", "8:00").param("endTime", "24:00")).andReturn();
        BusinessHoursCalendar saved = null;
        // Keeps the last calendar with the unique name. Only the successful post above should have
        // created one.
        for (BusinessHoursCalendar c : businessHoursService.getAllCalendars()) {
            if (unique.equals(c.getName())) {
                saved = c;
            }
        }
        assertEquals("/config/sla/businessHours/" + saved.getId() + "/edit", result.getResponse().getRedirectedUrl());
        mvc.perform(get("/sla/businessHours/" + saved.getId() + "/edit")).andExpect(model().attribute("bhc", saved));
        // Adding friday on the update must switch that day on in the stored calendar.
        mvc.perform(post("/sla/businessHours/" + saved.getId()).param("name", unique).param("monday", "true").param("friday", "true")
                .param("startTime", "9:00").param("endTime", "18:00"))
                .andExpect(redirectedUrl("/config/sla/businessHours/" + saved.getId() + "/edit"));
        assertTrue(businessHoursService.getById(saved.getId()).getFriday());

        // After the delete, getById returns null for the removed calendar.
        mvc.perform(post("/sla/businessHours/delete/" + saved.getId())).andExpect(status().isOk());
        assertNull(businessHoursService.getById(saved.getId()));
    }

    @Test
    public void holidayScheduleYearChangesUnlessAnotherScheduleHoldsIt() throws Exception {
        BusinessHoursCalendar bhc = calendar("y");
        String base = "/sla/businessHours/" + bhc.getId() + "/holidaySchedules";
        MockMvc mvc = behindLicence(HolidayScheduleController.class);
        // Two schedules are created under one calendar. The responses are not checked, only the
        // stored schedules afterwards.
        mvc.perform(post(base).param("scheduleYear", "2030"));
        mvc.perform(post(base).param("scheduleYear", "2031"));
        Integer id = null;
        // The ternary keeps the current id unless the schedule's year is 2030, so id ends up as
        // the 2030 schedule's id.
        for (HolidaySchedule s : businessHoursService.getById(bhc.getId()).getHolidaySchedules()) {
            id = s.getScheduleYear() == 2030 ? s.getId() : id;
        }
        mvc.perform(post(base + "/" + id).param("scheduleYear", "2032")).andExpect(redirectedUrl("/config" + base + "/" + id + "/edit"));
        // Clears so that getById reads the stored year, not the session's instance.
        sessionFactory.getCurrentSession().clear();
        assertEquals(Integer.valueOf(2032), holidayScheduleService.getById(id).getScheduleYear());
        // 2031 is already taken by the other schedule of this calendar, so moving this schedule to
        // it gives the scheduleYearExists error.
        mvc.perform(post(base + "/" + id).param("scheduleYear", "2031"))
                .andExpect(model().attributeHasFieldErrorCode("holidaySchedule", "scheduleYear", "sla.bhcalendar.scheduleYearExists"));
    }

    @Test
    public void holidaySchedulesHolidaysAndStandardHolidays() throws Exception {
        BusinessHoursCalendar bhc = calendar("h");
        String base = "/sla/businessHours/" + bhc.getId() + "/holidaySchedules";
        MockMvc mvc = behindLicence(HolidayScheduleController.class, HolidayController.class, HolidayLookupController.class);

        // With no schedules yet, the new-schedule dialog offers the current year.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        MvcResult result = mvc.perform(get(base + "/newdialog"))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/businessHours/holidaySchedules/newdialog.jsp")).andReturn();
        assertEquals(Integer.valueOf(thisYear), ((HolidaySchedule) result.getModelAndView().getModel().get("holidaySchedule")).getScheduleYear());
        mvc.perform(post(base).param("scheduleYear", "2021")).andExpect(model().hasNoErrors());
        // Posting the same year twice for one calendar is refused on the second try.
        mvc.perform(post(base).param("scheduleYear", "2021"))
                .andExpect(model().attributeHasFieldErrorCode("holidaySchedule", "scheduleYear", "sla.bhcalendar.scheduleYearExists"));
        HolidaySchedule schedule = businessHoursService.getById(bhc.getId()).getHolidaySchedules().iterator().next();
        result = mvc.perform(get(base + "/newdialog")).andReturn();
        // Once 2021 exists, the dialog offers the next year, 2022.
        assertEquals(Integer.valueOf(2022), ((HolidaySchedule) result.getModelAndView().getModel().get("holidaySchedule")).getScheduleYear());
        mvc.perform(get(base + "/" + schedule.getId() + "/edit"))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/businessHours/holidaySchedules/form.jsp"));

        String holidays = base + "/" + schedule.getId() + "/holidays";
        mvc.perform(get(holidays + "/new")).andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/businessHours/holidaySchedules/holidays/form.jsp"));
        // A 2020 date cannot go into the 2021 schedule, so it gets
        // holidayYearMustMatchScheduleYear.
        mvc.perform(post(holidays).param("name", "Off").param("holidayDate", "2020-03-02"))
                .andExpect(model().attributeHasFieldErrorCode("holiday", "holidayDate", "sla.bhcalendar.holidayYearMustMatchScheduleYear"));
        // A holiday running from 2021-03-02 to 2021-03-04. Its end date is checked below in the
        // same yyyy-MM-dd form.
        mvc.perform(post(holidays).param("name", "Off").param("holidayDate", "2021-03-02").param("holidayDateEnd", "2021-03-04"))
                .andExpect(status().is3xxRedirection());
        Holiday off = holidayScheduleService.getById(schedule.getId()).getHolidays().iterator().next();
        assertEquals("2021-03-04", new SimpleDateFormat("yyyy-MM-dd").format(off.getHolidayDateEnd()));
        // 2021-03-03 falls inside the stored range, so it counts as an existing holiday.
        mvc.perform(post(holidays).param("name", "Inside").param("holidayDate", "2021-03-03"))
                .andExpect(model().attributeHasFieldErrorCode("holiday", "holidayDate", "sla.bhcalendar.holidayExists"));
        // A blank holidayDateEnd is accepted when moving the holiday to 2021-03-05.
        mvc.perform(post(holidays + "/" + off.getId()).param("name", "Moved").param("holidayDate", "2021-03-05").param("holidayDateEnd", ""))
                .andExpect(redirectedUrl("/config" + holidays + "/" + off.getId() + "/edit"));
        mvc.perform(get(holidays + "/" + off.getId() + "/edit")).andExpect(model().attribute("holiday", off));
        // The off instance is the one held by the bound session, so the controller's rename shows
        // on it without a reload.
        assertEquals("Moved", off.getName());

        // The standard-holiday page offers a country map that must include the GB entry, plus a
        // form object for picking a location.
        mvc.perform(get(base + "/" + schedule.getId() + "/addstandardholidays"))
                .andExpect(model().attribute("holidayCalendars", hasEntry("GB", "United Kingdom of Great Britain")))
                .andExpect(model().attributeExists("holidayCalendarLocationForm"))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/sla/businessHours/holidaySchedules/addstandardholidays.jsp"));
        // Importing GB holidays with code "en" must add more than five holidays.
        mvc.perform(post(base + "/" + schedule.getId() + "/addstandardholidays").param("countryCode", "GB").param("code1", "en"))
                .andExpect(model().hasNoErrors());
        int imported = holidayScheduleService.getById(schedule.getId()).getHolidays().size();
        assertTrue(imported > 5);
        // A second identical import must not change the holiday count, so the import skips
        // holidays already in the schedule.
        mvc.perform(post(base + "/" + schedule.getId() + "/addstandardholidays").param("countryCode", "GB").param("code1", "en"));
        assertEquals(imported, holidayScheduleService.getById(schedule.getId()).getHolidays().size());

        ObjectMapper json = new ObjectMapper();
        // The lookup endpoints return JSON maps. For GB, the top-level codes include "en", and the
        // DE by-codes lookup is not empty.
        String body = mvc.perform(get("/sla/businessHours/holidayLookup/countries/GB/topLevelCodes"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertTrue(json.readValue(body, Map.class).containsKey("en"));
        body = mvc.perform(get("/sla/businessHours/holidayLookup/countries/DE/topLevelCodes/by/codes"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertFalse(json.readValue(body, Map.class).isEmpty());

        // Each delete is preceded by a clear so the request loads the holiday and the schedule
        // fresh. Deleting the schedule last makes getById return null.
        sessionFactory.getCurrentSession().clear();
        mvc.perform(post(holidays + "/delete/" + off.getId())).andExpect(status().isOk());
        sessionFactory.getCurrentSession().clear();
        mvc.perform(post(base + "/delete/" + schedule.getId())).andExpect(status().isOk());
        assertNull(holidayScheduleService.getById(schedule.getId()));
    }
}
