/*
 * Immutable pair of a token string and a UserInfo, both set once in the constructor.
 */
package net.belsavia.ehelpdesk.web.api.jwt;

public class JwtTokenHolder {

    private final String token;
    private final UserInfo userInfo;

    public JwtTokenHolder(String token, UserInfo userInfo) {
        this.token = token;
        this.userInfo = userInfo;
    }

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
