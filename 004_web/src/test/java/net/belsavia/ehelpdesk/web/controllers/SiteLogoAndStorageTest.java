/*
 * Tests the custom site logo endpoint, the logo API and two storage settings endpoints, setting
 * and reading values through PropertiesService. The logo test saves an Attachment, points
 * siteLogoAttachId at it and turns useCustomSiteLogo on. It then checks the bytes served, the
 * content type, the If-Modified-Since handling and the JSON of the logo API, and undoes those
 * settings at the end. The storage tests change activeStorageProvider, so @After sets it back to
 * DATABASE after each test.
 */
package net.belsavia.ehelpdesk.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Date;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.web.AbstractWebTest;
import net.belsavia.ehelpdesk.web.api.controllers.LogoApiController;
import net.belsavia.ehelpdesk.web.api.controllers.StorageProviderConfigController;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

public class SiteLogoAndStorageTest extends AbstractWebTest {

    @Autowired private PropertiesService propertiesService;
    @Autowired private AttachmentService attachmentService;

    @After
    public void backToDatabaseStorage() {
        // This runs even when a test fails, so a test that switches the provider cannot leave it
        // active for the next one.
        propertiesService.saveProperties("activeStorageProvider", StorageProviderEnum.DATABASE.name());
    }

    @Test
    public void customSiteLogoIsServedAndMissingOneIs404() throws Exception {
        MockMvc mvc = behindLicence(CustomSiteLogoController.class, LogoApiController.class);
        // An empty attachment id is expected to mean there is no logo, answered with 404.
        propertiesService.saveProperties("siteLogoAttachId", "");
        mvc.perform(get("/customsitelogo")).andExpect(status().isNotFound());

        Attachment logo = new Attachment();
        logo.setFileName("logo.gif");
        logo.setContentType("image/gif");
        logo.setFileData(new byte[] {'G', 'I', 'F', '8', '9', 'a'});
        // The modified date is set one minute back, so that the later request sending the current
        // time as If-Modified-Since is newer and gets a 304.
        logo.setLastModifiedDate(new Date(System.currentTimeMillis() - 60000));
        attachmentService.save(logo);
        propertiesService.saveProperties("siteLogoAttachId", String.valueOf(logo.getId()));
        propertiesService.saveProperties("useCustomSiteLogo", "true");

        // The body must equal the stored file data byte for byte, with the attachment's content
        // type as the response type.
        mvc.perform(get("/customsitelogo"))
                .andExpect(status().isOk())
                .andExpect(content().contentType("image/gif"))
                .andExpect(content().bytes(logo.getFileData()));
        mvc.perform(get("/customsitelogo").header("If-Modified-Since", new Date()))
                .andExpect(status().isNotModified());

        // The logo API is expected to report a custom logo with baseUrl as its logoUrl, while its
        // self link is built from the request host.
        propertiesService.saveProperties("baseUrl", "http://desk.example");
        mvc.perform(get("/api/logo").accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.content.logoType").value("custom"))
                .andExpect(jsonPath("$.content.logoUrl").value("http://desk.example"))
                .andExpect(jsonPath("$.links[0].href").value("http://localhost/api/logo"));

        // The attachment and both logo properties are reset here by hand, since @After resets only
        // the storage provider.
        attachmentService.delete(attachmentService.getById(logo.getId()));
        propertiesService.saveProperties("siteLogoAttachId", "");
        propertiesService.saveProperties("useCustomSiteLogo", "false");
    }

    @Test
    public void storageConfigIsDeletedThroughTheApi() throws Exception {
        MockMvc mvc = behindLicence(StorageProviderConfigController.class);
        // The DROP_BOX value serves as the property name for its token, and the provider is made
        // active so the fallback after the delete can be seen.
        propertiesService.saveProperties(StorageProviderEnum.DROP_BOX.value(), "dropbox-token");
        propertiesService.saveProperties("activeStorageProvider", StorageProviderEnum.DROP_BOX.name());

        // Deleting the DROP_BOX config is expected to remove its token property and make DATABASE
        // the active provider again.
        mvc.perform(delete("/api/storage/config/DROP_BOX")).andExpect(status().isOk());
        assertNull(propertiesService.getPropertiesValueByName(StorageProviderEnum.DROP_BOX.value()));
        assertEquals("DATABASE", propertiesService.getPropertiesValueByName("activeStorageProvider"));
    }

    @Test
    public void serverFolderLocationIsSetThroughTheDirectoryApi() throws Exception {
        MockMvc mvc = behindLicence(ExternalStorageDirectoryController.class);
        // The locationPath in the PUT body is expected to be stored under the SERVER_DIR property;
        // the GET after it only has to answer 200.
        mvc.perform(put("/external/storage/directory/structure/SERVER")
                        .contentType(MediaType.APPLICATION_JSON).content("{\"locationPath\":\"/srv/ehd-attachments\"}"))
                .andExpect(status().isOk());
        assertEquals("/srv/ehd-attachments", propertiesService.getPropertiesValueByName("SERVER_DIR"));
        mvc.perform(get("/external/storage/directory/structure/SERVER")).andExpect(status().isOk());
    }
}
