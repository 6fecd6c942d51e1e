package net.belsavia.ehelpdesk.web;

import javax.servlet.Filter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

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

    @Autowired
    protected WebApplicationContext wac;

    @Autowired
    protected Filter springSecurityFilterChain;

    protected MockMvc mockMvc;

    @Before
    public void setUpMockMvc() {
        mockMvc = MockMvcBuilders.webAppContextSetup(wac).build();
    }
}
