/*
 * Holds one access token and an optional service root, both fixed at construction, and builds a
 * fresh Graph client from them on each call. The client's authentication provider answers every
 * request with that same token, without refreshing it, but only for URLs the base provider
 * accepts.
 */
package net.belsavia.ehelpdesk.service.mail.api;

import com.microsoft.graph.authentication.BaseAuthenticationProvider;
import com.microsoft.graph.requests.GraphServiceClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

import okhttp3.Request;

import org.apache.commons.lang.StringUtils;

/**
 * Builds a Graph client that sends the given access token as its bearer token, to the given
 * service root when one is set (otherwise to Microsoft Graph v1.0).
 */
public class MSGraphServiceClientManager {

    private final String accessToken;

    private final String serviceRoot;

    public MSGraphServiceClientManager(String accessToken, String serviceRoot) {
        this.accessToken = accessToken;
        this.serviceRoot = serviceRoot;
    }

    public GraphServiceClient<Request> getGraphServiceClient() throws MalformedURLException {
        BaseAuthenticationProvider authenticationProvider = new BaseAuthenticationProvider() {
            @Override
            public CompletableFuture<String> getAuthorizationTokenAsync(URL requestUrl) {
                // URLs rejected by the base provider's host check get no token, so the token is
                // not sent to other hosts.
                if (shouldAuthenticateRequestWithUrl(requestUrl)) {
                    return CompletableFuture.completedFuture(accessToken);
                }
                return CompletableFuture.completedFuture(null);
            }
        };
        if (StringUtils.isBlank(serviceRoot)) {
            return GraphServiceClient.builder().authenticationProvider(authenticationProvider).buildClient();
        }
        // Only the host of the custom root is registered, so requests to it pass the check above;
        // a malformed root throws MalformedURLException.
        authenticationProvider.setCustomHosts(new String[] {new URL(serviceRoot).getHost()});
        GraphServiceClient<Request> graphServiceClient = GraphServiceClient.builder()
                .authenticationProvider(authenticationProvider)
                .buildClient();
        // Set after building so that requests go to the custom root instead of the default one.
        graphServiceClient.setServiceRoot(serviceRoot);
        return graphServiceClient;
    }
}
