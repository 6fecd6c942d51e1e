/*
 * Shows and saves a user's "my tickets" tab setup. The form object is built from the session
 * user's saved tabs, or from freshly initialised tabs when none are saved, and keeps only the
 * active ones. The page also gets the highest tab order and the user's own and public ticket
 * filters. On POST the bound tabs are validated, given the session user and saved together, and
 * the user then returns to the form for "apply" or goes to the tickets page otherwise. Form fields
 * of type TicketFilter are converted through TicketFilterEditor.
 */
package net.belsavia.ehelpdesk.web.controllers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.domain.MyTicketTab;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.MyTicketTabService;
import net.belsavia.ehelpdesk.service.TicketFilterService;
import net.belsavia.ehelpdesk.web.domain.MyTicketsConfig;
import net.belsavia.ehelpdesk.web.propertyeditors.TicketFilterEditor;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class MyTicketsConfigController {
    @Autowired
    private MyTicketTabService myTicketTabService;
    @Autowired
    private TicketFilterService ticketFilterService;
    @Autowired
    private Validator myTicketsConfigValidator;

    /**
     * Spring runs this before every handler here, so the POST binds request parameters onto a form
     * object rebuilt from the stored tabs. The GET handler builds its own object too, so tabs are
     * loaded twice on GET.
     */
    @ModelAttribute("myTicketsConfig")
    MyTicketsConfig getMyTicketsConfig(HttpServletRequest request) throws Exception {
        return formBackingObject(request);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/mytickets-config.glml")
    public String getForm(HttpServletRequest request, Model model) throws Exception {

        MyTicketsConfig myTicketsConfig = formBackingObject(request);
        model.addAttribute("myTicketsConfig", myTicketsConfig);

        // get data to use in the form
        model.addAllAttributes(referenceData(request, myTicketsConfig));

        return "mytickets-config";
    }


    /**
     * getSession(false) returns null when there is no session, so this expects an existing session
     * that carries a "User" attribute.
     */
    protected MyTicketsConfig formBackingObject(HttpServletRequest request) throws Exception {
        MyTicketsConfig myTicketsConfig = new MyTicketsConfig();

        // Get the user's ticket tabs
        // keep track only of the active tabs on the form
        // If the user does not have any saved tabs then send him the default tabs.
        User user = (User)request.getSession(false).getAttribute("User");
        List<MyTicketTab> myTicketTabs = myTicketTabService.getByUser( user);

        // CollectionUtils.isEmpty treats null and an empty list alike, so both lead to initialised
        // tabs.
        if(CollectionUtils.isEmpty(myTicketTabs)) {
            // if the user has no defined tabs then pre-populate the ticket tabs.
            myTicketTabs = myTicketTabService.initializeTabs(user);
        }

        // Inactive tabs are dropped, so the form holds and later saves only active ones.
        List<MyTicketTab> activeTicketTabs = myTicketTabs.stream().filter(myTicketTab -> myTicketTab.isActive()).collect(Collectors.toList());
        myTicketsConfig.setMyTicketTabs( activeTicketTabs);
        return myTicketsConfig;
    }

    /**
     * maxOrder starts at 0 and skips tabs whose order is null. Tab orders 2, null and 5 give 5,
     * and a set with no ordered tabs gives 0.
     */
    protected Map referenceData(HttpServletRequest request, MyTicketsConfig myTicketsConfig) throws Exception {
        Map<String, Object> model = new HashMap<>();
        Integer maxOrder = 0;
        for(MyTicketTab tab : myTicketsConfig.getMyTicketTabs()) {
            if(tab.getOrder() != null && tab.getOrder() > maxOrder) {
                maxOrder = tab.getOrder();
            }
        }

        User user = (User) request.getSession(false).getAttribute("User");

        List<TicketFilter> myFilters = ticketFilterService.getByUser(user);
        List<TicketFilter> pubFilters = ticketFilterService.getPublicMinusUser(user);

        model.put("maxOrder", maxOrder);
        model.put("myFilters", myFilters);
        model.put("pubFilters", pubFilters);

        return model;
    }

    @InitBinder
    protected void initBinder(WebDataBinder binder) throws Exception {
        // Registered for each request's binder, so TicketFilter values arriving as request
        // parameters are turned into filters through ticketFilterService.
        binder.registerCustomEditor(TicketFilter.class, new TicketFilterEditor(ticketFilterService));
    }

    @RequestMapping(method = RequestMethod.POST, value = "/mytickets-config.glml")
    protected String onSubmit(HttpServletRequest request,
                              @ModelAttribute("myTicketsConfig") MyTicketsConfig myTicketsConfig,
                              BindingResult bindingResult,
                              Model model) throws Exception {

        myTicketsConfigValidator.validate(myTicketsConfig, bindingResult);
        // A failed POST re-renders the form directly, so the reference data must be built again
        // for this request.
        if (bindingResult.hasErrors()) {
            model.addAllAttributes(referenceData(request, myTicketsConfig));
            return "mytickets-config";
        }

        User user = (User) request.getSession(false).getAttribute("User");
        // The bound tabs get their user set here before saving, so every saved tab belongs to the
        // session user.
        for (MyTicketTab myTicketTab : myTicketsConfig.getMyTicketTabs()) {
            myTicketTab.setUser(user);
        }
        // save all tabs
        myTicketTabService.saveAll(myTicketsConfig.getMyTicketTabs());

        // A missing parameter gives null, and StringUtils.equals handles null, so only "apply"
        // returns to the form and anything else goes to mytickets.
        String submitType = ServletRequestUtils.getStringParameter(request, "submitType");

        if(StringUtils.equals(submitType, "apply")) {
            return "redirect:mytickets-config.glml";
        }

        return "redirect:mytickets.glml";
    }


}
