/*
 * Authorizes the application against Google Calendar through OAuth and inserts events with
 * invitations. Each public method builds a fresh HTTP transport and passes client-secret JSON
 * bytes to getCredentials. That method loads the secrets, then reuses a stored authorization or
 * runs the installed-app flow, persisting tokens under the credentials folder. The JSON,
 * application name and optional host are read from PropertiesService on every call, so property
 * changes apply to the next call. Errors are logged and swallowed: the authorize methods return
 * false, while sendEventInvitation returns nothing either way.
 */
package net.belsavia.ehelpdesk.service.calendars;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.service.PropertiesService;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.multipart.MultipartFile;

public class GoogleCalendarService {
    /**
     * Name of the property holding an alternative host; when non-empty it replaces both the API
     * root URL and the OAuth endpoints.
     */
    public static final String GOOGLE_CALENDAR_HOST = "googleCalendarHost";
    private Log log = LogFactory.getLog(getClass());
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    /**
     * A relative path, so tokens are stored under the process working directory.
     */
    private static final String CREDENTIALS_FOLDER = "credentials";

    /**
     * Every Calendar scope is requested in the authorization flow.
     */
    private static final List<String> SCOPES =
            new ArrayList<String>(CalendarScopes.all());

    @Autowired
    private PropertiesService propertiesService;

    /**
     * The argument is cast to MultipartFile; any other type throws ClassCastException, which is
     * caught and reported as false. An empty upload falls back to the googleCalendarClientJSON
     * property.
     */
    public boolean authorizeGoogleCalendar(Object googleCalendarClientJson){
        try {
            NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
            MultipartFile multipartFile = (MultipartFile) googleCalendarClientJson;
            if(multipartFile.getBytes().length != 0){
                getCredentials(HTTP_TRANSPORT, multipartFile.getBytes());
            }else{
                getCredentials(HTTP_TRANSPORT,
                        propertiesService.getPropertiesValueByName("googleCalendarClientJSON").getBytes());
            }
            return true;
        } catch (Exception e) {
            log.error("Error trying to authorize Google Calendar for app. Message: " + e.getMessage());
            return false;
        }
    }

    /**
     * Like the upload variant, but always uses the stored googleCalendarClientJSON property.
     */
    public boolean authorizeGoogleCalendar(){
        try {
            NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
            getCredentials(HTTP_TRANSPORT,
                    propertiesService.getPropertiesValueByName("googleCalendarClientJSON").getBytes());
            return true;
        } catch (Exception e) {
            log.error("Error trying to authorize Google Calendar for app. Message: " + e.getMessage());
            return false;
        }
    }

    /**
     * Inserts the event into the authorized account's primary calendar and asks Google to notify
     * attendees; the server's returned event replaces the reference only inside this method.
     */
    public void sendEventInvitation(Event event) {
        try {
            NetHttpTransport HTTP_TRANSPORT = GoogleNetHttpTransport.newTrustedTransport();
            String clientJSON = propertiesService.getPropertiesValueByName("googleCalendarClientJSON");
            String applicationName = propertiesService.getPropertiesValueByName("googleCalendarApplicationName");

            Calendar.Builder builder = new Calendar.Builder(
                    HTTP_TRANSPORT, JSON_FACTORY, getCredentials(HTTP_TRANSPORT, clientJSON.getBytes()))
                    .setApplicationName(applicationName);
            // With host H set, the client root URL becomes H followed by a slash; otherwise the
            // library default stays.
            String host = propertiesService.getPropertiesValueByName(GOOGLE_CALENDAR_HOST);
            Calendar service = StringUtils.isEmpty(host) ? builder.build() : builder.setRootUrl(host + "/").build();

            String calendarId = "primary";
            event = service.events().insert(calendarId, event).setSendNotifications(true).execute();
            System.out.printf("Event created: %s\n", event.getHtmlLink());

        } catch (Exception e) {
            log.error("Error trying to authorize Google Calendar for app. Message: " + e.getMessage());
        }

    }

    /**
     * clientJSON is the client-secrets document; InputStreamReader decodes it with the platform
     * default charset.
     */
    private Credential getCredentials(final NetHttpTransport HTTP_TRANSPORT, byte[] clientJSON)
            throws IOException {
        InputStream in = new ByteArrayInputStream(clientJSON);

        GoogleClientSecrets clientSecrets =
                GoogleClientSecrets.load(JSON_FACTORY, new InputStreamReader(in));

        GoogleAuthorizationCodeFlow.Builder flowBuilder =
                new GoogleAuthorizationCodeFlow.Builder(
                        HTTP_TRANSPORT, JSON_FACTORY, clientSecrets, SCOPES)
                        .setDataStoreFactory(new FileDataStoreFactory(new File(CREDENTIALS_FOLDER)))
                        .setAccessType("offline");
        // Example: host H gives authorization URL H/o/oauth2/auth and token URL H/token; a null or
        // empty value keeps Google's defaults.
        String host = propertiesService.getPropertiesValueByName(GOOGLE_CALENDAR_HOST);
        if (StringUtils.isNotEmpty(host)) {
            flowBuilder.setAuthorizationServerEncodedUrl(host + "/o/oauth2/auth").setTokenServerUrl(new GenericUrl(host + "/token"));
        }
        GoogleAuthorizationCodeFlow flow = flowBuilder.build();
        // The fixed id "user" makes every call share one stored credential; when none is stored,
        // the flow waits for browser consent through a local callback server.
        Credential credential = new AuthorizationCodeInstalledApp(
                flow, new LocalServerReceiver()).authorize("user");
        return credential;
    }
}
