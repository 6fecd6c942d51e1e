/*
 * Handles creating, editing and deleting the rules of one SLA model, whose id is in every URL.
 * Both forms get their priority choices from getPriorities, which hides priorities used by the
 * model's other rules. Every request also gets the business-hours calendars through getCalendars.
 * On a failed save, the rule and its errors travel as flash attributes across a redirect back to
 * the form. That is why the form handlers first check whether the model already holds a rule.
 */
package net.belsavia.ehelpdesk.web.controllers.config.sla;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.domain.sla.Rule;
import net.belsavia.ehelpdesk.domain.sla.SLAModel;
import net.belsavia.ehelpdesk.service.TicketPriorityService;
import net.belsavia.ehelpdesk.service.sla.BusinessHoursService;
import net.belsavia.ehelpdesk.service.sla.SLAModelService;
import net.belsavia.ehelpdesk.service.sla.SLARulesService;
import net.belsavia.ehelpdesk.web.validators.sla.RuleValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value="/sla/models/{modelId}/rules")
public class SLARulesController extends ApplicationObjectSupport {

    @Autowired
    private SLARulesService slaRulesService;
    @Autowired
    private TicketPriorityService priorityService;
    @Autowired
    private BusinessHoursService bhcService;
    @Autowired
    private SLAModelService slaModelService;
    @Autowired
    private RuleValidator ruleValidator;

    @RequestMapping(value="/new", method=RequestMethod.GET)
    public String newForm(Model model, @PathVariable("modelId") SLAModel slaModel) {
        Rule rule;
        if (!model.containsAttribute("slaRule")) {  // this should only have rule when redirecting due to errors
            rule = new Rule();
            model.addAttribute("slaRule", rule);
        } else {
            rule = (Rule) model.asMap().get("slaRule");  // rule in model from error redirect
        }

        // getPriorities reads this rule's model to find sibling rules, so the link must be set
        // before that call, including on a rule flashed back from a failed save.
        rule.setSlaModel(slaModel);

        List<TicketPriority> priorities = getPriorities(rule);
        model.addAttribute("priorityList", priorities);

        // An empty list means other rules already hold every priority, so the view gets a flag to
        // disable the form.
        if (priorities.isEmpty()) {
            model.addAttribute("disableForm", true);
        }
        return "sla/rules/form";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String save(@Valid @ModelAttribute("slaRule") Rule rule,
                            BindingResult result,
                            @PathVariable("modelId") SLAModel slaModel,
                            HttpServletRequest request,
                            RedirectAttributes redirectAttributes) {
        // The custom checks add their errors to the same result that bean validation filled, so
        // one hasErrors call covers both.
        ruleValidator.validate(rule, result);

        if (result.hasErrors()) {
            redirectAttributes.addFlashAttribute("slaRule",rule);
            // The binding result must be flashed under the key prefix plus the attribute name
            // slaRule, or the form shown after the redirect would not find its field errors.
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "slaRule", result);
            return "redirect:/config/sla/models/" + slaModel.getId() + "/rules/new";
        }

        // The rule is attached to its model and the model is saved, not the rule alone, and the
        // rule's id is read for the redirect only after that.
        slaModel.addRule(rule);
        slaModelService.save(slaModel);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/config/sla/models/" + slaModel.getId() + "/rules/" + rule.getId() + "/edit";
    }

    @RequestMapping(value = "/{slaRule}/edit", method = RequestMethod.GET)
    public String editRule(@PathVariable("slaRule") Rule rule,
                           Model model) {

        // After a failed update the flashed rule holds the rejected input, and keeping it shows
        // the user what they typed instead of the stored rule.
        if (!model.containsAttribute("slaRule")) {
            model.addAttribute("slaRule", rule);
        }

        model.addAttribute("priorityList", getPriorities(rule));
        return "sla/rules/form";
    }

    @RequestMapping(value = "/{slaRule}", method = RequestMethod.POST)
    public String update(@Valid @ModelAttribute("slaRule") Rule rule,
                              BindingResult result,
                              HttpServletRequest request,
                              RedirectAttributes redirectAttributes) {

        // The rule here was created from the path id and then had the posted fields bound onto it,
        // so getSlaModel comes from the stored rule.
        ruleValidator.validate(rule, result);

        if (result.hasErrors()) {
            redirectAttributes.addFlashAttribute("slaRule",rule);
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "slaRule", result);
            return "redirect:/config/sla/models/" + rule.getSlaModel().getId() + "/rules/" + rule.getId() + "/edit";
        }

        slaRulesService.save(rule);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/config/sla/models/" + rule.getSlaModel().getId() + "/rules/" + rule.getId() + "/edit";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/delete/{id}")
    public void delete(@PathVariable("id") Rule slaRule, HttpServletResponse response) {
        slaRulesService.delete(slaRule);
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Example: priorities Low, Medium and High exist, a sibling rule holds High and the current
     * rule holds Medium, so the result is Low and Medium. The current rule is skipped by equals,
     * so its own priorities stay selectable. removeAll changes the list returned by the service in
     * place.
     */
    public List<TicketPriority> getPriorities(Rule currentRule) {

        List<TicketPriority> priors = priorityService.getPriorities();
        Set<Rule> rules = currentRule.getSlaModel().getRules();

        // drop priorities already taken by the model's other rules
        for (Rule rule : rules) {
            if (!currentRule.equals(rule)) {
                priors.removeAll(rule.getPriorities());
            }
        }

        return priors;
    }

    @ModelAttribute("calendars")
    public List<BusinessHoursCalendar> getCalendars() {
        return bhcService.getAllCalendars();
    }
}
