/*
 * Exercises the general configuration page and the server-folder storage provider through their
 * controllers. One test saves every setting together with an uploaded logo, reads them back from
 * the page model and then removes the logo. Another posts invalid values and checks both the field
 * errors and that the storage provider did not change. The last switches storage to a server
 * folder, saves, reads and deletes an attachment on disk, then removes the provider. After each
 * test DATABASE is restored as the active provider.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.file.Files;

import net.belsavia.ehelpdesk.common.utils.PropertiesConstants;
import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;
import net.belsavia.ehelpdesk.web.forms.GeneralConfig;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class GeneralConfigTest extends AbstractConfigServletTest {

    @Autowired private PropertiesService propertiesService;
    @Autowired private AttachmentService attachmentService;

    @After
    public void backToDatabaseStorage() {
        propertiesService.saveProperties("activeStorageProvider", StorageProviderEnum.DATABASE.name());
    }

    /**
     * Fills the whole settings form on any builder, so the same values can go out as a plain POST
     * or as a multipart upload. The "_name" parameters are Spring's checkbox markers: a field sent
     * with only its marker binds to false, and one sent with a value takes that value. Here
     * allowUserRegistration and displayKbSuggestion end up true, while allowLoginKbsearch and
     * allowEarlyClosureOfParentTickets end up false.
     */
    private static MockHttpServletRequestBuilder settings(MockHttpServletRequestBuilder builder, String uploadLocation,
                                                          String maxUploadSize, String sessionTimeoutLength) {
        return builder.param("baseUrl", "http://helpdesk.example:8080")
                .param("maxUploadSize", maxUploadSize)
                .param("marqueeText", "Maintenance tonight")
                .param("marqueeUrl", "status.example/now")
                .param("sessionTimeoutLength", sessionTimeoutLength)
                .param("allowUserRegistration", "true").param("_allowUserRegistration", "on")
                .param("_allowLoginKbsearch", "on")
                .param("displayKbSuggestion", "true").param("_displayKbSuggestion", "on")
                .param("_allowEarlyClosureOfParentTickets", "on")
                .param("uploadLocation", uploadLocation)
                .param("logoType", "custom")
                .param("googleAutocompleteApiKey", "ac-key")
                .param("recaptchaSiteKey", "rc-key");
    }

    @Test
    public void settingsAreSavedWithLogoAndReadBackOnThePage() throws Exception {
        MockMvc mvc = behindLicence(GeneralConfigController.class);
        // Arbitrary bytes; the test only checks that they come back unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Valid values: DATABASE storage, a maxUploadSize of 7 and a session timeout of 45. On
        // success the page redirects to itself with an exampleBaseUrl query.
        mvc.perform(settings(fileUpload("/general/generalConfig.glml")
                        .file(new MockMultipartFile("multipartFile", "logo.png", "image/png", png)), "DATABASE", "7", "45")
                        .session(adminSession()))
                .andExpect(redirectedUrlPattern("/config/general/generalConfig.glml?exampleBaseUrl=*"));

        // The saved logo is found through the attachment id kept in the siteLogoAttachId property.
        Attachment logo = attachmentService.getById(Integer.valueOf(propertiesService.getPropertiesValueByName("siteLogoAttachId")));
        assertArrayEquals(png, logo.getFileData());
        assertEquals(StorageProviderEnum.DATABASE, logo.getStorageProvider());

        MvcResult page = mvc.perform(get("/general/generalConfig.glml").session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/generalConfig.jsp"))
                .andExpect(model().attributeExists("exampleBaseUrl"))
                .andReturn();
        GeneralConfig gc = (GeneralConfig) page.getModelAndView().getModel().get("generalConfig");
        assertEquals("http://helpdesk.example:8080", gc.getBaseUrl());
        assertEquals(Integer.valueOf(7), gc.getMaxUploadSize());
        assertEquals(Integer.valueOf(45), gc.getSessionTimeoutLength());
        assertEquals("Maintenance tonight", gc.getMarqueeText());
        assertEquals("http://status.example/now", gc.getMarqueeUrl());
        assertTrue(gc.getAllowUserRegistration() && gc.getDisplayKbSuggestion());
        // Only the markers were sent for these two, so both bind to false.
        assertTrue(!gc.getAllowLoginKbsearch() && !gc.getAllowEarlyClosureOfParentTickets());
        assertEquals("DATABASE", gc.getUploadLocation());
        assertEquals("custom", gc.getLogoType());
        assertEquals("ac-key", gc.getGoogleAutocompleteApiKey());
        assertEquals("rc-key", gc.getRecaptchaSiteKey());

        // Removing the custom logo clears the id to an empty string and sets useCustomSiteLogo to
        // "false".
        mvc.perform(post("/general/delete-custom-sitelogo").session(adminSession())).andExpect(status().isOk());
        assertEquals("", propertiesService.getPropertiesValueByName("siteLogoAttachId"));
        assertEquals("false", propertiesService.getPropertiesValueByName("useCustomSiteLogo"));
    }

    @Test
    public void invalidSettingsAreRefusedAndNothingIsSaved() throws Exception {
        MockMvc mvc = behindLicence(GeneralConfigController.class);
        // An empty Google Drive client key makes the GOOGLE_DRIVE choice below fail validation.
        propertiesService.saveProperties(PropertiesConstants.GDRIVE_DRIVE_CLIENT_KEY, "");
        // Three faults at once: the unknown storage NOWHERE, a maxUploadSize of 0 and an empty
        // timeout. Each is reported on its own field, and the page is shown again.
        mvc.perform(settings(post("/general/generalConfig.glml"), "NOWHERE", "0", "").session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/generalConfig.jsp"))
                .andExpect(model().attributeHasFieldErrorCode("generalConfig", "maxUploadSize", "generalConfig.maxUploadSize.invalid"))
                .andExpect(model().attributeHasFieldErrorCode("generalConfig", "sessionTimeoutLength", "global.fieldRequired"))
                .andExpect(model().attributeHasFieldErrorCode("generalConfig", "uploadLocation", "generalConfig.uploadLocation.invalid"));
        // The numbers are valid this time, so the only error left is the missing Drive client key.
        mvc.perform(settings(post("/general/generalConfig.glml"), "GOOGLE_DRIVE", "7", "45").session(adminSession()))
                .andExpect(model().attributeHasFieldErrorCode("generalConfig", "googleDriveClientKey", "generalConfig.googleDriveClientKey.required"));
        // Neither refused post changed the active provider.
        assertEquals("DATABASE", propertiesService.getPropertiesValueByName("activeStorageProvider"));
    }

    @Test
    public void attachmentsGoToTheServerFolderAndAreReadBack() throws Exception {
        MockMvc mvc = behindLicence(ServerProviderController.class, StorageProviderController.class, GeneralConfigController.class);
        File folder = Files.createTempDirectory("ehd-server-storage").toFile();

        mvc.perform(get("/server/new").session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/fileSystemConfigForm.jsp"))
                .andExpect(model().attributeExists("serverConfig"));
        // Saving a folder path redirects to the general page and makes SERVER the active provider.
        mvc.perform(post("/server").param("locationPath", folder.getPath()).session(adminSession()))
                .andExpect(redirectedUrl("/config/general/generalConfig.glml"));
        assertEquals("SERVER", propertiesService.getPropertiesValueByName("activeStorageProvider"));

        Attachment attachment = new Attachment();
        attachment.setFileName("notes.txt");
        attachment.setContentType("text/plain");
        attachment.setFileData("first".getBytes());
        attachmentService.save(attachment);
        // For this provider the location path is the stored file itself, placed directly in the
        // chosen folder. Canonical forms are compared so that symlinked temp paths still match.
        File stored = new File(attachment.getFileLocationPath());
        assertEquals(folder.getCanonicalFile(), stored.getParentFile().getCanonicalFile());
        // Overwriting the file on disk and then reading "from the folder" back shows that getById
        // reads the file, not a copy kept from save.
        Files.write(stored.toPath(), "from the folder".getBytes());
        Attachment read = attachmentService.getById(attachment.getId());
        assertEquals(StorageProviderEnum.SERVER, read.getStorageProvider());
        assertEquals("notes.txt", read.getFileName());
        assertEquals("from the folder", new String(read.getFileData()));
        attachmentService.delete(read);
        // Deleting the attachment removes its file from the folder.
        assertTrue(!stored.exists());

        // Deleting the provider answers 200 and falls back to DATABASE.
        mvc.perform(delete("/storageProvider/SERVER").session(adminSession())).andExpect(status().isOk());
        assertEquals("DATABASE", propertiesService.getPropertiesValueByName("activeStorageProvider"));
    }
}
