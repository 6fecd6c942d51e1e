/*
 * Checks that when Dropbox is the attachment storage, a saved attachment is written into a local
 * DropboxServer's folder, is read back through AttachmentService and is removed from that folder
 * on delete. Each test starts a fresh server on a temporary root and points the DROP_BOX_HOST
 * property at it. The test body then turns Dropbox on through DropBoxProviderController's form
 * before saving. Cleanup restores DATABASE as the active provider and drops the host property
 * before stopping the server, so later tests in the same context do not write into a stopped
 * server.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.attachments.DropBoxAttachmentsService;
import net.belsavia.ehelpdesk.stubs.cloud.DropboxServer;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;

public class DropBoxStorageTest extends AbstractConfigServletTest {

    @Autowired
    private AttachmentService attachmentService;

    @Autowired
    private PropertiesService propertiesService;

    /**
     * Recreated for every test, so no files carry over between tests.
     */
    private DropboxServer dropbox;

    @Before
    public void startDropbox() throws Exception {
        // Port 0 is passed in, and the port actually used is read with getPort only after start,
        // which is why the host property is saved after start.
        dropbox = new DropboxServer(0, Files.createTempDirectory("dropbox"), DropboxServer.ACCESS_TOKEN);
        dropbox.start();
        propertiesService.saveProperties(DropBoxAttachmentsService.DROP_BOX_HOST, "http://" + DropboxServer.HOST + ":" + dropbox.getPort());
    }

    @After
    public void stopDropbox() {
        propertiesService.saveProperties("activeStorageProvider", StorageProviderEnum.DATABASE.name());
        propertiesService.deletePropertyByName(DropBoxAttachmentsService.DROP_BOX_HOST);
        dropbox.stop();
    }

    @Test
    public void attachmentStoredWithDropBoxActiveLandsInTheStandInAndReadsBack() throws Exception {
        MockMvc mvc = behindLicence(DropBoxProviderController.class);
        // The forwarded page must exist as a resource in the servlet context, not merely be named
        // by the controller; the URL also serves as the assertion message.
        String page = mvc.perform(get("/dropBox/new").session(adminSession())).andExpect(model().attributeExists("dropBoxConfig"))
                .andReturn().getResponse().getForwardedUrl();
        assertNotNull(page, wac.getServletContext().getResource(page));
        // Submitting the server's own access token is what makes Dropbox the provider used by the
        // save below.
        mvc.perform(post("/dropBox").param("authorizationHeader", DropboxServer.ACCESS_TOKEN).session(adminSession()))
                .andExpect(redirectedUrl("/config/general/generalConfig.glml"));
        // A nanoTime suffix keeps each run's files in their own folder inside the server root.
        propertiesService.saveProperties(StorageProviderEnum.DROP_BOX.name() + "_DIR", "/tickets-" + System.nanoTime());

        byte[] content = "printer on floor 2 is jammed".getBytes(StandardCharsets.UTF_8);
        Attachment attachment = new Attachment();
        attachment.setFileName("jam.txt");
        attachment.setContentType("text/plain");
        attachment.setFileData(content);
        attachmentService.save(attachment);

        assertEquals(StorageProviderEnum.DROP_BOX, attachment.getStorageProvider());
        // The leading slash is dropped because Path.resolve returns an absolute argument
        // unchanged, so "/tickets-5/..." is resolved as "tickets-5/..." under the root. The
        // location is a directory that must hold exactly one file.
        File[] stored = dropbox.getRoot().resolve(attachment.getFileLocationPath().substring(1)).toFile().listFiles();
        assertEquals(1, stored.length);
        assertArrayEquals(content, Files.readAllBytes(stored[0].toPath()));
        // Reading through the service must return the same bytes that are on disk.
        assertArrayEquals(content, attachmentService.getById(attachment.getId()).getFileData());

        attachmentService.delete(attachmentService.getById(attachment.getId()));
        // The file was listed before the delete, so this checks that the file itself is gone.
        assertFalse(stored[0].exists());
    }
}
