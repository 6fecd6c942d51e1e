/*
 * Plugs GLContextLoader's customizations into the standard Spring listener. After the listener's
 * own customizeContext runs, the same context is passed to a separate GLContextLoader instance,
 * which adds config locations and writes the token file.
 */
package net.belsavia.ehelpdesk.web.context;

import javax.servlet.ServletContext;

import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoaderListener;

public class GLContextLoaderListener extends ContextLoaderListener {
    private GLContextLoader glContextLoader = new GLContextLoader();

    @Override
    protected void customizeContext(ServletContext servletContext, ConfigurableWebApplicationContext configurableWebApplicationContext) {
        super.customizeContext(servletContext, configurableWebApplicationContext);
        glContextLoader.customizeContext(servletContext, configurableWebApplicationContext);
    }
}
