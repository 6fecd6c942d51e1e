/*
 * Checks attachment storage when Google Drive is the active provider. Before each test a local
 * Drive server runs over a temporary directory and its base URL is saved as the Google Drive host
 * property; after each test the provider config and the property are removed and the server is
 * stopped. The test activates the provider with a service-account key, picks /tickets/2024 through
 * ExternalStorageDirectoryController, and saves, reads and deletes an attachment through
 * AttachmentService while checking the file on disk. It then lists the folder tree with an
 * authorized-user key.
 */
package net.belsavia.ehelpdesk.web.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.StorageConfigService;
import net.belsavia.ehelpdesk.service.attachments.GoogleDriveAttachmentServiceHelper;
import net.belsavia.ehelpdesk.stubs.cloud.GoogleDriveServer;
import net.belsavia.ehelpdesk.web.AbstractWebTest;

import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

public class GoogleDriveStorageTest extends AbstractWebTest {

    @Autowired
    private AttachmentService attachmentService;

    @Autowired
    private PropertiesService propertiesService;

    @Autowired
    private StorageConfigService storageConfigService;

    private GoogleDriveServer drive;

    @Before
    public void startDrive() throws Exception {
        // The server is started before its base URL is read and stored, so attachment calls made
        // during the test are sent to it.
        drive = new GoogleDriveServer(0, Files.createTempDirectory("gdrive"));
        drive.start();
        propertiesService.saveProperties(GoogleDriveAttachmentServiceHelper.GOOGLE_DRIVE_HOST, drive.getBaseUrl());
    }

    @After
    public void stopDrive() {
        // The config and host property are removed before the server stops, so later tests do not
        // find Google Drive active and pointing at a server that is no longer running.
        storageConfigService.deleteStorageProviderConfig(StorageProviderEnum.GOOGLE_DRIVE);
        propertiesService.deletePropertyByName(GoogleDriveAttachmentServiceHelper.GOOGLE_DRIVE_HOST);
        drive.stop();
    }

    @Test
    public void attachmentStoredWithGoogleDriveActiveLandsInTheChosenFolderAndReadsBack() throws Exception {
        // /tickets/2024 and /kb are created directly on the server's disk so that the tree listing
        // at the end has known folders.
        Path folder = Files.createDirectories(drive.getRoot().resolve("tickets").resolve("2024"));
        Files.createDirectories(drive.getRoot().resolve("kb"));
        // Saving a config for GOOGLE_DRIVE is what makes the attachment saved below land on Drive,
        // as the provider check after save confirms.
        storageConfigService.saveStorageProviderConfig(StorageProviderEnum.GOOGLE_DRIVE, drive.serviceAccountKey());
        MockMvc mvc = behindLicence(ExternalStorageDirectoryController.class);
        // The PUT makes /tickets/2024 the target folder for new attachments.
        mvc.perform(put("/external/storage/directory/structure/GOOGLE_DRIVE")
                        .contentType(MediaType.APPLICATION_JSON).content("{\"locationPath\":\"/tickets/2024\"}"))
                .andExpect(status().isOk());

        byte[] content = "scanner drivers for room 12".getBytes(StandardCharsets.UTF_8);
        Attachment attachment = new Attachment();
        attachment.setFileName("drivers.txt");
        attachment.setContentType("text/plain");
        attachment.setFileData(content);
        attachmentService.save(attachment);

        assertEquals(StorageProviderEnum.GOOGLE_DRIVE, attachment.getStorageProvider());
        // The stored name is the base name, a hyphen, the attachment id and the extension:
        // "drivers.txt" with id 42 becomes "drivers-42.txt".
        Path stored = folder.resolve("drivers-" + attachment.getId() + ".txt");
        assertArrayEquals(content, Files.readAllBytes(stored));
        assertArrayEquals(content, attachmentService.getById(attachment.getId()).getFileData());
        attachmentService.delete(attachmentService.getById(attachment.getId()));
        // Deleting the attachment also has to remove its file from the Drive folder.
        assertFalse(Files.exists(stored));

        // The key is swapped for an authorized-user one, so the directory listing is checked with
        // the second kind of credential as well.
        storageConfigService.saveStorageProviderConfig(StorageProviderEnum.GOOGLE_DRIVE, drive.authorizedUserKey());
        // The root's children may come back in any order, but the tickets folder must contain only
        // the 2024 folder.
        mvc.perform(get("/external/storage/directory/structure/GOOGLE_DRIVE"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.children[*].path", Matchers.containsInAnyOrder("/tickets", "/kb")))
                .andExpect(jsonPath("$.children[?(@.name == 'tickets')].children[*].path", Matchers.contains("/tickets/2024")));
    }
}
