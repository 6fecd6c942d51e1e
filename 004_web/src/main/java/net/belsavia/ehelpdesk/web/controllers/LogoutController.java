/*
 * Handles the logout routes. The main route sends a session with no "User" attribute to the site
 * root. When "samlEnabled" is true it invalidates the session and redirects to the SAML logout
 * endpoint, and otherwise it redirects to "/logout" and leaves the session untouched. The other
 * two routes only render the CAS and SAML logout views.
 */
package net.belsavia.ehelpdesk.web.controllers;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.PropertiesService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class LogoutController {
    @Autowired
    private PropertiesService propertiesService;

    @RequestMapping("/logout.glml")
    public String logout(HttpServletRequest request) {
        // getSession(true) creates a session when none exists, so the attribute lookup never runs
        // on null. A new session holds no User, so it goes to the root.
        HttpSession session = request.getSession(true);

        User user = (User) session.getAttribute("User");
        if (user == null) {
            return "redirect:/";
        }

        boolean samlEnabled = propertiesService.getBoolValueByName("samlEnabled", false);
        if (samlEnabled) {
            session.invalidate();
            return "redirect:/saml/logout";
        }
        return "redirect:/logout";
    }

    @RequestMapping("/logout-cas")
    public String logoutCas() {
        return "logout-cas";
    }

    @RequestMapping("/logout-saml")
    public String logoutSaml() {
        return "logout-saml";
    }
}
