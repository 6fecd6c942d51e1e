/*
 * A login outcome: the inherited code and message plus a Session that stays null until set.
 */
package net.belsavia.ehelpdesk.common.collaboration;

public class LoginResult extends Result {

    private Session session;

    public LoginResult() {
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
