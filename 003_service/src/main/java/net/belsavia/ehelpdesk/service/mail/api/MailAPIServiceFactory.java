/*
 * Maps a connection type name and an access-token setting name to one of three injected mail API
 * services: Microsoft by certificate, Microsoft by client secret, or Gmail. The services are set
 * through the setters before use. Every call returns those same instances, so all callers share
 * them.
 */
package net.belsavia.ehelpdesk.service.mail.api;

import net.belsavia.ehelpdesk.domain.AccessTokenConfigEnum;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.service.mail.api.exception.InvalidMailAPIConfigException;

public class MailAPIServiceFactory {

    private MicrosoftAPIByClientSecretService microsoftAPIByClientSecretService;

    private MicrosoftAPIByCertificateService microsoftAPIByCertificateService;

    private GmailAPIService gmailAPIService;

    /**
     * For MICROSOFT, only an access-token setting equal to CERTIFICATE selects the certificate
     * service. An empty string or any other value selects the client-secret service. Any type
     * other than MICROSOFT or GMAIL throws InvalidMailAPIConfigException. A null connectionType
     * throws NullPointerException, and so does a null accessTokenConfig on the Microsoft branch.
     * If the matching setter was never called, null is returned.
     */
    public AbstractMailAPIService getMailAPIProvider(String connectionType, String accessTokenConfig) {
        AbstractMailAPIService serviceAPI;
        if (connectionType.equals(MailConnectionTypeEnum.MICROSOFT.name())) {
            if(!accessTokenConfig.isEmpty() && accessTokenConfig.equals(AccessTokenConfigEnum.CERTIFICATE.name())) {
                serviceAPI = microsoftAPIByCertificateService;
            } else {
                serviceAPI = microsoftAPIByClientSecretService;
            }
        } else if (connectionType.equals(MailConnectionTypeEnum.GMAIL.name())) {
            serviceAPI = gmailAPIService;
        } else{
            throw new InvalidMailAPIConfigException("Unknown mail api with name " + connectionType);
        }

        return serviceAPI;
    }

    public void setGmailAPIService(GmailAPIService gmailAPIService) {
        this.gmailAPIService = gmailAPIService;
    }

    public void setMicrosoftAPIByClientSecretService(MicrosoftAPIByClientSecretService microsoftAPIByClientSecretService) {
        this.microsoftAPIByClientSecretService = microsoftAPIByClientSecretService;
    }

    public void setMicrosoftAPIByCertificateService(MicrosoftAPIByCertificateService microsoftAPIByCertificateService) {
        this.microsoftAPIByCertificateService = microsoftAPIByCertificateService;
    }
}
