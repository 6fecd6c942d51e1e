/*
 * Contract for an external collaboration backend. A CollaborationConfig is read, saved, applied or
 * disabled, and isConfigured reports the current state. A login by domain name, or by login name
 * and password, yields a LoginResult. A Session is then passed to scheduling, free/busy search,
 * address book and logout calls. getCollaborationSession builds a Session from a User and a
 * password.
 */
package net.belsavia.ehelpdesk.service.collaboration;

import java.util.Calendar;

import net.belsavia.ehelpdesk.common.collaboration.AddressBookContactsResult;
import net.belsavia.ehelpdesk.common.collaboration.CalendarItem;
import net.belsavia.ehelpdesk.common.collaboration.CollaborationConfig;
import net.belsavia.ehelpdesk.common.collaboration.FreeBusyResult;
import net.belsavia.ehelpdesk.common.collaboration.LoginResult;
import net.belsavia.ehelpdesk.common.collaboration.NameAndEmail;
import net.belsavia.ehelpdesk.common.collaboration.Result;
import net.belsavia.ehelpdesk.common.collaboration.Session;
import net.belsavia.ehelpdesk.domain.User;

public interface CollaborationService {

    /**
     * Status codes and a message declared as interface constants, so implementations and callers
     * share the same values.
     */
    int NOT_CONFIGURED = 2;
    int CONNECTION_ERROR = 1;
    String NOT_CONFIGURED_MSG = "Collaboration service has not been configured";

    CollaborationConfig getCollaborationConfig();

    void saveCollaborationConfig(CollaborationConfig configuration);

    void configure();

    void disableConfiguration();

    boolean isConfigured();

    LoginResult login(String ntDomainName);

    LoginResult login(String loginName, String strPassword);

    Result logout(Session session);

    Result scheduleCalendarItem(CalendarItem calendarItem, Session session);

    /**
     * Looks up free/busy times for an array of attendees from startDate to endDate. The fully
     * qualified Session is the same type as the imported one.
     */
    FreeBusyResult freeBusySearch(NameAndEmail[] attendees, Calendar startDate, Calendar endDate, net.belsavia.ehelpdesk.common.collaboration.Session session);

    AddressBookContactsResult getSystemAddressBookContacts(Session session);

    Session getCollaborationSession(User user, String password);
}
