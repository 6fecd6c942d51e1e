/*
 * Tests the asset tracker pages and their CRUD controllers through MockMvc against a real
 * Hibernate session: assets, statuses, types, field groups, custom fields, vendors and software
 * licences. @Before opens a session, binds it to the SessionFactory and signs the admin in through
 * SecurityContextHolder; @After undoes both. Most creates are checked through the edit URL they
 * redirect to, from which idOf reads the new id. Reads that follow a request usually call
 * session.clear first, so the values come from the database and not from objects the session
 * already holds. Names and asset numbers carry a unique prefix so they do not clash with rows that
 * are already stored.
 */
package net.belsavia.ehelpdesk.web.controllers.asset;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.belsavia.ehelpdesk.dao.util.HibernateSessionFilterUtils;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetStatus;
import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.domain.asset.ImprovedAccountingInfo;
import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.domain.asset.Vendor;
import net.belsavia.ehelpdesk.service.UserDetailsImpl;
import net.belsavia.ehelpdesk.service.asset.AssetCustomFieldService;
import net.belsavia.ehelpdesk.service.asset.AssetFieldGroupService;
import net.belsavia.ehelpdesk.service.asset.AssetService;
import net.belsavia.ehelpdesk.service.asset.AssetStatusService;
import net.belsavia.ehelpdesk.service.asset.AssetTypeService;
import net.belsavia.ehelpdesk.service.asset.SoftwareLicenseService;
import net.belsavia.ehelpdesk.service.asset.VendorService;
import net.belsavia.ehelpdesk.web.AbstractAssetServletTest;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.orm.hibernate4.SessionHolder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class AssetPagesTest extends AbstractAssetServletTest {

    @Autowired private SessionFactory sessionFactory;
    @Autowired private AssetService assetService;
    @Autowired private AssetTypeService assetTypeService;
    @Autowired private AssetStatusService assetStatusService;
    @Autowired private AssetFieldGroupService assetFieldGroupService;
    @Autowired private AssetCustomFieldService assetCustomFieldService;
    @Autowired private SoftwareLicenseService softwareLicenseService;
    @Autowired private VendorService vendorService;

    /**
     * JUnit makes a new instance for each test method, so every test gets its own prefix for the
     * names and asset numbers it saves.
     */
    private final String unique = "as" + System.nanoTime();
    private Session session;

    @Before
    public void openSessionAndSignIn() {
        session = sessionFactory.openSession();
        // Binding a SessionHolder makes Spring's transaction-aware Hibernate code find this
        // session for the SessionFactory, so the test and the controllers share one persistence
        // context.
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
        // The admin is made the authenticated principal; the create test expects this user to
        // become the asset's submittedBy.
        UserDetailsImpl admin = new UserDetailsImpl(userService.getUserById(User.ADMIN_ID));
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
    }

    @After
    public void closeSession() {
        // Clearing and unbinding before the close leaves no principal and no closed session bound
        // to the thread when the next test starts.
        SecurityContextHolder.clearContext();
        TransactionSynchronizationManager.unbindResource(sessionFactory);
        session.close();
    }

    /**
     * Reads the new id from a redirect of the form base/{id}/edit. Example: base /asset/assets (13
     * characters) and URL /asset/assets/42/edit (21 characters) give substring(14, 16), which is
     * 42. Any other shape fails the assertion, with the URL as the message.
     */
    private static int idOf(MvcResult result, String base) {
        String url = result.getResponse().getRedirectedUrl();
        assertTrue(url, url.startsWith(base + "/") && url.endsWith("/edit"));
        return Integer.parseInt(url.substring(base.length() + 1, url.length() - "/edit".length()));
    }

    /**
     * Saves a type, a field group linked to it and one required custom field of the given kind in
     * that group, all named with the unique prefix. The flush and clear before the reload make the
     * returned type come from the database, with its group and field reachable for callers that
     * walk those sets.
     */
    private AssetType assetTypeWithRequiredField(String name, String fieldType) {
        AssetType type = new AssetType();
        type.setName(unique + name);
        assetTypeService.saveAssetType(type);
        AssetFieldGroup group = new AssetFieldGroup();
        group.setName(unique + name);
        group.getAssetTypes().add(type);
        assetFieldGroupService.saveAssetFieldGroup(group);
        AssetCustomField field = new AssetCustomField();
        field.setName(unique + name);
        field.setCustomFieldType(fieldType);
        field.setRequired(true);
        field.setFieldGroup(group);
        assetCustomFieldService.saveAssetCustomField(field);
        session.flush();
        session.clear();
        return assetTypeService.getById(type.getId());
    }

    @Test
    public void assetsShowTheAdWithoutLicenceAndTheCrudWorksBehindIt() throws Exception {
        MockMvc mvc = behindLicence(AssetController.class);
        // The first list request is expected to forward to the asset tracker advertisement view.
        mvc.perform(get("/assets")).andExpect(forwardedUrl("/WEB-INF/jsp/asset/assetTrackerAd.jsp"));

        AssetType type = assetTypeWithRequiredField("type", "text");
        // The helper made exactly one group with one field, so the first element of each set is
        // that field.
        AssetCustomField field = type.getFieldGroups().iterator().next().getCustomFields().iterator().next();
        SoftwareLicense licence = new SoftwareLicense();
        licence.setProductName(unique + "licence");
        softwareLicenseService.saveSoftwareLicense(licence);

        mvc.perform(get("/assets/new")).andExpect(forwardedUrl("/WEB-INF/jsp/asset/assets/form.jsp"))
                .andExpect(model().attributeExists("assetTypes", "assetStatuses", "vendors", "softwareLicenses", "users"));
        // With changeAssetType true, the form is expected to be shown again with assTypeChanged
        // set instead of saving.
        mvc.perform(post("/assets").param("changeAssetType", "true").param("assetType", type.getId().toString()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/asset/assets/form.jsp"))
                .andExpect(model().attribute("assTypeChanged", true));
        // This post lacks the owner, the dates, the licence and the cf_ value that the next one
        // adds, and it is expected to fail validation and show the form again.
        mvc.perform(post("/assets").param("changeAssetType", "false").param("assetNumber", unique)
                .param("name", "Laptop").param("assetType", type.getId().toString()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/asset/assets/form.jsp"))
                .andExpect(model().attributeHasErrors("asset"));

        // Custom field values are posted as cf_ followed by the field id, licences as softLicks
        // ids and accounting data through nested accountingInfo paths.
        MvcResult created = mvc.perform(post("/assets").param("changeAssetType", "false").param("assetNumber", unique)
                .param("name", "Laptop").param("assetType", type.getId().toString())
                .param("owner", User.ADMIN_ID.toString()).param("acquisitionDate", "2024-03-01")
                .param("accountingInfo.poNumber", "PO-" + unique).param("accountingInfo.warrantyDateEnd", "2027-01-31")
                .param("softLicks", licence.getId().toString()).param("cf_" + field.getId(), "16 GB"))
                .andReturn();
        int id = idOf(created, "/asset/assets");
        // The clear makes getAssetById load from the database, so the checks see what the
        // controller stored.
        session.clear();
        Asset asset = assetService.getAssetById(id);
        assertEquals("Laptop", asset.getName());
        assertEquals(User.ADMIN_ID, asset.getOwner().getId());
        // submittedBy was not posted, so it is expected to be the admin signed in by @Before.
        assertEquals(User.ADMIN_ID, asset.getSubmittedBy().getId());
        assertEquals("PO-" + unique, asset.getAccountingInfo().getPoNumber());
        assertEquals(licence.getId(), asset.getSoftwareLicenses().iterator().next().getId());
        assertEquals("16 GB", asset.getCustomFieldValues().iterator().next().getFieldValue());

        // The edit model is compared by equals with the asset that was just loaded.
        mvc.perform(get("/assets/" + id + "/edit")).andExpect(model().attribute("asset", asset))
                .andExpect(forwardedUrl("/WEB-INF/jsp/asset/assets/form.jsp"));
        // The update sends the same cf_ field with a new value; the size check below shows that
        // the value is replaced rather than added.
        mvc.perform(post("/assets/" + id).param("changeAssetType", "false").param("assetNumber", unique)
                .param("name", "Desktop").param("assetType", type.getId().toString())
                .param("cf_" + field.getId(), "32 GB"))
                .andExpect(redirectedUrl("/asset/assets/" + id + "/edit"));
        session.clear();
        asset = assetService.getAssetById(id);
        assertEquals("Desktop", asset.getName());
        assertEquals(1, asset.getCustomFieldValues().size());
        assertEquals("32 GB", asset.getCustomFieldValues().iterator().next().getFieldValue());

        // The datatable endpoint reads draw, start, length, order and search from a JSON body;
        // draw 3 is expected to come back unchanged and the search on the unique number to match
        // one record.
        mvc.perform(post("/assets/getAssetDatatable").contentType(MediaType.APPLICATION_JSON)
                .content("{\"draw\":3,\"start\":0,\"length\":10,\"order\":[{\"column\":1,\"dir\":\"asc\"}],\"search\":{\"value\":\"" + unique + "\"}}"))
                .andExpect(status().isOk()).andExpect(json("$.draw", 3))
                .andExpect(json("$.recordsFiltered", 1))
                .andExpect(json("$.data[0].assetNumber", unique));

        // Deleting is expected to keep the row and set active to false, which the HQL query reads
        // straight from the entity.
        mvc.perform(post("/assets/delete/" + id)).andExpect(status().isOk());
        session.clear();
        assertEquals(Boolean.FALSE, session.createQuery("select a.active from Asset a where a.id = :id").setParameter("id", id).uniqueResult());
    }

    /**
     * Saves an asset with the unique number, empty accounting info and one installed licence; the
     * status may be null.
     */
    private Asset savedAsset(AssetType type, AssetStatus status, SoftwareLicense licence) {
        Asset asset = new Asset();
        asset.setAssetNumber(unique);
        asset.setName("Server");
        asset.setAccountingInfo(new ImprovedAccountingInfo());
        asset.setAssetType(type);
        asset.setStatus(status);
        asset.getSoftwareLicenses().add(licence);
        assetService.saveAsset(asset);
        return asset;
    }

    private AssetType savedType() {
        AssetType type = new AssetType();
        type.setName(unique + "plain");
        assetTypeService.saveAssetType(type);
        return type;
    }

    private SoftwareLicense savedLicence() {
        SoftwareLicense licence = new SoftwareLicense();
        licence.setProductName(unique + "licence");
        softwareLicenseService.saveSoftwareLicense(licence);
        return licence;
    }

    @Test
    public void theAssetFormShowsTheInstalledLicencesSoASaveKeepsThem() throws Exception {
        MockMvc mvc = behindLicence(AssetController.class);
        AssetType type = savedType();
        SoftwareLicense licence = savedLicence();
        Asset asset = savedAsset(type, null, licence);
        // Flushed and cleared so that the edit request loads the asset and its licences from the
        // database.
        session.flush();
        session.clear();

        // The licences the edit form shows come from getSoftLicks on the model's asset, and their
        // ids are posted back the way checked boxes would be.
        Asset shown = (Asset) mvc.perform(get("/assets/" + asset.getId() + "/edit")).andReturn().getModelAndView().getModel().get("asset");
        MockHttpServletRequestBuilder save = post("/assets/" + asset.getId()).param("changeAssetType", "false")
                .param("assetNumber", unique).param("name", "Server").param("assetType", type.getId().toString())
                .param("_softLicks", "1");
        for (SoftwareLicense chosen : shown.getSoftLicks()) {
            save.param("softLicks", chosen.getId().toString());
        }
        mvc.perform(save).andExpect(redirectedUrl("/asset/assets/" + asset.getId() + "/edit"));
        session.clear();
        assertEquals(licence.getId(), assetService.getAssetById(asset.getId()).getSoftwareLicenses().iterator().next().getId());
    }

    @Test
    public void statusesTypesAndFieldGroups() throws Exception {
        MockMvc mvc = behindLicence(AssetStatusController.class, AssetTypeController.class, AssetFieldGroupController.class);

        // A created status redirects to its edit page. Posting the same name again is expected to
        // go back to the new form with the rejected object in flash. A blank name on update is
        // expected to go back to the edit page.
        int statusId = idOf(mvc.perform(post("/statuses").param("name", unique + "status")).andReturn(), "/asset/statuses");
        assertEquals(unique + "status", assetStatusService.getById(statusId).getName());
        mvc.perform(post("/statuses").param("name", unique + "status"))
                .andExpect(redirectedUrl("/asset/statuses/new")).andExpect(flash().attributeExists("assetStatus"));
        mvc.perform(post("/statuses/" + statusId).param("name", " "))
                .andExpect(redirectedUrl("/asset/statuses/" + statusId + "/edit"));
        mvc.perform(get("/statuses")).andExpect(forwardedUrl("/WEB-INF/jsp/asset/statuses/index.jsp"))
                .andExpect(model().attributeExists("statuses", "nonDelStatuses"));
        // A status that no asset uses is expected to be deleted outright, so getById returns null
        // afterwards.
        mvc.perform(post("/statuses/delete/" + statusId)).andExpect(status().isOk());
        session.clear();
        assertNull(assetStatusService.getById(statusId));

        // Types follow the same steps: create, rename, refuse an empty name, then reload to see
        // that the rename was stored.
        int typeId = idOf(mvc.perform(post("/assetTypes").param("name", unique + "type")).andReturn(), "/asset/assetTypes");
        mvc.perform(post("/assetTypes/" + typeId).param("name", unique + "type2"))
                .andExpect(redirectedUrl("/asset/assetTypes/" + typeId + "/edit"));
        mvc.perform(post("/assetTypes").param("name", ""))
                .andExpect(redirectedUrl("/asset/assetTypes/new")).andExpect(flash().attributeExists("assetType"));
        mvc.perform(get("/assetTypes/" + typeId + "/edit")).andExpect(forwardedUrl("/WEB-INF/jsp/asset/assetTypes/form.jsp"));
        session.clear();
        assertEquals(unique + "type2", assetTypeService.getById(typeId).getName());

        // selectedAssetTypes links the new group to the type. The update below leaves that param
        // out and is expected to empty the link set, as the isEmpty check shows.
        int groupId = idOf(mvc.perform(post("/fieldGroups").param("name", unique + "group")
                .param("selectedAssetTypes", String.valueOf(typeId))).andReturn(), "/asset/fieldGroups");
        session.clear();
        AssetFieldGroup group = assetFieldGroupService.getById(groupId);
        assertEquals(typeId, group.getAssetTypes().iterator().next().getId().intValue());
        mvc.perform(get("/fieldGroups/" + groupId + "/edit")).andExpect(forwardedUrl("/WEB-INF/jsp/asset/fieldGroups/form.jsp"))
                .andExpect(model().attributeExists("assetTypes"));
        mvc.perform(post("/fieldGroups/" + groupId).param("name", unique + "group"))
                .andExpect(redirectedUrl("/asset/fieldGroups/" + groupId + "/edit"));
        session.clear();
        assertTrue(assetFieldGroupService.getById(groupId).getAssetTypes().isEmpty());
        // A second group with the same name is expected to be refused and sent back to the new
        // form.
        mvc.perform(post("/fieldGroups").param("name", unique + "group"))
                .andExpect(redirectedUrl("/asset/fieldGroups/new"));
        // slip 12: a form shown again after a failed save still gets its reference list
        mvc.perform(get("/fieldGroups/new").flashAttr("fieldGroup", new AssetFieldGroup()))
                .andExpect(model().attributeExists("assetTypes"));
    }

    @Test
    public void customFieldsWithOptionsAreRefusedDeletionWhileValuesExist() throws Exception {
        MockMvc mvc = behindLicence(AssetCustomFieldController.class);
        AssetType type = assetTypeWithRequiredField("cf", "text");
        AssetFieldGroup group = type.getFieldGroups().iterator().next();
        // The required field made by the helper has no stored values; it is the field deleted at
        // the end.
        Integer unused = group.getCustomFields().iterator().next().getId();

        // The fieldGroupId passed to the new form is expected back in the model with the reference
        // lists.
        mvc.perform(get("/customFields/new").param("fieldGroupId", group.getId().toString()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/asset/customFields/form.jsp"))
                .andExpect(model().attribute("fieldGroupId", group.getId()))
                .andExpect(model().attributeExists("customFields", "fieldGroups", "customFieldTypes"));
        // A select field posted with two option values is expected to be stored with both options
        // under the chosen group.
        int id = idOf(mvc.perform(post("/customFields").param("name", unique + "colour").param("customFieldType", "select")
                .param("fieldGroup", group.getId().toString()).param("customFieldOptions.value", "red", "blue"))
                .andReturn(), "/asset/customFields");
        session.clear();
        AssetCustomField field = assetCustomFieldService.getById(id);
        assertEquals(group.getId(), field.getFieldGroup().getId());
        assertEquals(2, field.getCustomFieldOptions().size());
        // An empty name is expected to redirect to the new form for the same group, with the
        // rejected field in flash under customFields.
        mvc.perform(post("/customFields").param("name", "").param("fieldGroup", group.getId().toString()))
                .andExpect(redirectedUrl("/asset/customFields/new?fieldGroupId=" + group.getId()))
                .andExpect(flash().attributeExists("customFields"));
        mvc.perform(get("/customFields/new").param("fieldGroupId", group.getId().toString())
                .flashAttr("customFields", new AssetCustomField()))
                .andExpect(model().attributeExists("fieldGroups", "customFieldTypes"));

        // Storing a value for the select field on an asset puts that field in use.
        Asset asset = new Asset();
        asset.setAssetNumber(unique);
        asset.setName("Printer");
        asset.setAssetType(type);
        AssetCustomFieldValue value = new AssetCustomFieldValue();
        value.setCustomField(field);
        value.setFieldValue("red");
        asset.getCustomFieldValues().add(value);
        assetService.saveAsset(asset);
        // The flush makes the value row exist before the controller checks for values.
        session.flush();

        // A field with stored values is expected to be refused with 417, while the field without
        // values is deleted with 200.
        mvc.perform(post("/customFields/delete/" + id)).andExpect(status().isExpectationFailed());
        session.clear();
        mvc.perform(post("/customFields/delete/" + unused)).andExpect(status().isOk());
        session.clear();
        assertNull(assetCustomFieldService.getById(unused));
    }

    @Test
    public void aCustomFieldKeepsItsNameOverTwoSaves() throws Exception {
        MockMvc mvc = behindLicence(AssetCustomFieldController.class);
        AssetFieldGroup group = assetTypeWithRequiredField("kept", "text").getFieldGroups().iterator().next();
        Integer id = group.getCustomFields().iterator().next().getId();
        // Two rounds of edit and save, each posting back the name and oldName the edit form
        // showed; the name must be unchanged after both.
        for (int save = 0; save < 2; save++) {
            MvcResult edit = mvc.perform(get("/customFields/" + id + "/edit")).andReturn();
            // The JSP named by the forward is read from the web application folder and must hold
            // the hidden oldName field, so the oldName posted here matches what a browser would
            // send.
            String page = wac.getServletContext().getRealPath(edit.getResponse().getForwardedUrl());
            assertTrue(page, new String(Files.readAllBytes(Paths.get(page)), StandardCharsets.UTF_8).contains("<form:hidden path=\"oldName\"/>"));
            AssetCustomField shown = (AssetCustomField) edit.getModelAndView().getModel().get("customFields");
            mvc.perform(post("/customFields/" + id).param("name", shown.getName()).param("oldName", shown.getOldName())
                    .param("customFieldType", "text").param("fieldGroup", group.getId().toString()))
                    .andExpect(redirectedUrl("/asset/customFields/" + id + "/edit"));
            session.clear();
        }
        assertEquals(unique + "kept", assetCustomFieldService.getById(id).getName());
    }

    @Test
    public void vendorsAndSoftwareLicences() throws Exception {
        MockMvc mvc = behindLicence(VendorController.class, SoftwareLicenseController.class);

        // A vendor is created and read back as JSON by id; the largest int, which names no vendor
        // here, is expected to give 404 with the message Vendor not found.
        int vendorId = idOf(mvc.perform(post("/vendors").param("name", unique + "vendor").param("city", "Minsk"))
                .andReturn(), "/asset/vendors");
        mvc.perform(get("/vendors/" + vendorId)).andExpect(status().isOk())
                .andExpect(json("$.name", unique + "vendor")).andExpect(json("$.city", "Minsk"));
        mvc.perform(get("/vendors/2147483647")).andExpect(status().isNotFound())
                .andExpect(json("$.message", "Vendor not found"));
        // A second vendor with the same name is expected to be sent back to the new form.
        mvc.perform(post("/vendors").param("name", unique + "vendor")).andExpect(redirectedUrl("/asset/vendors/new"));
        mvc.perform(get("/vendors")).andExpect(forwardedUrl("/WEB-INF/jsp/asset/vendors/index.jsp"))
                .andExpect(model().attributeExists("vendors", "nonDelVendors"));

        // The vendor is bound from its id and the date from yyyy-MM-dd text; the check formats the
        // stored date the same way.
        int licenceId = idOf(mvc.perform(post("/softwareLicenses").param("productName", unique + "office")
                .param("vendor", String.valueOf(vendorId)).param("supportExpirationDate", "2026-12-31"))
                .andReturn(), "/asset/softwareLicenses");
        session.clear();
        SoftwareLicense licence = softwareLicenseService.getById(licenceId);
        assertEquals(vendorId, licence.getVendor().getId().intValue());
        assertEquals("2026-12-31", new java.text.SimpleDateFormat("yyyy-MM-dd").format(licence.getSupportExpirationDate()));
        // An empty product name together with an unparsable date is expected to lead back to the
        // new form instead of failing the request.
        mvc.perform(post("/softwareLicenses").param("productName", "").param("supportExpirationDate", "not a date"))
                .andExpect(redirectedUrl("/asset/softwareLicenses/new"));
        // Showing the edit form with a flash object is expected to keep the vendors list.
        mvc.perform(get("/softwareLicenses/" + licenceId + "/edit").flashAttr("softwareLicense", new SoftwareLicense()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/asset/softwareLicenses/form.jsp"))
                .andExpect(model().attributeExists("vendors"));

        // An asset that installs the licence puts it in use, so its delete is expected to answer
        // 417.
        AssetType type = new AssetType();
        type.setName(unique + "sl");
        assetTypeService.saveAssetType(type);
        Asset asset = new Asset();
        asset.setAssetNumber(unique);
        asset.setName("Workstation");
        asset.setAssetType(type);
        asset.getSoftwareLicenses().add(licence);
        assetService.saveAsset(asset);
        session.flush();
        mvc.perform(post("/softwareLicenses/delete/" + licenceId)).andExpect(status().isExpectationFailed());
        SoftwareLicense unused = new SoftwareLicense();
        unused.setProductName(unique + "unused");
        softwareLicenseService.saveSoftwareLicense(unused);
        Vendor spare = new Vendor();
        spare.setName(unique + "spare");
        vendorService.saveVendor(spare);
        session.flush();
        session.clear();
        // The unused licence and the spare vendor are expected to be deleted and read back as
        // null, while the licence in use remains.
        mvc.perform(post("/softwareLicenses/delete/" + unused.getId())).andExpect(status().isOk());
        mvc.perform(post("/vendors/delete/" + spare.getId())).andExpect(status().isOk());
        session.clear();
        assertNull(softwareLicenseService.getById(unused.getId()));
        assertNull(vendorService.getById(spare.getId()));
        assertEquals(licenceId, softwareLicenseService.getById(licenceId).getId().intValue());
    }

    @Test
    public void refusedVendorRenameLeavesTheRow() throws Exception {
        Vendor kept = new Vendor();
        kept.setName(unique + "kept");
        vendorService.saveVendor(kept);
        Vendor other = new Vendor();
        other.setName(unique + "other");
        vendorService.saveVendor(other);
        session.clear();
        // With FlushMode.MANUAL the session writes only on an explicit flush, so the stored name
        // read below shows what the refused request itself left.
        session.setFlushMode(FlushMode.MANUAL);

        // Renaming the kept vendor to the other vendor's name is expected to be refused,
        // redirecting to its edit page with the vendor in flash.
        behindLicence(VendorController.class).perform(post("/vendors/" + kept.getId()).param("name", unique + "other"))
                .andExpect(redirectedUrl("/asset/vendors/" + kept.getId() + "/edit"))
                .andExpect(flash().attributeExists("vendor"));
        session.clear();
        assertEquals(unique + "kept", vendorService.getById(kept.getId()).getName());
    }

    @Test
    public void whatOnlyADeletedAssetUsesIsStillInUse() throws Exception {
        // Session filters are enabled on the test's session, and the asset is then deleted through
        // the service. The status, type and licence that the deleted asset used are still expected
        // to count as in use.
        HibernateSessionFilterUtils.enableCommonSesssionFilters(session);
        MockMvc mvc = behindLicence(AssetStatusController.class, AssetTypeController.class, SoftwareLicenseController.class);
        AssetStatus assetStatus = new AssetStatus();
        assetStatus.setName(unique + "retired");
        assetStatusService.saveAssetStatus(assetStatus);
        AssetType type = savedType();
        SoftwareLicense licence = savedLicence();
        assetService.deleteAsset(savedAsset(type, assetStatus, licence));
        session.flush();
        session.clear();

        // hasItem with hasProperty checks that the model list holds an element with that id.
        mvc.perform(get("/statuses")).andExpect(model().attribute("nonDelStatuses", hasItem(hasProperty("id", is(assetStatus.getId())))));
        mvc.perform(get("/assetTypes")).andExpect(model().attribute("nonDelAssetTypes", hasItem(hasProperty("id", is(type.getId())))));
        // The 417 answer and the non-null read after the clear both show that the licence was
        // kept.
        mvc.perform(post("/softwareLicenses/delete/" + licence.getId())).andExpect(status().isExpectationFailed());
        session.clear();
        assertNotNull(softwareLicenseService.getById(licence.getId()));
    }

    /**
     * A small JSON path matcher. It drops the leading "$.", splits the rest on dots and follows
     * each part either as a field or as field[index]. It then compares the text of the final node
     * with String.valueOf(expected), so json("$.draw", 3) compares "3" with "3". A part length()
     * instead compares expected with the size of the node reached so far and stops there.
     */
    private static org.springframework.test.web.servlet.ResultMatcher json(final String path, final Object expected) {
        return new org.springframework.test.web.servlet.ResultMatcher() {
            public void match(MvcResult result) throws Exception {
                com.fasterxml.jackson.databind.JsonNode node = new com.fasterxml.jackson.databind.ObjectMapper()
                        .readTree(result.getResponse().getContentAsString());
                for (String part : path.substring(2).split("\\.")) {
                    if (part.equals("length()")) {
                        assertEquals(path, expected, node.size());
                        return;
                    }
                    int bracket = part.indexOf('[');
                    // Example: for the part data[0] the bracket is at 4, so the matcher reads
                    // field data and then element 0, parsed from between the brackets.
                    node = bracket < 0 ? node.get(part)
                            : node.get(part.substring(0, bracket)).get(Integer.parseInt(part.substring(bracket + 1, part.length() - 1)));
                }
                assertEquals(path, String.valueOf(expected), node.asText());
            }
        };
    }
}
