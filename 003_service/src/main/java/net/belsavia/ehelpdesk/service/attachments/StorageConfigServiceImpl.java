/*
 * Switches the active storage provider and stores or clears its key, all through
 * PropertiesService. Saving validates the provider, writes its key unless it is DATABASE, then
 * records the provider's name under activeStorageProvider. Deleting writes a null key and makes
 * DATABASE the active provider.
 */
package net.belsavia.ehelpdesk.service.attachments;

import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.StorageConfigService;
import net.belsavia.ehelpdesk.service.attachments.exception.InvalidStorageProviderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageConfigServiceImpl implements StorageConfigService {

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Set through the setter; every method here needs it set.
     */
    private PropertiesService propertiesService;

    @Override
    public void saveStorageProviderConfig(StorageProviderEnum storageProvider, String configValue) {
        assertValidStorageProvider(storageProvider);
        if (StorageProviderEnum.DATABASE != storageProvider) saveStorageProviderKey(storageProvider, configValue);
        markStorageProviderAsActive(storageProvider);
    }

    @Override
    public void deleteStorageProviderConfig(StorageProviderEnum storageProvider) {
        assertValidStorageProvider(storageProvider);
        // Deleting DATABASE still writes a null under its ClientKey key, though saving skips that
        // key.
        saveStorageProviderKey(storageProvider, null);
        markStorageProviderAsActive(StorageProviderEnum.DATABASE);
    }

    private void assertValidStorageProvider(StorageProviderEnum storageProvider) {
        // Checks the name against the enum's own constants; a null provider throws
        // NullPointerException on name() before this test.
        if (!StorageProviderEnum.contains(storageProvider.name())) {
            logger.error("Invalid storage provider = {}", storageProvider);
            throw new InvalidStorageProviderException(String.format("Storage provider with name %s does not exist", storageProvider));
        }
    }

    private void saveStorageProviderKey(StorageProviderEnum storageProvider, String configValue) {
        // DROP_BOX uses its value as the key; any other provider uses its value followed by
        // ClientKey.
        String key = StorageProviderEnum.DROP_BOX == storageProvider ? storageProvider.value() : storageProvider.value() + "ClientKey";
        propertiesService.saveProperties(key, configValue);
    }

    private void markStorageProviderAsActive(StorageProviderEnum storageProvider) {
        propertiesService.saveProperties("activeStorageProvider", storageProvider.name());
    }

    public PropertiesService getPropertiesService() {
        return propertiesService;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}
