/*
 * Spring MVC controller that shows the single server configuration in the fileSystemConfigForm
 * view and saves posted changes. GET loads the current config from ServerConfigService into the
 * model, and POST validates the bound ServerConfig, saves it, and then redirects to the general
 * configuration page.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import javax.validation.Valid;

import net.belsavia.ehelpdesk.domain.ServerConfig;
import net.belsavia.ehelpdesk.service.ServerConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/server")
public class ServerProviderController extends ApplicationObjectSupport {

    @Autowired
    private ServerConfigService serverConfigService;

    @RequestMapping(value = "/new", method = RequestMethod.GET)
    public String getServerConfig(Model model) {
        // With no explicit name, the attribute is named after its type, so the form sees it as
        // serverConfig.
        model.addAttribute(serverConfigService.getServerConfig());
        return "fileSystemConfigForm";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String saveServerConfig(@Valid @ModelAttribute ServerConfig serverConfig) {
        serverConfigService.saveServerConfig(serverConfig);
        return "redirect:/config/general/generalConfig.glml";
    }
}
