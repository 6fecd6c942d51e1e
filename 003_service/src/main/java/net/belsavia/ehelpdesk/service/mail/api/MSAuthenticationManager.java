package net.belsavia.ehelpdesk.service.mail.api;

import com.github.scribejava.apis.MicrosoftAzureActiveDirectory20Api;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.oauth.OAuth20Service;

import net.belsavia.ehelpdesk.service.PropertiesService;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the OAuth 2.0 service of the Microsoft identity platform (v2.0 endpoints) for an
 * application registration; its authorization URL sends an administrator to the Microsoft login
 * page to grant the application's Graph permissions, and back to the redirect URL with a code.
 */
public class MSAuthenticationManager {

    private static final String SCOPE = "https://graph.microsoft.com/.default";
    private static final String AUTHORITY = "https://login.microsoftonline.com/";

    private PropertiesService propertiesService;

    public OAuth20Service getmOAuthService(String clientId, String redirectUrl, String clientSecret, String tenantId) {
        String authority = StringUtils.defaultIfBlank(
                propertiesService.getPropertiesValueByName(AbstractMicrosoftMailAPIService.MS_AUTHORITY), AUTHORITY);
        MicrosoftAzureActiveDirectory20Api api = new AuthorityApi(StringUtils.trimToEmpty(tenantId), authority);
        return new ServiceBuilder(clientId)
                .apiSecret(clientSecret)
                .callback(redirectUrl)
                .defaultScope(SCOPE)
                .build(api);
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }

    /**
     * The v2.0 endpoints of a tenant under the given login authority instead of Microsoft's.
     */
    private static class AuthorityApi extends MicrosoftAzureActiveDirectory20Api {
        private final String authority;

        AuthorityApi(String tenantId, String authority) {
            super(tenantId);
            this.authority = authority;
        }

        @Override
        public String getAccessTokenEndpoint() {
            return super.getAccessTokenEndpoint().replace(AUTHORITY, authority);
        }

        @Override
        protected String getAuthorizationBaseUrl() {
            return super.getAuthorizationBaseUrl().replace(AUTHORITY, authority);
        }
    }
}
