/*
 * Implements the collaboration service on the Google Calendar API, with every setting read and
 * written through PropertiesService. configure decides from the stored settings and the stored
 * OAuth credential whether the service is usable, and caches that answer in configured.
 * isConfigured computes it lazily on first use. Login only records an in-memory session under a
 * random UUID. Each calendar operation first passes checkSession, which needs both a usable
 * configuration and a session id still in the map. Free/busy queries build a Calendar client per
 * call from the stored client JSON and credential, while new events are handed to
 * GoogleCalendarService.
 */
package net.belsavia.ehelpdesk.service.collaboration;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventAttendee;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.FreeBusyCalendar;
import com.google.api.services.calendar.model.FreeBusyRequest;
import com.google.api.services.calendar.model.FreeBusyRequestItem;
import com.google.api.services.calendar.model.FreeBusyResponse;
import com.google.api.services.calendar.model.TimePeriod;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.belsavia.ehelpdesk.common.collaboration.AddressBookContactsResult;
import net.belsavia.ehelpdesk.common.collaboration.CalendarItem;
import net.belsavia.ehelpdesk.common.collaboration.CollaborationConfig;
import net.belsavia.ehelpdesk.common.collaboration.FreeBusyResult;
import net.belsavia.ehelpdesk.common.collaboration.LoginResult;
import net.belsavia.ehelpdesk.common.collaboration.NameAndEmail;
import net.belsavia.ehelpdesk.common.collaboration.Result;
import net.belsavia.ehelpdesk.common.collaboration.Session;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.calendars.GoogleCalendarService;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Collaboration through Google Calendar. The settings live in the properties store; the calendar
 * is reached with the application's credential, authorized once from the configuration page
 * through GoogleCalendarService, so a session only stands for a help desk user working with the
 * calendar and carries no credential of its own.
 */
public class CollaborationServiceImpl implements CollaborationService {

    private static final Log log = LogFactory.getLog(CollaborationServiceImpl.class);

    /**
     * Property names of the stored settings; getCollaborationConfig, saveCollaborationConfig and
     * configure all use these same keys.
     */
    private static final String OUTLOOK_INTEGRATION = "outlookIntegration";
    private static final String GROUPWISE_INTEGRATION = "groupWiseIntegration";
    private static final String GROUPWISE_INTEGRATION_6X = "groupWiseIntegration6x";
    private static final String APPOINTMENTS_PLATFORM_INTEGRATION = "appointmentsPlatformIntegration";
    private static final String GROUPWISE_TRUSTED_APP_NAME = "groupwiseTrustedAppName";
    private static final String GROUPWISE_TRUSTED_APP_KEY = "groupwiseTrustedAppKey";
    private static final String GOOGLE_CALENDAR_INTEGRATION = "googleCalendarIntegration";
    private static final String GOOGLE_CALENDAR_APPLICATION_NAME = "googleCalendarApplicationName";
    /**
     * Under this key the whole uploaded client credentials file is stored as UTF-8 text, and
     * getAuthorizationFlow parses it back from there.
     */
    private static final String GOOGLE_CALENDAR_CLIENT_JSON = "googleCalendarClientJSON";

    /** where GoogleCalendarService keeps the authorized credential, and under which user */
    private static final String CREDENTIALS_FOLDER = "credentials";
    private static final String CREDENTIAL_USER = "user";
    /**
     * One shared Jackson factory, used both to parse the client secrets and to build the Calendar
     * client.
     */
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /**
     * Success code of every Result. CONNECTION_ERROR, NOT_CONFIGURED and NOT_CONFIGURED_MSG are
     * not declared here and come from the implemented CollaborationService interface.
     */
    private static final int OK = 0;

    private PropertiesService propertiesService;
    private GoogleCalendarService googleCalendarService;
    private UserService userService;

    /**
     * Open sessions by id, in a concurrent map so logins, logouts and checks from separate threads
     * can share it. It is cleared whenever configure finds the service not ready or
     * disableConfiguration runs, which invalidates every session handed out until then.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /**
     * Null until configure first runs, then its last answer. Volatile, so an answer written by one
     * thread is seen by the others.
     */
    private volatile Boolean configured;

