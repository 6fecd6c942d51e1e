package net.belsavia.ehelpdesk.web.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.belsavia.ehelpdesk.web.AbstractWebTest;
import net.belsavia.ehelpdesk.web.filters.GLOpenSessionInViewFilter;

import org.junit.After;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.mobile.device.DeviceHandlerMethodArgumentResolver;
import org.springframework.mobile.device.DeviceResolverHandlerInterceptor;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * REST API tests: the API controllers run in the root servlet behind the licence check, so they
 * are called through behindLicence(...). Requests and answers are JSON.
 */
public abstract class AbstractApiTest extends AbstractWebTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * As behindLicence in AbstractWebTest, with the request in one Hibernate session as web.xml's
     * GLOpenSessionInViewFilter keeps it, so the JSON of an answer may read lazy collections.
     */
    @Override
    protected MockMvc behindLicence(Class<?>... controllerClasses) {
        Object[] controllers = new Object[controllerClasses.length];
        for (int i = 0; i < controllerClasses.length; i++) {
            controllers[i] = wac.getBean(controllerClasses[i]);
        }
        return MockMvcBuilders.standaloneSetup(controllers)
                .setConversionService(wac.getBean("conversionService", FormattingConversionService.class))
                .setMessageConverters(wac.getBean("jacksonMessageConverter", MappingJackson2HttpMessageConverter.class))
                .addInterceptors(new DeviceResolverHandlerInterceptor())
                .setCustomArgumentResolvers(new DeviceHandlerMethodArgumentResolver())
                .addFilters(openSessionInView())
                .build();
    }

    protected GLOpenSessionInViewFilter openSessionInView() {
        GLOpenSessionInViewFilter filter = new GLOpenSessionInViewFilter();
        filter.setServletContext(wac.getServletContext());
        return filter;
    }

    @After
    public void clearSignIn() {
        SecurityContextHolder.clearContext();
    }

    protected static String unique(String prefix) {
        return prefix + " " + System.nanoTime();
    }

    protected static JsonNode json(MvcResult result) throws Exception {
        return MAPPER.readTree(result.getResponse().getContentAsString());
    }

    protected static MvcResult postJson(MockMvc mvc, String path, String body) throws Exception {
        return mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(body)).andReturn();
    }

    protected static MvcResult putJson(MockMvc mvc, String path, String body) throws Exception {
        return mvc.perform(put(path).contentType(MediaType.APPLICATION_JSON).content(body)).andReturn();
    }

    /** POST that must be refused with a ValidationErrorDto naming the field. */
    protected static void assertRefused(MvcResult result, String field) throws Exception {
        assertEquals(result.getResponse().getContentAsString(), 400, result.getResponse().getStatus());
        assertEquals(result.getResponse().getContentAsString(), field, json(result).path("fieldErrors").path(0).path("field").asText());
    }

    /** POST that must create: 201 and a Location of the new item; returns the new id. */
    protected static int created(MvcResult result, String path) throws Exception {
        assertEquals(result.getResponse().getContentAsString(), 201, result.getResponse().getStatus());
        int id = json(result).get("id").asInt();
        assertEquals("http://localhost" + path + "/" + id, result.getResponse().getHeader("Location"));
        return id;
    }

    /** GET /{id}: 200 and a resource whose self link is its own URI; returns its content. */
    protected static JsonNode item(MockMvc mvc, String path, int id) throws Exception {
        MvcResult result = mvc.perform(get(path + "/" + id)).andExpect(status().isOk()).andReturn();
        JsonNode resource = json(result);
        JsonNode self = resource.get("links").get(0);
        assertEquals("self", self.get("rel").asText());
        assertEquals("http://localhost" + path + "/" + id, self.get("href").asText());
        return resource.get("content");
    }

    /** The list GET holds the item with this id. */
    protected static void listed(MockMvc mvc, String path, int id) throws Exception {
        JsonNode content = json(mvc.perform(get(path)).andExpect(status().isOk()).andReturn()).get("content");
        boolean found = false;
        for (JsonNode node : content) {
            found |= node.get("id").asInt() == id;
        }
        assertTrue(path + " lists " + id, found);
    }

    /** DELETE /{id} answers 200, then the item is gone; unknown ids get 404 on GET, PUT and DELETE. */
    protected static void deletedAndGone(MockMvc mvc, String path, int id, String validBody) throws Exception {
        mvc.perform(delete(path + "/" + id)).andExpect(status().isOk());
        mvc.perform(get(path + "/" + id)).andExpect(status().isNotFound());
        assertEquals(404, putJson(mvc, path + "/" + id, validBody).getResponse().getStatus());
        mvc.perform(delete(path + "/" + id)).andExpect(status().isNotFound());
    }
}
