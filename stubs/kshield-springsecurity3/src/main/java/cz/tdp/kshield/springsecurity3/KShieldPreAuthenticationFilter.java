/*
 * Stand-in for the KeyShield client library's pre-authentication filter, which no registry serves.
 * It asks the KeyShield server at serverUrl which user is signed in at the request's client address
 * (GET {serverUrl}/api/user?ip={address}&apiKey={apiKey}, plain-text user name in the body, empty
 * when nobody is) and hands that name to Spring Security as the pre-authenticated principal.
 */
package cz.tdp.kshield.springsecurity3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;

public class KShieldPreAuthenticationFilter extends AbstractPreAuthenticatedProcessingFilter {
    private String serverUrl;
    private String apiKey;

    @Override
    protected Object getPreAuthenticatedPrincipal(HttpServletRequest request) {
        try {
            URL url = new URL(serverUrl + "/api/user?ip=" + URLEncoder.encode(request.getRemoteAddr(), "UTF-8")
                    + "&apiKey=" + URLEncoder.encode(apiKey == null ? "" : apiKey, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                String username = new String(out.toByteArray(), "UTF-8").trim();
                return username.isEmpty() ? null : username;
            }
        } catch (IOException e) {
            logger.warn("KeyShield server not reachable: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected Object getPreAuthenticatedCredentials(HttpServletRequest request) {
        return "N/A";
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
