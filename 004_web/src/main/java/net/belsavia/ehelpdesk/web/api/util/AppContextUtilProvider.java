/*
 * Hands the Spring ApplicationContext to AppContextUtil as soon as Spring creates this component.
 */
package net.belsavia.ehelpdesk.web.api.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class AppContextUtilProvider implements ApplicationContextAware {

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {

        // Spring calls this once during context startup, so AppContextUtil.getApplicationContext
        // returns null before that point.
        AppContextUtil.setApplicationContext(applicationContext);

    }

}
