/*
 * Saves the LDAP sync job settings posted from the sync job page. The bound LdapSync is validated
 * first: on errors the same syncjob view is shown with the entered values, and otherwise the
 * record is saved and the browser is redirected to the LDAP config list. Validation always runs
 * before saveOrUpdateLdapSync, so invalid settings are never stored.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.domain.LdapSync;
import net.belsavia.ehelpdesk.service.LdapSyncService;
import net.belsavia.ehelpdesk.web.validators.LdapSyncJobValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/ldapSync")
public class LdapSyncJobController extends ApplicationObjectSupport {
    @Autowired
    private LdapSyncService ldapSyncService;
    @Autowired
    private LdapSyncJobValidator validator;

	@RequestMapping(method = RequestMethod.POST, value = "/update")
	public String update(Model model, @ModelAttribute("ldapSync") LdapSync ldapSync, BindingResult bindingResult, HttpServletRequest request) {
		validator.validate(ldapSync, bindingResult);
		if (bindingResult.hasErrors()) {
            model.addAttribute("ldapSync", ldapSync);
			return "ldap/syncjob";
		}

		ldapSyncService.saveOrUpdateLdapSync(ldapSync);

		// After a save the browser goes to the LDAP index rather than back to the sync job page.
		return "redirect:/config/ldaps";
	}

}
