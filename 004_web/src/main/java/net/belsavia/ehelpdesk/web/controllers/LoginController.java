/*
 * Picks the login page. When the "cas.enabled" property is true, with false passed as the
 * fallback, the request is redirected to the system dispatcher; otherwise the "login" view is
 * rendered.
 */
package net.belsavia.ehelpdesk.web.controllers;

import net.belsavia.ehelpdesk.service.PropertiesService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class LoginController {
    @Autowired
    private PropertiesService propertiesService;

    @RequestMapping("/login.glml")
    public String login() {
        boolean casEnabled = propertiesService.getBoolValueByName("cas.enabled", false);
        if (casEnabled) {
            return "redirect:/system/systemDispatcher.glml";
        }

        return "login";
    }
}
