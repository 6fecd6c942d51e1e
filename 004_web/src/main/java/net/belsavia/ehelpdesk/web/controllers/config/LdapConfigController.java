/*
 * Lists, creates, edits and deletes LdapConfig records, and shows the sync job page. Create and
 * update go through the same steps: validate, apply processSubmission, save, then redirect to the
 * edit page with a flash message. processSubmission changes the bound config before saving it: it
 * replaces the password when a new one is given and removes the base DNs that were ticked for
 * deletion. getMessage with a default text shows that text when the message code cannot be found.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.LdapConfig;
import net.belsavia.ehelpdesk.service.LdapConfigService;
import net.belsavia.ehelpdesk.service.LdapSyncService;
import net.belsavia.ehelpdesk.web.validators.LdapConfigValidator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/ldaps")
public class LdapConfigController extends ApplicationObjectSupport {

    @Autowired
    private LdapConfigService ldapConfigService;
    @Autowired
    private LdapConfigValidator ldapConfigValidator;
    @Autowired
    private LdapSyncService ldapSyncService;

    protected final Log logger = LogFactory.getLog(getClass());

	@ModelAttribute("ldapConfig")
	public LdapConfig ldapConfig(@PathVariable(value = "id", required = false) Integer id) {
		return id == null ? new LdapConfig() : ldapConfigService.getById(id);
	}

	@RequestMapping(method = RequestMethod.GET)
	public String indexLdap(Model model) {

        List<LdapConfig> ldapConfigs = ldapConfigService.getAll();
		model.addAttribute("ldapConfigs", ldapConfigs);

		return "ldap/index";
	}

	@RequestMapping(method = RequestMethod.GET, value="/new")
	public String newForm(Model model) {
        model.addAttribute(new LdapConfig());
		return "ldap/form";
	}

	@RequestMapping(method = RequestMethod.GET, value="/manageSync")
	public String manageSync(Model model) {
		// Fills the sync job view that LdapSyncJobController's update redirects away from and
		// re-renders on errors.
		model.addAttribute("ldapSync", ldapSyncService.getLdapSync());

		return "ldap/syncjob";
	}

	@RequestMapping(method = RequestMethod.POST)
	public String create(@ModelAttribute LdapConfig ldapConfig, BindingResult bindingResult, HttpServletRequest request)
	{
		ldapConfigValidator.validate(ldapConfig, bindingResult);
		if (bindingResult.hasErrors()) {
			return "ldap/form";
		}

        processSubmission(request, ldapConfig);

        ldapConfigService.saveOrUpdate(ldapConfig);

        // A count of 1 after saving means this is the only config, so the flash asks for a server
        // restart before the LDAP import runs.
        if(ldapConfigService.getAll().size() == 1) {
            request.setAttribute("flash.success",
                    getMessageSourceAccessor().getMessage("ldap.savedFirst",
                            "LDAP saved successfully. Please restart server in order to run the LDAP import"));
        } else {
            request.setAttribute("flash.success",
                    getMessageSourceAccessor().getMessage("ldap.saved", "LDAP saved successfully"));
        }

		// The redirect uses ldapConfig.getId() after saveOrUpdate, so it goes to the id the save
		// leaves on the bound object.
		return "redirect:/config/ldaps/"+ ldapConfig.getId() + "/edit";
	}

	@RequestMapping(method = RequestMethod.GET, value="/{id}/edit")
	public String edit(Model model, @PathVariable("id") int id) {
		LdapConfig ldap = ldapConfigService.getById(id);
        model.addAttribute("ldapConfig", ldap);
		return "ldap/form";
	}

	@RequestMapping(method = RequestMethod.POST, value = "/{id}")
	public String update(Model model, @ModelAttribute("ldapConfig") LdapConfig ldapConfig, BindingResult bindingResult, HttpServletRequest request) {
		ldapConfigValidator.validate(ldapConfig, bindingResult);
		if (bindingResult.hasErrors()) {
            // The bound config, with the values the user entered, is put back into the model so
            // the form shows them next to the errors.
            model.addAttribute("ldapConfig", ldapConfig);
			return "ldap/form";
		}

        processSubmission(request, ldapConfig);

		ldapConfigService.saveOrUpdate(ldapConfig);

        request.setAttribute("flash.success",
				getMessageSourceAccessor().getMessage("ldap.saved", "LDAP saved successfully"));

		return "redirect:/config/ldaps/"+ ldapConfig.getId() + "/edit";
	}

	@RequestMapping(method = RequestMethod.POST, value = "/delete/{id}")
	public void delete(@PathVariable("id") int id, HttpServletResponse response) {
		ldapConfigService.delete(ldapConfigService.getById(id));
		response.setStatus(HttpServletResponse.SC_OK);
	}

    private void processSubmission(HttpServletRequest request, LdapConfig ldapConfig) {
        // A blank changePassword leaves the bound password unchanged, so a save without a new
        // password does not replace it.
        if (StringUtils.isNotBlank(ldapConfig.getChangePassword())) {
			ldapConfig.setPassword(ldapConfig.getChangePassword());
		}

        // Spring's getStringParameters gives an empty array when no inclDnsToDelete parameter is
        // sent, so the list is never null.
        List<String> dnsToDelete = Arrays.asList(ServletRequestUtils.getStringParameters(request, "inclDnsToDelete"));
        if (!dnsToDelete.isEmpty()) {
            // Entries are removed through the iterator, because removing them from the list during
            // the loop would throw ConcurrentModificationException. For example, a base search
            // list [a, b, c] with inclDnsToDelete=b becomes [a, c].
            for (Iterator<String> iterator = ldapConfig.getBaseSearchList().iterator(); iterator.hasNext();) {
                if (dnsToDelete.contains(iterator.next()))
                    iterator.remove();
            }
        }
    }

}
