package net.belsavia.ehelpdesk.service.mail.api;

import com.github.scribejava.apis.MicrosoftAzureActiveDirectory20Api;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.oauth.OAuth20Service;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the OAuth 2.0 service of the Microsoft identity platform (v2.0 endpoints) for an
 * application registration; its authorization URL sends an administrator to the Microsoft login
 * page to grant the application's Graph permissions, and back to the redirect URL with a code.
 */
public class MSAuthenticationManager {

    private static final String SCOPE = "https://graph.microsoft.com/.default";

    public OAuth20Service getmOAuthService(String clientId, String redirectUrl, String clientSecret, String tenantId) {
        MicrosoftAzureActiveDirectory20Api api = StringUtils.isBlank(tenantId)
                ? MicrosoftAzureActiveDirectory20Api.instance()
                : MicrosoftAzureActiveDirectory20Api.custom(tenantId.trim());
        return new ServiceBuilder(clientId)
                .apiSecret(clientSecret)
                .callback(redirectUrl)
                .defaultScope(SCOPE)
                .build(api);
    }
}
