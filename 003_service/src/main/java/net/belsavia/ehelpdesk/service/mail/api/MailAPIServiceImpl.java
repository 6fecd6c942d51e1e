/*
 * Implements MailAPIService by passing each operation to the provider that MailAPIServiceFactory
 * picks on every call from the configuration given. Three private overloads turn an
 * EmailToTicketConfig, a MailConfig or a pair of enums into the factory's string arguments. When
 * no access-token config is set they pass an empty string, which makes a Microsoft connection use
 * the client-secret service. The factory must be injected through setMailAPIServiceFactory before
 * any call, or every method throws NullPointerException.
 */
package net.belsavia.ehelpdesk.service.mail.api;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.common.utils.MailFolderHolder;
import net.belsavia.ehelpdesk.domain.AccessTokenConfigEnum;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;
import net.belsavia.ehelpdesk.service.mail.MailAPIService;

public class MailAPIServiceImpl implements MailAPIService {
    private MailAPIServiceFactory mailAPIServiceFactory;

    @Override
    public List<EmailMessage> getMessages(EmailToTicketConfig emailToTicketConfig) throws Exception {

        return getMailAPIService(emailToTicketConfig).getMessages(emailToTicketConfig);
    }

    public MailFolderHolder connectToFolder(EmailToTicketConfig emailToTicketConfig) throws Exception {

        return getMailAPIService(emailToTicketConfig).connectToFolder(emailToTicketConfig);
    }

    /**
     * Goes through the enum overload, whose result is cast to AbstractMicrosoftMailAPIService
     * before adminConsent is called. The arguments pass through unchanged. With the CERTIFICATE
     * setting, the chosen service returns null.
     */
    public String adminConsent(MailConnectionTypeEnum connectionTypeEnum, AccessTokenConfigEnum accessTokenConfigEnum, String state, String clientId, String redirectUrl,
            String clientSecret, String tenantId) throws InterruptedException, ExecutionException, IOException, URISyntaxException {
        return getMailAPIService(connectionTypeEnum, accessTokenConfigEnum).adminConsent(state, clientId, redirectUrl,
                clientSecret, tenantId);
    }

    @Override
    public void sendMail(MailConfig mailConfig, EmailMessageHolder emailMessageHolder) throws Exception {
        // Outgoing mail is routed by the MailConfig's out connection type rather than by an
        // EmailToTicketConfig.
        getMailAPIService(mailConfig).sendMail(mailConfig, emailMessageHolder);
    }

    @Override
    public void deleteMessage(EmailToTicketConfig emailToTicketConfig, String messageId) throws Exception {
        getMailAPIService(emailToTicketConfig).deleteMessage(emailToTicketConfig, messageId);
    }

    /**
     * Same mapping as the other overloads, but built from enums. A null connectionTypeEnum throws
     * NullPointerException. The cast needs the factory to return a service of the Microsoft type
     * for the given connection type, or it fails with ClassCastException.
     */
    private AbstractMicrosoftMailAPIService getMailAPIService(MailConnectionTypeEnum connectionTypeEnum, AccessTokenConfigEnum accessTokenConfigEnum) {
        AbstractMicrosoftMailAPIService serviceAPI;
        if (accessTokenConfigEnum != null) {
            serviceAPI = (AbstractMicrosoftMailAPIService) mailAPIServiceFactory.getMailAPIProvider(connectionTypeEnum.name(),
                    accessTokenConfigEnum.name());
        } else {
            serviceAPI = (AbstractMicrosoftMailAPIService) mailAPIServiceFactory.getMailAPIProvider(connectionTypeEnum.name(), "");
        }
        return serviceAPI;
    }

    /**
     * Example: connection type MICROSOFT with access-token config CERTIFICATE yields the
     * certificate service. The same type with no access-token config becomes MICROSOFT plus "" and
     * yields the client-secret service. A null connection type throws NullPointerException.
     */
    private AbstractMailAPIService getMailAPIService(EmailToTicketConfig emailToTicketConfig) {
        AbstractMailAPIService serviceAPI;
        if (emailToTicketConfig.getAccessTokenConfig() != null) {
            serviceAPI = mailAPIServiceFactory.getMailAPIProvider(emailToTicketConfig.getConnectionType().name(),
                    emailToTicketConfig.getAccessTokenConfig().name());
        } else {
            serviceAPI = mailAPIServiceFactory.getMailAPIProvider(emailToTicketConfig.getConnectionType().name(), "");
        }
        return serviceAPI;
    }

    /**
     * Reads getOutConnectionType, not a general connection type, so sending is routed
     * independently of how inbound mail is configured.
     */
    private AbstractMailAPIService getMailAPIService(MailConfig mailConfig) {
        AbstractMailAPIService serviceAPI;
        if (mailConfig.getAccessTokenConfig() != null) {
            serviceAPI = mailAPIServiceFactory.getMailAPIProvider(mailConfig.getOutConnectionType().name(),
                    mailConfig.getAccessTokenConfig().name());
        } else {
            serviceAPI = mailAPIServiceFactory.getMailAPIProvider(mailConfig.getOutConnectionType().name(), "");
        }
        return serviceAPI;
    }


    public void setMailAPIServiceFactory(MailAPIServiceFactory mailAPIServiceFactory) {
        this.mailAPIServiceFactory = mailAPIServiceFactory;
    }
}
