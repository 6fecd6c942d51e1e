package net.belsavia.ehelpdesk.service.mail.api;

import com.microsoft.graph.authentication.BaseAuthenticationProvider;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.requests.GraphServiceClient;

import java.net.URL;
import java.util.concurrent.CompletableFuture;

import okhttp3.Request;

/**
 * Builds a Graph client that sends the given access token as its bearer token.
 */
public class MSGraphServiceClientManager {

    private final String accessToken;

    public MSGraphServiceClientManager(String accessToken) {
        this.accessToken = accessToken;
    }

    public GraphServiceClient<Request> getGraphServiceClient() {
        IAuthenticationProvider authenticationProvider = new BaseAuthenticationProvider() {
            @Override
            public CompletableFuture<String> getAuthorizationTokenAsync(URL requestUrl) {
                if (shouldAuthenticateRequestWithUrl(requestUrl)) {
                    return CompletableFuture.completedFuture(accessToken);
                }
                return CompletableFuture.completedFuture(null);
            }
        };
        return GraphServiceClient.builder()
                .authenticationProvider(authenticationProvider)
                .buildClient();
    }
}
