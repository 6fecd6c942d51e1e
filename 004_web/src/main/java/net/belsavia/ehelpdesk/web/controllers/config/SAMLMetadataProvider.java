/*
 * Gives OpenSAML's reloading metadata provider its metadata from a file record stored through
 * SSOConfigFileService. The base class calls getMetadataIdentifier and fetchMetadata, and each
 * resolves the file again through getSamlMetadataAttachment. Both services must therefore be
 * injected through the setters before the provider first loads.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.util.Iterator;
import java.util.List;

import net.belsavia.ehelpdesk.domain.SAMLProfile;
import net.belsavia.ehelpdesk.domain.SSOConfigFile;
import net.belsavia.ehelpdesk.service.SAMLProfileService;
import net.belsavia.ehelpdesk.service.SSOConfigFileService;

import org.opensaml.saml2.metadata.provider.AbstractReloadingMetadataProvider;

public class SAMLMetadataProvider extends AbstractReloadingMetadataProvider {
    private SAMLProfileService samlProfileService;

    private SSOConfigFileService ssoConfigFileService;

    @Override
    protected String getMetadataIdentifier() {
        return getSamlMetadataAttachment().getFileName();
    }

    @Override
    protected byte[] fetchMetadata() {
        return getSamlMetadataAttachment().getFileData();
    }

    // Metadata file of the first active SAML profile
    private SSOConfigFile getSamlMetadataAttachment() {
        // Returned unchanged when no SAML profile is active, so callers get an SSOConfigFile whose
        // name and data are not set here.
        SSOConfigFile ssoConfigFile = new SSOConfigFile();
        List<SAMLProfile> samlProfiles = samlProfileService.getActiveSAMLProfiles();
        Iterator iterator = samlProfiles.iterator();
        if (iterator.hasNext()) {
            SAMLProfile samlProfile = (SAMLProfile) iterator.next();
            ssoConfigFile = ssoConfigFileService.getById(samlProfile.getMetadataId());
        }
        return ssoConfigFile;
    }

    public void setSamlProfileService(SAMLProfileService samlProfileService) {
        this.samlProfileService = samlProfileService;
    }

    public void setSsoConfigFileService(SSOConfigFileService ssoConfigFileService) {
        this.ssoConfigFileService = ssoConfigFileService;
    }
}
