/*
 * Spring MVC interceptor that gates each request on licensing flags kept as Boolean ServletContext
 * attributes. preHandle lets static resources and a fixed set of URL prefixes through untouched.
 * For every other request it sets the session theme and reads the flags through
 * getBoolFromContext. When a hard limit is hit, it redirects admins to the licensing page and
 * throws LicenseException for everyone else. Soft limits block non-admins but let admins through,
 * recording each issue in a session list. When an attribute is absent, the default passed to
 * getBoolFromContext decides the outcome, so the order in which the context gets populated
 * matters.
 */
package net.belsavia.ehelpdesk.web.interceptors;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LicenseService;
import net.belsavia.ehelpdesk.web.utils.AdminLicenseIssue;
import net.belsavia.ehelpdesk.web.utils.ApplicationConstants;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

public class SecurityInterceptor extends HandlerInterceptorAdapter {

    private GroupService groupService;
    private LicenseService licenseService;

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Static resource requests skip every license check, so styles and scripts still load
        // while the application itself is blocked.
        if(handler instanceof ResourceHttpRequestHandler) return true;
        
        String contextPath = request.getContextPath();
        String requestUrl = request.getRequestURI();

        // These are prefix matches, so "/logout" alone already admits any path that begins with
        // it, including the two logout variants. The licensing prefix must stay in this list: the
        // admin redirects below target it, and without it they would loop.
        if(requestUrl.startsWith(contextPath + "/config/licensing/")){
            return true;
        } else if(requestUrl.startsWith(contextPath + "/errors/")){
            return true;
        } else if(requestUrl.startsWith(contextPath + "/login.glml")){
            return true;
        } else if(requestUrl.startsWith(contextPath + "/logout.glml")){
            return true;
        } else if(requestUrl.startsWith(contextPath + "/logout")){
            return true;
        } else if(requestUrl.startsWith(contextPath + "/logout-cas")){
            return true;
        } else if(requestUrl.startsWith(contextPath + "/ssp/stores")) {
            return true;
        } else if(requestUrl.startsWith(contextPath + "/dwr/engine.js")) {
            return true;
        } else if(requestUrl.startsWith(contextPath + "/dwr/interface/TicketService.js")) {
            return true;
        }

        // set the theme to DEFAULT
        request.getSession().setAttribute("theme","DEFAULT");

        // getSession() creates a session if none exists, so every checked request ends up with
        // one.
        ServletContext servletContext = request.getSession().getServletContext();

        // check that license exists
        boolean licenseExists = getBoolFromContext(ApplicationConstants.LICENSE_EXISTS, servletContext, false);

        // check licensing restrictions
        boolean teksExceeded = getBoolFromContext(ApplicationConstants.TEKS_EXCEEDED, servletContext, true);
        // The defaults are chosen so that missing flags fail closed. With no attributes at all,
        // licenseExists is false and the request is stopped at the first check. If the license
        // flag is set but these two are absent, they default to true, which stops a non-admin.
        boolean wfPartsExceeded = getBoolFromContext(ApplicationConstants.WFPARTICIPANTS_EXCEEDED, servletContext, true);
        boolean globalBomb = getBoolFromContext(ApplicationConstants.GLOBAL_BOMB, servletContext, true);
        boolean upgradeDateBomb = getBoolFromContext(ApplicationConstants.UPGRADE_DATE_BOMB, servletContext, false);

        HttpSession session = request.getSession();
        // An unauthenticated request has no "User" attribute, so user is null and it is treated
        // like a non-admin, which means an exception rather than a redirect.
        User user = (User) session.getAttribute("User");

        List<AdminLicenseIssue> licenseIssues = new ArrayList<>();

        String licensingUrl = contextPath + "/config/licensing/licensing.glml";
        
        // The hard checks run in a fixed order: no license, then trial over, then upgrade expired.
        // The first one that matches decides the message, and none of them lets the request
        // continue.
        if (!licenseExists) {
            if (user != null && user.isAdmin()) {
                response.sendRedirect(licensingUrl);
                return false;
            }
            throw new LicenseException("This product is not licensed. Contact your system administrator");
        }
        if (globalBomb) {
            if (user != null && user.isAdmin()) {
                response.sendRedirect(licensingUrl);
                return false;
            }
            throw new LicenseException("Your timed trial is over. Please request a new license");
        }
        if (upgradeDateBomb) {
            if (user != null && user.isAdmin()) {
                response.sendRedirect(licensingUrl);
                return false;
            }
            throw new LicenseException("Your upgrade protection is expired and will not work with this version of eHelpDesk");
        }

        // Exceeded counts are soft for admins: the request proceeds with an AdminLicenseIssue
        // added. For example, with both flags true, an admin gets a list holding codes 1 and 4.
        if (teksExceeded) {
            if (user != null && user.isAdmin()) {
                licenseIssues.add(new AdminLicenseIssue(1));
            } else {
                throw new LicenseException("Number of technicians exceeds number allowed by license.");
            }
        }
        if (wfPartsExceeded) {
            if (user != null && user.isAdmin()) {
                licenseIssues.add(new AdminLicenseIssue(4));
            } else {
                throw new LicenseException("Number of apprentices exceeds number allowed by license.");
            }
        }
        // The list is written on every checked request, and it is empty when nothing is exceeded.
        // This replaces any issues left over from an earlier request.
        session.setAttribute("licenseIssue", licenseIssues);

        return true;
    }

    /**
     * Returns def only when the attribute is missing. A value that is not a Boolean makes the cast
     * throw ClassCastException.
     */
    private boolean getBoolFromContext(String attr, ServletContext servletContext, boolean def) {
        final Object obj = servletContext.getAttribute(attr);
        if (obj == null) {
            return def;
        } else {
            return (Boolean) obj;
        }
    }

    public void setGroupService(GroupService groupService){
        this.groupService = groupService;
    }

    public void setLicenseService(LicenseService licenseService) {
        this.licenseService = licenseService;
    }
}
