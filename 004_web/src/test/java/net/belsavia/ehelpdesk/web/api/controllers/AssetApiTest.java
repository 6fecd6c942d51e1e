/*
 * Exercises the asset REST controllers through behindLicence, with a Hibernate session of its own
 * bound to the factory for the whole test and the admin signed in. One test drives the same
 * create, read, list, rename, refuse and delete cycle over five reference-data endpoints, each
 * checked on its single required field. The other builds an asset type and field group through
 * services, a select custom field and its option through the API, then an asset with a value for
 * that field through services, and reads it back through the asset, paging, custom-field-value,
 * filter and zen-asset endpoints. The private json matcher evaluates the small "$.a[0].b" paths
 * those checks use.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.service.UserDetailsImpl;
import net.belsavia.ehelpdesk.service.asset.AssetCustomFieldService;
import net.belsavia.ehelpdesk.service.asset.AssetFieldGroupService;
import net.belsavia.ehelpdesk.service.asset.AssetService;
import net.belsavia.ehelpdesk.service.asset.AssetTypeService;
import net.belsavia.ehelpdesk.web.api.AbstractApiTest;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.SessionHolder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class AssetApiTest extends AbstractApiTest {

    @Autowired private SessionFactory sessionFactory;
    @Autowired private AssetService assetService;
    @Autowired private AssetTypeService assetTypeService;
    @Autowired private AssetFieldGroupService assetFieldGroupService;
    @Autowired private AssetCustomFieldService assetCustomFieldService;

    private Session session;

    /**
     * The session opened here is the one the services in the test use; the security context it
     * sets is cleared by clearSignIn inherited from AbstractApiTest.
     */
    @Before
    public void openSessionAndSignIn() {
        session = sessionFactory.openSession();
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
        UserDetailsImpl admin = new UserDetailsImpl(userService.getUserById(User.ADMIN_ID));
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
    }

    @After
    public void closeSession() {
        // The session must be unbound from the thread before it is closed so no later code on this
        // thread picks up a closed session.
        TransactionSynchronizationManager.unbindResource(sessionFactory);
        session.close();
    }

    @Test
    public void namedAssetReferenceData() throws Exception {
        MockMvc mvc = behindLicence(VendorApiController.class, AssetStatusApiController.class,
                AssetTypeApiController.class, AssetFieldGroupApiController.class, SoftwareLicenseApiController.class);
        // Each row is the endpoint path and the one field a valid body must carry; software
        // licences require productName where the others require name.
        String[][] resources = {{"/api/vendors", "name"}, {"/api/asset-statuses", "name"}, {"/api/asset-types", "name"},
                {"/api/asset-field-groups", "name"}, {"/api/software-licenses", "productName"}};
        // For each endpoint: an empty body is refused on the field, a unique value creates the
        // item, GET and the list show it, a PUT renames it with a "b" suffix, an empty string is
        // refused too, and deletion is checked with a "c" body for the PUT that must then answer
        // 404.
        for (String[] resource : resources) {
            String path = resource[0];
            String field = resource[1];
            assertRefused(postJson(mvc, path, "{}"), field);
            String name = unique("api");
            int id = created(postJson(mvc, path, "{\"" + field + "\":\"" + name + "\"}"), path);
            assertEquals(name, item(mvc, path, id).get(field).asText());
            listed(mvc, path, id);
            // E.g. "api 8123456" becomes "api 8123456b", and the next line reads it back to prove
            // the update was stored.
            assertEquals(200, putJson(mvc, path + "/" + id, "{\"" + field + "\":\"" + name + "b\"}").getResponse().getStatus());
            assertEquals(name + "b", item(mvc, path, id).get(field).asText());
            assertRefused(putJson(mvc, path + "/" + id, "{\"" + field + "\":\"\"}"), field);
            deletedAndGone(mvc, path, id, "{\"" + field + "\":\"" + name + "c\"}");
        }
    }

    @Test
    public void assetsCustomFieldsFiltersAndZenAssets() throws Exception {
        MockMvc mvc = behindLicence(AssetApiController.class, AssetCustomFieldApiController.class,
                AssetFilterApiController.class, ZenAssetApiController.class);
        AssetType type = new AssetType();
        type.setName(unique("type"));
        assetTypeService.saveAssetType(type);
        AssetFieldGroup group = new AssetFieldGroup();
        group.setName(unique("group"));
        // The group is tied to the new type before it is saved, so the custom field created in
        // this group belongs to that type's field group.
        group.getAssetTypes().add(type);
        assetFieldGroupService.saveAssetFieldGroup(group);
        // References are nested objects here ({"fieldGroup":{"id":n}}), and the field type is the
        // lower-case "select" so that options can be added to it.
        int fieldId = created(postJson(mvc, "/api/asset-custom-fields", "{\"name\":\"" + unique("cf")
                + "\",\"customFieldType\":\"select\",\"fieldGroup\":{\"id\":" + group.getId() + "}}"), "/api/asset-custom-fields");
        // Options live under their field's path, so created checks the Location against that
        // nested path, e.g. /api/asset-custom-fields/12/custom-field-options/40.
        int optionId = created(postJson(mvc, "/api/asset-custom-fields/" + fieldId + "/custom-field-options", "{\"value\":\"red\"}"),
                "/api/asset-custom-fields/" + fieldId + "/custom-field-options");
        mvc.perform(get("/api/asset-custom-fields/" + fieldId + "/custom-field-options")).andExpect(status().isOk())
                .andExpect(json("$.content[0].id", optionId));
        assertRefused(postJson(mvc, "/api/asset-custom-fields/" + fieldId + "/custom-field-options", "{}"), "value");

        // Clearing detaches what the API calls loaded, so the custom field is read again from the
        // database rather than taken from the session cache.
        session.clear();
        AssetCustomField field = assetCustomFieldService.getById(fieldId);
        Asset asset = new Asset();
        asset.setAssetNumber(unique("A"));
        asset.setName("Router");
        asset.setAssetType(type);
        AssetCustomFieldValue value = new AssetCustomFieldValue();
        value.setCustomField(field);
        value.setFieldValue("red");
        asset.getCustomFieldValues().add(value);
        assetService.saveAsset(asset);
        // Flushing writes the asset and its field value before the controllers query for them in
        // the same session.
        session.flush();

        assertEquals("Router", item(mvc, "/api/assets", asset.getId()).get("name").asText());
        listed(mvc, "/api/assets", asset.getId());
        // The total comes back as the bare number in content; it is only checked to be at least
        // one because other assets may already exist.
        int total = json(mvc.perform(get("/api/assets/totalassets")).andExpect(status().isOk()).andReturn()).get("content").asInt();
        assertTrue(total >= 1);
        // A page starting at 0 with count 1 must hold exactly one asset.
        mvc.perform(get("/api/assets/passets").param("start", "0").param("count", "1")).andExpect(status().isOk())
                .andExpect(json("$.content.length()", 1));
        mvc.perform(get("/api/assets/" + asset.getId() + "/custom-field-values")).andExpect(status().isOk())
                .andExpect(json("$.content[0].fieldValue", "red"));
        // 2147483647 is Integer.MAX_VALUE, used as an id no saved asset has, so the answer must be
        // 404.
        mvc.perform(get("/api/assets/2147483647")).andExpect(status().isNotFound());

        // A filter needs only a name; its asset list is checked for status only, not for contents.
        int filterId = created(postJson(mvc, "/api/asset-filters", "{\"name\":\"" + unique("filter") + "\"}"), "/api/asset-filters");
        mvc.perform(get("/api/asset-filters/" + filterId + "/assets")).andExpect(status().isOk());
        mvc.perform(get("/api/zen-assets")).andExpect(status().isOk());
    }

    /**
     * Drops the "$." prefix and walks the dot-separated parts; "content[0]" means key content then
     * index 0. A "length()" part asserts the current node's size and stops; otherwise the final
     * node's text is compared with String.valueOf(expected), so an int optionId of 40 matches
     * "40". Trace "$.content[0].fieldValue": content, then element 0, then fieldValue, compared
     * with "red".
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
                    node = bracket < 0 ? node.get(part)
                            : node.get(part.substring(0, bracket)).get(Integer.parseInt(part.substring(bracket + 1, part.length() - 1)));
                }
                assertEquals(path, String.valueOf(expected), node.asText());
            }
        };
    }
}