    /**
     * Builds a fresh config on every call. Flags default to false when the property is unset. The
     * stored client JSON is not put into it.
     */
    public CollaborationConfig getCollaborationConfig() {
        CollaborationConfig collaborationConfig = new CollaborationConfig();
        collaborationConfig.setOutlookIntegration(propertiesService.getBoolValueByName(OUTLOOK_INTEGRATION, false));
        collaborationConfig.setGroupWiseIntegration(propertiesService.getBoolValueByName(GROUPWISE_INTEGRATION, false));
        collaborationConfig.setGroupWiseIntegration6x(propertiesService.getBoolValueByName(GROUPWISE_INTEGRATION_6X, false));
        collaborationConfig.setAppointmentsPlatformIntegration(
                propertiesService.getBoolValueByName(APPOINTMENTS_PLATFORM_INTEGRATION, false));
        collaborationConfig.setTrustedAppName(propertiesService.getPropertiesValueByName(GROUPWISE_TRUSTED_APP_NAME));
        collaborationConfig.setTrustedAppKey(propertiesService.getPropertiesValueByName(GROUPWISE_TRUSTED_APP_KEY));
        collaborationConfig.setGoogleCalendarIntegration(propertiesService.getBoolValueByName(GOOGLE_CALENDAR_INTEGRATION, false));
        collaborationConfig.setGoogleCalendarApplicationName(propertiesService.getPropertiesValueByName(GOOGLE_CALENDAR_APPLICATION_NAME));
        return collaborationConfig;
    }

