/*
 * Holds a session id and the login name that goes with it, both null until set; LoginResult
 * carries one back to callers.
 */
package net.belsavia.ehelpdesk.common.collaboration;

public class Session {

    private String id;

    private String loginName;

    public Session() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
