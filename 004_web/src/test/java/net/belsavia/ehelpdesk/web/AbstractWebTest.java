/*
 * Builds two request drivers from the loaded contexts: a full MockMvc rebuilt before each test,
 * and on demand a standalone one holding chosen controller beans. The standalone driver gets the
 * application's conversion service, message converters, device handling and flash attribute
 * interceptor. Subclasses replace the servlet context level and viewPrefix together so that views
 * resolve in that servlet's folder.
 */
package net.belsavia.ehelpdesk.web;

import javax.servlet.Filter;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.UserService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.mobile.device.DeviceHandlerMethodArgumentResolver;
import org.springframework.mobile.device.DeviceResolverHandlerInterceptor;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.handler.MappedInterceptor;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

/**
 * Loads the root context and one DispatcherServlet context as web.xml joins them. mockMvc runs
 * every request through that servlet with its interceptors (the licence check refuses it);
 * behindLicence(...) calls the servlet's own controller beans without the licence interceptor.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {
                "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-db.xml",
                "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-dao.xml",
                "classpath:net/belsavia/ehelpdesk/service/appContext-service.xml",
                "classpath:net/belsavia/ehelpdesk/web/appContext-web.xml",
                "classpath:appContext-security3.xml"}),
        @ContextConfiguration(name = "servlet", locations = "file:src/main/webapp/WEB-INF/spring/root-servlet.xml")})
public abstract class AbstractWebTest {

    // The test instance is injected from the lowest context in the hierarchy, so this is the
    // servlet context, whose parent is the root context.
    @Autowired
    protected WebApplicationContext wac;

    @Autowired
    protected Filter springSecurityFilterChain;

    @Autowired
    protected UserService userService;

    protected MockMvc mockMvc;

    @Before
    public void setUpMockMvc() {
        mockMvc = MockMvcBuilders.webAppContextSetup(wac).build();
    }

    /** The JSP folder of this test's servlet, as its view resolver has it. */
    protected String viewPrefix() {
        return "/WEB-INF/jsp/";
    }

    protected MockMvc behindLicence(Class<?>... controllerClasses) {
        Object[] controllers = new Object[controllerClasses.length];
        for (int i = 0; i < controllerClasses.length; i++) {
            // getBean by type returns the already wired bean and throws if no bean, or more than
            // one bean, has that type. Passing no classes gives a MockMvc with no controllers.
            controllers[i] = wac.getBean(controllerClasses[i]);
        }
        InternalResourceViewResolver viewResolver = new InternalResourceViewResolver();
        // View names resolve as prefix plus name plus .jsp; in an asset test, the view edit
        // becomes /WEB-INF/jsp/asset/edit.jsp.
        viewResolver.setPrefix(viewPrefix());
        viewResolver.setSuffix(".jsp");
        // The context's conversionService bean and the message converters of its
        // RequestMappingHandlerAdapter are copied in, so binding and body writing match the
        // application. The flash interceptor is unwrapped from its MappedInterceptor and so
        // applies to every path. The device interceptor stores the device that
        // DeviceHandlerMethodArgumentResolver hands to controller parameters.
        return MockMvcBuilders.standaloneSetup(controllers)
                .setConversionService(wac.getBean("conversionService", FormattingConversionService.class))
                .setMessageConverters(wac.getBean(RequestMappingHandlerAdapter.class).getMessageConverters()
                        .toArray(new HttpMessageConverter<?>[0]))
                .addInterceptors(new DeviceResolverHandlerInterceptor(),
                        wac.getBean("flashAttributeInterceptor", MappedInterceptor.class).getInterceptor())
                .setCustomArgumentResolvers(new DeviceHandlerMethodArgumentResolver())
                .setViewResolvers(viewResolver)
                .build();
    }

    /** A session of the signed-in admin, as the sign-in leaves it. */
    protected MockHttpSession adminSession() {
        MockHttpSession session = new MockHttpSession();
        // Each call builds a new session, and the admin user is read through the user service at
        // call time.
        session.setAttribute("User", userService.getUserById(User.ADMIN_ID));
        return session;
    }
}
