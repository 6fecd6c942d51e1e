/*
 * Gives test URLs that make the application fail in chosen ways, so that the error pages and
 * exception handling can be checked by hand. The status handlers call sendError, which lets the
 * servlet container pick the error page for that code. The exception handlers throw, so the
 * exception travels up through Spring's handling. Only index is limited to GET, and the other
 * mappings accept any HTTP method.
 */
package net.belsavia.ehelpdesk.web.controllers.test;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value="/test/errorPageTest")
public class ErrorPageTestController {

    @RequestMapping(method= RequestMethod.GET)
    public String index() {
        return "test/errors/index";
    }

    @RequestMapping(value="/400")
    public void error400(HttpServletResponse response) throws IOException {
        // sendError commits the response, so nothing may be written to it after this call; the
        // handlers below follow the same pattern.
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }

    @RequestMapping(value="/401")
    public void error401(HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    @RequestMapping(value="/403")
    public void error403(HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    @RequestMapping(value="/404")
    public void error404(HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    @RequestMapping(value="/500")
    public void error500(HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

    @RequestMapping(value="/503")
    public void error503(HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
    }

    @RequestMapping(value="/servletException")
    public void servletException() throws ServletException {
        // A checked exception, declared in the signature, shows how a servlet failure is rendered.
        throw new ServletException("test servlet exception");
    }

    @RequestMapping(value="/runtimeException")
    public void runtimeException() {
        throw new RuntimeException("test runtime exception");
    }

    @RequestMapping(value="/accessDeniedException")
    public void accessDeniedException() {
        // This throws Spring Security's own exception type, so any handling set up for denied
        // access is exercised and not only the generic one.
        throw new AccessDeniedException("test access denied exception");
    }
}