    /**
     * Stores the settings; an uploaded client credentials file replaces the stored one, an empty
     * upload keeps it.
     */
    public void saveCollaborationConfig(CollaborationConfig configuration) {
        // Booleans are stored as the text "true" or "false". The names and the key are trimmed,
        // and a null becomes an empty string.
        propertiesService.saveProperties(OUTLOOK_INTEGRATION, String.valueOf(configuration.isOutlookIntegration()));
        propertiesService.saveProperties(GROUPWISE_INTEGRATION, String.valueOf(configuration.isGroupWiseIntegration()));
        propertiesService.saveProperties(GROUPWISE_INTEGRATION_6X, String.valueOf(configuration.isGroupWiseIntegration6x()));
        propertiesService.saveProperties(APPOINTMENTS_PLATFORM_INTEGRATION,
                String.valueOf(configuration.isAppointmentsPlatformIntegration()));
        propertiesService.saveProperties(GROUPWISE_TRUSTED_APP_NAME, StringUtils.trimToEmpty(configuration.getTrustedAppName()));
        propertiesService.saveProperties(GROUPWISE_TRUSTED_APP_KEY, StringUtils.trimToEmpty(configuration.getTrustedAppKey()));
        propertiesService.saveProperties(GOOGLE_CALENDAR_INTEGRATION, String.valueOf(configuration.isGoogleCalendarIntegration()));
        propertiesService.saveProperties(GOOGLE_CALENDAR_APPLICATION_NAME,
                StringUtils.trimToEmpty(configuration.getGoogleCalendarApplicationName()));

        // Only an actual upload is read; null or any other object fails the instanceof test and
        // leaves the stored credentials untouched.
        if (configuration.getGoogleCalendarClientJson() instanceof MultipartFile) {
            MultipartFile clientJson = (MultipartFile) configuration.getGoogleCalendarClientJson();
            if (!clientJson.isEmpty()) {
                try {
                    propertiesService.saveProperties(GOOGLE_CALENDAR_CLIENT_JSON,
                            new String(clientJson.getBytes(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // A read failure keeps the old credentials. The other settings have already
                    // been saved by this point, and configure still runs.
                    log.error("could not read the uploaded Google Calendar credentials", e);
                }
            }
        }
        // Re-evaluates readiness at once, so a change that makes the service unusable also drops
        // all open sessions.
        configure();
    }

    /**
     * Works out from the stored settings whether the calendar can be used: Google Calendar
     * integration on, application name and client credentials stored, and the application
     * authorized.
     */
    public void configure() {
        // Short-circuits, so the credential is loaded only when all three settings are present.
        // getAuthorizationFlow parses the stored client JSON and needs it there.
        boolean ready = propertiesService.getBoolValueByName(GOOGLE_CALENDAR_INTEGRATION, false)
                && StringUtils.isNotBlank(propertiesService.getPropertiesValueByName(GOOGLE_CALENDAR_APPLICATION_NAME))
                && StringUtils.isNotBlank(propertiesService.getPropertiesValueByName(GOOGLE_CALENDAR_CLIENT_JSON));
        if (ready) {
            // Any failure here, such as unparsable client JSON or an unreadable credentials
            // folder, counts as not ready instead of propagating.
            try {
                ready = loadCredential() != null;
                if (!ready) {
                    log.warn("Google Calendar is not authorized yet");
                }
            } catch (Exception e) {
                log.error("could not load the Google Calendar credential", e);
                ready = false;
            }
        }
        configured = ready;
        // Clearing matters even though checkSession also tests configured: without it, old session
        // ids would pass again once the service became ready once more.
        if (!ready) {
            sessions.clear();
        }
    }

    /**
     * Turns off only the Google Calendar flag. The application name and client JSON stay stored,
     * so switching the flag back on and calling configure can restore readiness without a new
     * upload.
     */
    public void disableConfiguration() {
        propertiesService.saveProperties(GOOGLE_CALENDAR_INTEGRATION, String.valueOf(false));
        configured = Boolean.FALSE;
        sessions.clear();
    }

    /**
     * Only the first call runs configure; later calls return the cached answer. A credential
     * authorized after the last configure is therefore not noticed until configure or
     * saveCollaborationConfig runs again.
     */
    public boolean isConfigured() {
        if (configured == null) {
            configure();
        }
        return configured;
    }

    public LoginResult login(String ntDomainName) {
        return openSession(ntDomainName);
    }

    /**
     * The password is ignored; both login forms open a session under the given name alone.
     */
    public LoginResult login(String loginName, String strPassword) {
        return openSession(loginName);
    }

    /**
     * Example: "  jsmith " while configured gives a session with a new random UUID id and login
     * name "jsmith", stored in sessions and returned with code OK. A blank name gives
     * CONNECTION_ERROR and no session is created.
     */
    private LoginResult openSession(String loginName) {
        LoginResult loginResult = new LoginResult();
        if (!isConfigured()) {
            setNotConfigured(loginResult);
            return loginResult;
        }
        if (StringUtils.isBlank(loginName)) {
            loginResult.setCode(CONNECTION_ERROR);
            loginResult.setMessage("no login name given");
            return loginResult;
        }
        Session session = new Session();
        session.setId(UUID.randomUUID().toString());
        session.setLoginName(loginName.trim());
        sessions.put(session.getId(), session);
        loginResult.setSession(session);
        loginResult.setCode(OK);
        return loginResult;
    }

    /**
     * Always reports OK, also for a null or unknown session, since removing an absent id changes
     * nothing.
     */
    public Result logout(Session session) {
        Result result = new Result();
        if (session != null && session.getId() != null) {
            sessions.remove(session.getId());
        }
        result.setCode(OK);
        return result;
    }

    /**
     * Creates the item in the application's calendar and invites its attendees.
     */
    public Result scheduleCalendarItem(CalendarItem calendarItem, Session session) {
        Result result = new Result();
        if (!checkSession(session, result)) {
            return result;
        }

        Event event = new Event();
        event.setSummary(calendarItem.getSubject());
        event.setDescription(calendarItem.getMessage());
        event.setLocation(calendarItem.getPlace());
        event.setStart(toEventDateTime(calendarItem.getStartDate()));
        // An item without an end date becomes an event that ends at its start.
        event.setEnd(toEventDateTime(calendarItem.getEndDate() != null ? calendarItem.getEndDate() : calendarItem.getStartDate()));

        List<EventAttendee> attendees = new ArrayList<EventAttendee>();
        // Attendees without an email are dropped and the rest are trimmed. The list is set on the
        // event even when empty.
        if (calendarItem.getAttendees() != null) {
            for (NameAndEmail attendee : calendarItem.getAttendees()) {
                if (attendee != null && StringUtils.isNotBlank(attendee.getEmail())) {
                    attendees.add(new EventAttendee().setEmail(attendee.getEmail().trim()).setDisplayName(attendee.getName()));
                }
            }
        }
        // An organizer is set only when it has a non-blank email; otherwise the event carries
        // none.
        if (calendarItem.getOrganizer() != null && StringUtils.isNotBlank(calendarItem.getOrganizer().getEmail())) {
            event.setOrganizer(new Event.Organizer()
                    .setEmail(calendarItem.getOrganizer().getEmail().trim())
                    .setDisplayName(calendarItem.getOrganizer().getName()));
        }
        event.setAttendees(attendees);

        // No try/catch here, unlike freeBusySearch, so OK is set only after the hand-over returns,
        // and anything it throws reaches the caller.
        googleCalendarService.sendEventInvitation(event);
        result.setCode(OK);
        return result;
    }

    /**
     * The busy periods of each attendee's calendar between the two dates, by email address.
     */
    public FreeBusyResult freeBusySearch(NameAndEmail[] attendees, Calendar startDate, Calendar endDate, Session session) {
        FreeBusyResult result = new FreeBusyResult();
        if (!checkSession(session, result)) {
            return result;
        }

        // Each non-blank attendee email, trimmed, becomes one calendar id in the query.
        List<FreeBusyRequestItem> items = new ArrayList<FreeBusyRequestItem>();
        if (attendees != null) {
            for (NameAndEmail attendee : attendees) {
                if (attendee != null && StringUtils.isNotBlank(attendee.getEmail())) {
                    items.add(new FreeBusyRequestItem().setId(attendee.getEmail().trim()));
                }
            }
        }
        // With no usable attendee no request is made, and the result is OK without any busy items
        // added.
        if (items.isEmpty()) {
            result.setCode(OK);
            return result;
        }

        try {
            FreeBusyRequest request = new FreeBusyRequest()
                    .setTimeMin(new DateTime(startDate.getTime()))
                    .setTimeMax(new DateTime(endDate.getTime()))
                    .setItems(items);
            // A new transport, flow and client are built for each query, reading the stored client
            // JSON and credential anew.
            FreeBusyResponse response = getCalendarClient().freebusy().query(request).execute();
            if (response.getCalendars() != null) {
                // Keys of the result are the calendar ids the response returns. Each maps to its
                // busy periods as CalendarItems with only start and end set; a calendar with no
                // busy list maps to an empty list.
                for (Map.Entry<String, FreeBusyCalendar> entry : response.getCalendars().entrySet()) {
                    List<CalendarItem> busyItems = new ArrayList<CalendarItem>();
                    if (entry.getValue().getBusy() != null) {
                        for (TimePeriod timePeriod : entry.getValue().getBusy()) {
                            CalendarItem busyItem = new CalendarItem();
                            busyItem.setStartDate(toCalendar(timePeriod.getStart()));
                            busyItem.setEndDate(toCalendar(timePeriod.getEnd()));
                            busyItems.add(busyItem);
                        }
                    }
                    result.getBusyItems().put(entry.getKey(), busyItems);
                }
            }
            result.setCode(OK);
        } catch (Exception e) {
            log.error("error searching Google Calendar free/busy times", e);
            result.setCode(CONNECTION_ERROR);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * The active help desk users who have an email address.
     */
    public AddressBookContactsResult getSystemAddressBookContacts(Session session) {
        AddressBookContactsResult result = new AddressBookContactsResult();
        if (!checkSession(session, result)) {
            return result;
        }
        // Users with a blank email are skipped. Emails are trimmed, and the display name is taken
        // as is.
        for (User user : userService.getActiveUsers()) {
            if (StringUtils.isNotBlank(user.getEmail())) {
                NameAndEmail contact = new NameAndEmail();
                contact.setName(user.getDisplayName());
                contact.setEmail(user.getEmail().trim());
                result.getContacts().add(contact);
            }
        }
        result.setCode(OK);
        return result;
    }

    /**
     * A session for the user under the collaboration login name (the email address, or the login
     * id, when none is set); null while collaboration is not configured.
     */
    public Session getCollaborationSession(User user, String password) {
        if (user == null || !isConfigured()) {
            return null;
        }
        // defaultIfEmpty treats only an empty email as missing. An email of spaces is kept, and
        // openSession then rejects it as blank.
        String loginName = StringUtils.isNotBlank(user.getColLoginId()) ? user.getColLoginId()
                : StringUtils.defaultIfEmpty(user.getEmail(), user.getLoginId());
        return login(loginName, password).getSession();
    }

    /**
     * Gate for every calendar operation. It fills result with NOT_CONFIGURED when the service is
     * not usable. It fills CONNECTION_ERROR when the session is null, has no id, or its id is not
     * in sessions, either because it was never issued here or because it was removed by logout or
     * by a clear.
     */
    private boolean checkSession(Session session, Result result) {
        if (!isConfigured()) {
            setNotConfigured(result);
            return false;
        }
        if (session == null || session.getId() == null || !sessions.containsKey(session.getId())) {
            result.setCode(CONNECTION_ERROR);
            result.setMessage("no valid collaboration session");
            return false;
        }
        return true;
    }

    private void setNotConfigured(Result result) {
        result.setCode(NOT_CONFIGURED);
        result.setMessage(NOT_CONFIGURED_MSG);
    }

    /**
     * Parses the stored client JSON into client secrets on every call, so callers need it stored;
     * configure checks that first. Stored credentials live in the relative "credentials" folder,
     * resolved against the working directory. Every Calendar scope is requested with offline
     * access, so a refresh token is kept.
     */
    private GoogleAuthorizationCodeFlow getAuthorizationFlow(NetHttpTransport httpTransport) throws IOException {
        String clientJson = propertiesService.getPropertiesValueByName(GOOGLE_CALENDAR_CLIENT_JSON);
        GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(JSON_FACTORY,
                new InputStreamReader(new ByteArrayInputStream(clientJson.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        return new GoogleAuthorizationCodeFlow.Builder(httpTransport, JSON_FACTORY, clientSecrets, CalendarScopes.all())
                .setDataStoreFactory(new FileDataStoreFactory(new File(CREDENTIALS_FOLDER)))
                .setAccessType("offline")
                .build();
    }

    /**
     * The credential stored when the application was authorized, or null when it never was; no
     * authorization is started from here.
     */
    private Credential loadCredential() throws IOException, GeneralSecurityException {
        return getAuthorizationFlow(GoogleNetHttpTransport.newTrustedTransport()).loadCredential(CREDENTIAL_USER);
    }

    /**
     * The Calendar returned is Google's API client, not the java.util.Calendar imported above.
     * With no stored credential it throws instead of starting an authorization.
     */
    private com.google.api.services.calendar.Calendar getCalendarClient() throws IOException, GeneralSecurityException {
        NetHttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport();
        Credential credential = getAuthorizationFlow(httpTransport).loadCredential(CREDENTIAL_USER);
        if (credential == null) {
            throw new IllegalStateException("Google Calendar is not authorized");
        }
        return new com.google.api.services.calendar.Calendar.Builder(httpTransport, JSON_FACTORY, credential)
                .setApplicationName(propertiesService.getPropertiesValueByName(GOOGLE_CALENDAR_APPLICATION_NAME))
                .build();
    }

    /**
     * Keeps the calendar's own zone both as the offset of the timestamp and as the zone id of the
     * event.
     */
    private static EventDateTime toEventDateTime(Calendar calendar) {
        return new EventDateTime()
                .setDateTime(new DateTime(calendar.getTime(), calendar.getTimeZone()))
                .setTimeZone(calendar.getTimeZone().getID());
    }

    /**
     * Keeps the instant but not the zone: the result is in the JVM default zone. A null period
     * bound stays null.
     */
    private static Calendar toCalendar(DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime.getValue());
        return calendar;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }

    public void setGoogleCalendarService(GoogleCalendarService googleCalendarService) {
        this.googleCalendarService = googleCalendarService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
}
