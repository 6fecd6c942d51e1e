/*
 * Runs the shared test setup against the config servlet context, and behindLicence views resolve
 * under the config folder. For example, the view list becomes /WEB-INF/jsp/config/list.jsp.
 */
package net.belsavia.ehelpdesk.web;

import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;

/** The /config/* DispatcherServlet over the same root context. */
@ContextHierarchy(@ContextConfiguration(name = "servlet", locations = "file:src/main/webapp/WEB-INF/spring/config-servlet.xml", inheritLocations = false))
public abstract class AbstractConfigServletTest extends AbstractWebTest {

    @Override
    protected String viewPrefix() {
        return "/WEB-INF/jsp/config/";
    }
}
