/*
 * Shows and saves the drop-box configuration. GET loads it from DropBoxConfigService into the
 * form; POST validates the bound object, saves it and returns to the general config page.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import javax.validation.Valid;

import net.belsavia.ehelpdesk.domain.DropBoxConfig;
import net.belsavia.ehelpdesk.service.DropBoxConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/dropBox")
public class DropBoxProviderController extends ApplicationObjectSupport {

    @Autowired
    private DropBoxConfigService dropBoxConfigService;

    @RequestMapping(method = RequestMethod.GET, value = "/new")
    public String getDropBoxConfig(Model model) {
        // Added without a name, so Spring names it dropBoxConfig from its class, matching the
        // POST's model attribute.
        model.addAttribute(dropBoxConfigService.getDropBoxConfig());
        return "dropBoxConfigForm";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String saveDropBoxConfig(@Valid @ModelAttribute DropBoxConfig dropBoxConfig) {

        // With no BindingResult parameter, a validation failure makes Spring throw before this
        // method runs, so only valid configs reach the save.
        dropBoxConfigService.saveDropBoxConfig(dropBoxConfig);
        return "redirect:/config/general/generalConfig.glml";
    }
}
