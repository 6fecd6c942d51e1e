/*
 * Reads and saves the server storage folder path, kept under the SERVER constant's value plus
 * _DIR, the same key ServerStorageProviderService reads. Saving validates the request, writes the
 * path and only then marks SERVER as the active provider, so a rejected request changes nothing.
 */
package net.belsavia.ehelpdesk.service.attachments;

import net.belsavia.ehelpdesk.domain.ServerConfig;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.ServerConfigService;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class ServerConfigServiceImpl implements ServerConfigService {

    private PropertiesService propertiesService;

    @Override
    public ServerConfig getServerConfig() {
        // Whatever PropertiesService returns, including an absent value, is placed as is into the
        // ServerConfig.
        String serverConfigProperties = propertiesService.getPropertiesValueByName(StorageProviderEnum.SERVER.value() + "_DIR");
        return buildServerConfiguration(serverConfigProperties);
    }

    @Override
    public void saveServerConfig(ServerConfig serverConfig) {
        // Spring's Assert throws IllegalArgumentException here, before anything is written.
        assertRequestModel(serverConfig);
        propertiesService.saveProperties(StorageProviderEnum.SERVER.value() + "_DIR", serverConfig.getLocationPath());
        markStorageProviderAsActive(StorageProviderEnum.SERVER);
    }

    public PropertiesService getPropertiesService() {
        return propertiesService;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }

    /**
     * Stores the enum's name, not its value, under activeStorageProvider, the same key
     * StorageConfigServiceImpl writes.
     */
    private void markStorageProviderAsActive(StorageProviderEnum storageProvider) {
        propertiesService.saveProperties("activeStorageProvider", storageProvider.name());
    }

    private void assertRequestModel(ServerConfig serverConfig) {
        Assert.notNull(serverConfig, "Request object cannot be null");
        // Null and empty paths fail; a whitespace-only path passes.
        Assert.isTrue(!StringUtils.isEmpty(serverConfig.getLocationPath()), "Path to the folder cannot be null");
    }

    private ServerConfig buildServerConfiguration(String serverConfigProperties) {
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setLocationPath(serverConfigProperties);
        return serverConfig;
    }
}
