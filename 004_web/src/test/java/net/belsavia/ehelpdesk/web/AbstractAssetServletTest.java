/*
 * This level has the same name, servlet, as the parent's level and sets inheritLocations to false.
 * So asset-servlet.xml replaces root-servlet.xml instead of joining it, while the root level is
 * inherited unchanged.
 */
package net.belsavia.ehelpdesk.web;

import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;

/** The /asset/* DispatcherServlet over the same root context. */
@ContextHierarchy(@ContextConfiguration(name = "servlet", locations = "file:src/main/webapp/WEB-INF/spring/asset-servlet.xml", inheritLocations = false))
public abstract class AbstractAssetServletTest extends AbstractWebTest {

    @Override
    protected String viewPrefix() {
        return "/WEB-INF/jsp/asset/";
    }
}
