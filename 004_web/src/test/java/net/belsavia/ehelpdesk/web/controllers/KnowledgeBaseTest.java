/*
 * Checks the knowledge-base edit form, the PDF export, attachment downloads and the REST API.
 * Before each test a Hibernate session is opened and bound to the thread, so service calls and
 * lazy collections use it, and the admin is put into the Spring Security context; after each test
 * both are undone and the session is closed. Subjects and group names come from a nanoTime-based
 * string, so searches find this test's articles. The local json matcher follows a small dotted
 * path with indexes through the response, parsed with Jackson.
 */
package net.belsavia.ehelpdesk.web.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.KnowledgeTag;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.KnowledgeBaseService;
import net.belsavia.ehelpdesk.service.UserDetailsImpl;
import net.belsavia.ehelpdesk.web.AbstractWebTest;
import net.belsavia.ehelpdesk.web.api.controllers.KnowledgeBaseApiController;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.orm.hibernate4.SessionHolder;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.web.util.NestedServletException;

public class KnowledgeBaseTest extends AbstractWebTest {

    @Autowired private SessionFactory sessionFactory;
    @Autowired private KnowledgeBaseService knowledgeBaseService;
    @Autowired private GroupService groupService;

    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own value.
     */
    private final String unique = "kb" + System.nanoTime();
    private Session session;

    @Before
    public void openSessionAndSignIn() {
        session = sessionFactory.openSession();
        // Binding a SessionHolder makes this session the one Spring's Hibernate support uses for
        // sessionFactory on this thread, so saved entities stay attached and lazy collections can
        // still be read later in the test.
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
        // The admin is signed in by default, which the PDF and attachment requests run under
        // unless a test signs in someone else.
        signIn(userService.getUserById(User.ADMIN_ID));
    }

    @After
    public void closeSession() {
        // Clearing the security context keeps a user signed in by one test, such as the outsider,
        // from carrying over to the next.
        SecurityContextHolder.clearContext();
        TransactionSynchronizationManager.unbindResource(sessionFactory);
        session.close();
    }

