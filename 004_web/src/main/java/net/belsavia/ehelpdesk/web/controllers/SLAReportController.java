package net.belsavia.ehelpdesk.web.controllers;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.domain.sla.SLAReport;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.TicketFilterService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.sla.SLAReportService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(value = "/sla/reports")
public class SLAReportController extends ApplicationObjectSupport {

    @Autowired
    private TicketFilterService ticketFilterService;
    @Autowired
    private SLAReportService slaReportService;
    @Autowired
    private UserService userService;

    /**
     * new SLA Report form
     * @param model model
     * @return view
     */
    @RequestMapping(value = "/new", method = RequestMethod.GET)
    public String newForm(Model model) {

        model.addAttribute("slaReport", new SLAReport());
        return "sla/reports/form";
    }

    /**
     * save new SLA Report
     *
     * @param report SLAReport
     * @param result BindingResult
     * @param request HttpServletRequest
     * @return view
     */
    @RequestMapping(method = RequestMethod.POST)
    public String save(@Valid @ModelAttribute("slaReport") SLAReport report, BindingResult result, HttpServletRequest request) {
        if (result.hasErrors()) {
            return "sla/reports/form";
        }
        report.setUser(userService.getLoggedInUser());
        slaReportService.save(report);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/sla/reports/" + report.getId() + "/edit";
    }

    /**
     * edit SLA Report
     *
     * @param slaReport SLAReport
     * @param model model
     * @return view
     */
    @RequestMapping(value = "/{slaReport}/edit", method = RequestMethod.GET)
    public String editForm(@PathVariable("slaReport") SLAReport slaReport, Model model) {
        model.addAttribute("slaReport", slaReport);
        return "sla/reports/form";
    }

    /**
     * update SLA Report
     *
     * @param report SLAReport
     * @param result BindingResult
     * @param request HttpServletRequest
     * @return view
     */
    @RequestMapping(value = "/{slaReport}", method = RequestMethod.POST)
    public String update(@Valid @ModelAttribute("slaReport") SLAReport report, BindingResult result, HttpServletRequest request) {
        if (result.hasErrors()) {
            return "sla/reports/form";
        }
        report.setUser(userService.getLoggedInUser());
        slaReportService.save(report);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/sla/reports/" + report.getId() + "/edit";
    }

    /**
     * delete SLA Report
     *
     * @param report SLA Report to be deleted
     * @param response HttpServletResponse
     */
    @RequestMapping(method = RequestMethod.POST, value = "/delete/{id}")
    public void delete(@PathVariable("id") SLAReport report, HttpServletResponse response) {
        slaReportService.delete(report);
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * new SLA Report dialog
     *
     * @param model model
     * @param tf Ticket Filter
     * @param groupBy Group By
     * @param rOp Range Operator
     * @param rX Range X
     * @param rd1 Range Date 1
     * @param rd2 Range Date 2
     * @return view
     */
    @RequestMapping(value = "/newdialog", method = RequestMethod.GET)
    public String newDialog(Model model, @RequestParam("tfId") TicketFilter tf, @RequestParam("gbId") Integer groupBy,
                            @RequestParam("rOp") Integer rOp, @RequestParam("rX") Integer rX,
                            @RequestParam("rd1") String rd1, @RequestParam("rd2") String rd2) {
        SLAReport slaReport = new SLAReport();
        slaReport.setTicketFilter(tf);
        slaReport.setGroupBy(groupBy);
        slaReport.setRangeOperator(rOp);
        slaReport.setRangeX(rX);
        slaReport.setRangeDate(rd1);
        slaReport.setRangeDate2(rd2);

        model.addAttribute("slaReport", slaReport);

        return "sla/reports/newdialog";
    }

    /**
     * save SLA Report from the new dialog
     *
     * @param report SLA Report
     * @param result BindingResult
     * @param request HttpServletRequest
     * @return view
     */
    @RequestMapping(value = "/newdialog", method = RequestMethod.POST)
    public String postNewDialog(@Valid @ModelAttribute("slaReport") SLAReport report, BindingResult result, HttpServletRequest request) {
        if (result.hasErrors()) {
            return "sla/reports/newdialog";
        }
        System.out.println(report);
        report.setUser(userService.getLoggedInUser());
        slaReportService.save(report);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "sla/reports/newdialog";
    }

    /**
     * ticket filters of the current logged in user
     *
     * @return list of ticket filters
     */
    @ModelAttribute("myFilters")
    public List<TicketFilter> myFilters() {
        return ticketFilterService.getByUser(userService.getLoggedInUser());
    }

    /**
     * public ticket filters not belonging to the current logged in user
     *
     * @return list of ticket filters
     */
    @ModelAttribute("pubFilters")
    public List<TicketFilter> pubFilters() {
        return ticketFilterService.getPublicMinusUser(userService.getLoggedInUser());
    }

}
