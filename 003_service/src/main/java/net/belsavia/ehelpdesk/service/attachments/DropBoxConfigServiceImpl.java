/*
 * Reads and saves the DropBox authorization value in application properties under the key
 * DROP_BOX.value(), which DropBoxAttachmentsService reads as its access token.
 */
package net.belsavia.ehelpdesk.service.attachments;

import net.belsavia.ehelpdesk.domain.DropBoxConfig;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.DropBoxConfigService;
import net.belsavia.ehelpdesk.service.PropertiesService;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

/**
 * Service class for accessing DropBox Configuration
 */
public class DropBoxConfigServiceImpl implements DropBoxConfigService {

    private PropertiesService propertiesService;

    public DropBoxConfig getDropBoxConfig() {
        String dropBoxProperties = propertiesService.getPropertiesValueByName(StorageProviderEnum.DROP_BOX.value());
        return buildDropBoxConfiguration(dropBoxProperties);
    }

    /**
     * After storing the value it sets activeStorageProvider to DROP_BOX, so AttachmentServiceImpl
     * sends later saves to DropBox.
     */
    public void saveDropBoxConfig(DropBoxConfig dropBoxConfig) {
        assertRequestModel(dropBoxConfig);
        propertiesService.saveProperties(StorageProviderEnum.DROP_BOX.value(), dropBoxConfig.getAuthorizationHeader());
        markStorageProviderAsActive(StorageProviderEnum.DROP_BOX);
    }

    private void markStorageProviderAsActive(StorageProviderEnum storageProvider) {
        propertiesService.saveProperties("activeStorageProvider", storageProvider.name());
    }

    /**
     * Spring Assert throws IllegalArgumentException for a null request or an empty authorization
     * header, before anything is written.
     */
    private void assertRequestModel(DropBoxConfig dropBoxConfig) {
        Assert.notNull(dropBoxConfig, "Request object cannot be null");
        Assert.isTrue(!StringUtils.isEmpty(dropBoxConfig.getAuthorizationHeader()), "AppSecret cannot be null");
    }

    /**
     * Nothing is checked on read: when the property is unset, the config simply carries whatever
     * the properties service returned.
     */
    private DropBoxConfig buildDropBoxConfiguration(String dropBoxProperties) {
        DropBoxConfig dropBoxConfig = new DropBoxConfig();
        dropBoxConfig.setAuthorizationHeader(dropBoxProperties);
        return dropBoxConfig;
    }

    public PropertiesService getPropertiesService() {
        return propertiesService;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}
