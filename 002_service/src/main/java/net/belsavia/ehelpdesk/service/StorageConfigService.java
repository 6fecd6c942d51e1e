package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.StorageProviderEnum;

public interface StorageConfigService {


    /**
     * method to persist storage provider config data
     * @param storageProvider
     * @param config - json
     */
    void saveStorageProviderConfig(StorageProviderEnum storageProvider, String config);


    /**
     * Method to delete a given Storage Provider config
     * @param storageProvider
     */
    public void deleteStorageProviderConfig(StorageProviderEnum storageProvider);
}