    /**
     * Replaces the current authentication with an authenticated token for the user; the
     * three-argument constructor marks the token as authenticated, and the credentials are null.
     */
    private void signIn(User user) {
        UserDetailsImpl details = new UserDetailsImpl(user);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(details, null, details.getAuthorities()));
    }

    /**
     * Saves a new group named with the unique string and an article in it with one text/plain
     * attachment. Each call makes a separate group, so two calls in one test give two groups with
     * the same name.
     */
    private KnowledgeBase article(boolean isPrivate, byte[] fileData) {
        Group group = new Group();
        group.setName(unique);
        groupService.saveGroup(group);
        KnowledgeBase kb = new KnowledgeBase();
        kb.setSubject(unique);
        kb.setProblem("<p>Printer is offline</p>");
        kb.setResolution("<p>Restart the spooler</p>");
        kb.setGroup(group);
        kb.setIsPrivate(isPrivate);
        Attachment attachment = new Attachment();
        attachment.setFileName("steps.txt");
        attachment.setContentType("text/plain");
        attachment.setFileData(fileData);
        kb.getAttachments().add(attachment);
        knowledgeBaseService.saveKnowledgeBase(kb);
        // The flush writes the rows and assigns ids before any request reads the article or its
        // attachment.
        session.flush();
        return kb;
    }

    @Test
    public void kbEditStoresTheArticleWithAttachmentsAndTags() throws Exception {
        MockMvc mvc = behindLicence(KBFormController.class);
        Group group = new Group();
        group.setName(unique);
        groupService.saveGroup(group);

        // The GET shows an empty form with the article and the group list in the model.
        mvc.perform(get("/kbManagement/kbEdit.glml").session(adminSession()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/kbEdit.jsp")).andExpect(model().attributeExists("kb", "groupList"));

        // The upload part is named attchmnt; the file-name check below shows the controller stored
        // it under that part name.
        MockMultipartFile file = new MockMultipartFile("attchmnt", "howto.txt", "text/plain", "step one".getBytes());
        MvcResult result = mvc.perform(fileUpload("/kbManagement/kbEdit.glml").file(file).session(adminSession())
                .param("subject", unique).param("problem", "VPN drops").param("resolution", "Update the client")
                .param("group", group.getId().toString()).param("isPrivate", "true").param("tags", "vpn,network"))
                .andReturn();
        // A successful save redirects to the article view; the id is the text after the prefix, so
        // "/kb/kbView.glml?kbId=17" gives 17.
        String url = result.getResponse().getRedirectedUrl();
        assertTrue(url, url.startsWith("/kb/kbView.glml?kbId="));
        int id = Integer.parseInt(url.substring("/kb/kbView.glml?kbId=".length()));
        // Clearing the session makes the reload come from the database instead of the session
        // cache.
        session.clear();
        KnowledgeBase kb = knowledgeBaseService.getKnowledgeBaseById(id);
        assertEquals(group.getId(), kb.getGroup().getId());
        assertTrue(kb.getIsPrivate());
        assertEquals("howto.txt", kb.getAttachments().iterator().next().getFileName());
        assertArrayEquals("step one".getBytes(), kb.getAttachments().iterator().next().getFileData());
        List<String> tags = new ArrayList<String>();
        for (KnowledgeTag tag : kb.getKnowledgeTags()) {
            tags.add(tag.getValue());
        }
        // "vpn,network" is split at the comma into two tags.
        assertEquals(2, tags.size());
        assertTrue(tags.contains("vpn") && tags.contains("network"));

        // Posting with kbId edits the existing article: the tags are replaced by "wifi" alone, and
        // the attachment stays even though no file is sent.
        mvc.perform(fileUpload("/kbManagement/kbEdit.glml").session(adminSession()).param("kbId", String.valueOf(id))
                .param("subject", unique).param("group", group.getId().toString()).param("tags", "wifi"))
                .andExpect(redirectedUrl("/kb/kbView.glml?kbId=" + id));
        session.clear();
        kb = knowledgeBaseService.getKnowledgeBaseById(id);
        assertEquals(1, kb.getKnowledgeTags().size());
        assertEquals("wifi", kb.getKnowledgeTags().get(0).getValue());
        assertEquals(1, kb.getAttachments().size());

        // A subject of only a space fails validation, returns to the form with a subject field
        // error, and repopulates the group list.
        mvc.perform(fileUpload("/kbManagement/kbEdit.glml").session(adminSession()).param("subject", " "))
                .andExpect(forwardedUrl("/WEB-INF/jsp/kbEdit.jsp")).andExpect(model().attributeHasFieldErrors("kb", "subject"))
                .andExpect(model().attributeExists("groupList"));
        // Cancel without kbId returns to the management list; with kbId it returns to that
        // article's view.
        mvc.perform(fileUpload("/kbManagement/kbEdit.glml").session(adminSession()).param("cancel", "Cancel"))
                .andExpect(redirectedUrl("/kbManagement/kbManagement.glml"));
        mvc.perform(fileUpload("/kbManagement/kbEdit.glml").session(adminSession()).param("kbId", String.valueOf(id)).param("cancel", "Cancel"))
                .andExpect(redirectedUrl("/kb/kbView.glml?kbId=" + id));
    }

    @Test
    public void privateArticlePdfOnlyForAdminAndGroupMembers() throws Exception {
        KnowledgeBase kb = article(true, "x".getBytes());
        MockMvc mvc = behindLicence(KnowledgeBaseController.class);
        // The admin from the security context is still signed in; the HTTP session is a new, empty
        // one.
        MvcResult result = mvc.perform(get("/knowledgebase/" + kb.getId() + "/pdf")
                .session(new org.springframework.mock.web.MockHttpSession(wac.getServletContext())))
                .andExpect(status().isOk()).andReturn();
        assertEquals("application/pdf", result.getResponse().getContentType());
        // ISO-8859-1 maps each byte to one character, so the check reads the raw %PDF header.
        assertTrue(new String(result.getResponse().getContentAsByteArray(), "ISO-8859-1").startsWith("%PDF"));

        // This user belongs to no group, and signIn replaces the admin with them.
        User outsider = new User();
        outsider.setLoginId(unique);
        outsider.setFirstName("Out");
        outsider.setLastName("Sider");
        outsider.setEmail(unique + "@example.com");
        userService.saveUser(outsider);
        signIn(outsider);
        try {
            mvc.perform(get("/knowledgebase/" + kb.getId() + "/pdf"));
            fail("a private article is for its group and the admin only");
        } catch (NestedServletException e) {
            assertTrue(e.getCause() instanceof AccessDeniedException);
        }
    }

    @Test
    public void attachmentDownloads() throws Exception {
        MockMvc mvc = behindLicence(KnowledgeBaseAttachmentController.class);
        KnowledgeBase open = article(false, "public steps".getBytes());
        KnowledgeBase closed = article(true, "private steps".getBytes());
        // Attachment ids are read before the session is cleared, while the collections are still
        // loaded.
        Integer openAttach = open.getAttachments().iterator().next().getId();
        Integer closedAttach = closed.getAttachments().iterator().next().getId();
        session.clear();

        // The admin downloads the public attachment and receives the stored bytes and content
        // type.
        MvcResult result = mvc.perform(get("/kb-articles/" + open.getId() + "/attachments/" + openAttach))
                .andExpect(status().isOk()).andReturn();
        assertEquals("public steps", result.getResponse().getContentAsString());
        assertEquals("text/plain", result.getResponse().getContentType());
        // The public path serves an attachment from a non-private article and is expected to
        // answer 403 for one from a private article.
        mvc.perform(get("/kb-articles-pub/" + open.getId() + "/attachments/" + openAttach)).andExpect(status().isOk());
        mvc.perform(get("/kb-articles-pub/" + closed.getId() + "/attachments/" + closedAttach)).andExpect(status().isForbidden());
        // The non-public path is expected to answer 403 for the private article's attachment while
        // the admin is signed in.
        mvc.perform(get("/kb-articles/" + closed.getId() + "/attachments/" + closedAttach)).andExpect(status().isForbidden());
        // Asking for an attachment under an article it does not belong to is expected to give 400.
        mvc.perform(get("/kb-articles/" + open.getId() + "/attachments/" + closedAttach)).andExpect(status().isBadRequest());
        // 2147483647 is Integer.MAX_VALUE and names no saved article, and any 4xx status is
        // accepted.
        mvc.perform(get("/kb-articles/2147483647/attachments/" + openAttach)).andExpect(status().is4xxClientError());
    }

    @Test
    public void knowledgeBaseApi() throws Exception {
        MockMvc mvc = behindLicence(KnowledgeBaseApiController.class);
        String path = "/api/knowledge-base-articles";
        // Subject is checked before group: the first body fails on subject and the second, which
        // has a subject, fails on group.
        mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content("{\"problem\":\"no subject\"}"))
                .andExpect(status().isBadRequest()).andExpect(json("$.fieldErrors[0].field", "subject"));
        mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content("{\"subject\":\"" + unique + "\"}"))
                .andExpect(status().isBadRequest()).andExpect(json("$.fieldErrors[0].field", "group"));
        Group group = new Group();
        group.setName(unique);
        groupService.saveGroup(group);
        MvcResult created = mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON)
                .content("{\"subject\":\"" + unique + "\",\"problem\":\"Mail stuck\",\"resolution\":\"Clear the queue\","
                        + "\"group\":" + group.getId() + "}"))
                .andExpect(status().isCreated()).andReturn();
        // The id comes from the body, and the Location header is absolute using MockMvc's default
        // host, localhost.
        int id = new com.fasterxml.jackson.databind.ObjectMapper().readTree(created.getResponse().getContentAsString()).get("id").asInt();
        assertEquals("http://localhost" + path + "/" + id, created.getResponse().getHeader("Location"));

        mvc.perform(get(path + "/" + id)).andExpect(status().isOk())
                .andExpect(json("$.content.subject", unique))
                .andExpect(json("$.links[0].href", "http://localhost" + path + "/" + id));
        // Searching for the unique subject returns the new article as the first result.
        mvc.perform(get(path + "/search").param("searchText", unique)).andExpect(status().isOk())
                .andExpect(json("$.content[0].id", id));
        // The local put helper sends the JSON body, and the PUT response carries the article at
        // the top level rather than under content.
        mvc.perform(put(path + "/" + id, "{\"subject\":\"" + unique + "b\",\"group\":" + group.getId() + "}")).andExpect(status().isOk())
                .andExpect(json("$.subject", unique + "b"));

        // uploadData carries the file bytes as a Base64 string.
        MvcResult attached = mvc.perform(post(path + "/" + id + "/attachments").contentType(MediaType.APPLICATION_JSON)
                .content("{\"fileName\":\"log.txt\",\"contentType\":\"text/plain\",\"uploadData\":\"aGVsbG8=\"}"))
                .andExpect(status().isCreated()).andReturn();
        // The leading greedy .* makes the regex capture the last "id": number in the body.
        int attachId = Integer.parseInt(attached.getResponse().getContentAsString().replaceAll(".*\"id\":(\\d+).*", "$1"));
        mvc.perform(get(path + "/" + id + "/attachments/" + attachId)).andExpect(status().isOk())
                .andExpect(json("$.content.fileName", "log.txt"))
                .andExpect(json("$.links[0].href", "http://localhost" + path + "/" + id + "/attachments/" + attachId));
        mvc.perform(get(path + "/" + id + "/attachments")).andExpect(json("$.content[0].id", attachId));
        // The attachment is deleted before the article, and the final GET shows the article is
        // gone.
        mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete(path + "/" + id + "/attachments/" + attachId))
                .andExpect(status().isOk());
        mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete(path + "/" + id)).andExpect(status().isOk());
        mvc.perform(get(path + "/" + id)).andExpect(status().isNotFound());
    }

    /**
     * Builds a PUT with a JSON content type and the given body; the tests above call it as
     * put(path, json).
     */
    private static org.springframework.test.web.servlet.RequestBuilder put(String path, String json) {
        return org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put(path)
                .contentType(MediaType.APPLICATION_JSON).content(json);
    }

    /**
     * Follows a path such as "$.content[0].id" by dropping "$.", splitting at dots and reading a
     * field or a field[index] at each step; with the expected value 5 it reads content, then
     * element 0, then id, and compares its text with "5". A "length()" step compares the current
     * node's size instead and ends the match. A missing field makes node null and fails with a
     * NullPointerException.
     */
    private static org.springframework.test.web.servlet.ResultMatcher json(final String path, final Object expected) {
        return new org.springframework.test.web.servlet.ResultMatcher() {
            public void match(MvcResult result) throws Exception {
                com.fasterxml.jackson.databind.JsonNode node = new com.fasterxml.jackson.databind.ObjectMapper()
                        .readTree(result.getResponse().getContentAsString());
                // substring(2) assumes every path starts with "$.".
                for (String part : path.substring(2).split("\\.")) {
                    if (part.equals("length()")) {
                        assertEquals(path, expected, node.size());
                        return;
                    }
                    int bracket = part.indexOf('[');
                    node = bracket < 0 ? node.get(part)
                            : node.get(part.substring(0, bracket)).get(Integer.parseInt(part.substring(bracket + 1, part.length() - 1)));
                }
                assertEquals(path, String.valueOf(expected), node.asText());
            }
        };
    }
}
