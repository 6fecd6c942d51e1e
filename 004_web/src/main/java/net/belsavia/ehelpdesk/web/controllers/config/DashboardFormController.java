/*
 * Handles the dashboard edit form and the chart page. A model-attribute method runs before every
 * handler here: it loads the dashboard named by the dashId parameter or creates a new one. The
 * POST therefore binds request fields onto that object before validation and save. The chart
 * handler gathers drill-down parameters and asks DashboardService for the chart model.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.dashboard.Dashboard;
import net.belsavia.ehelpdesk.service.DashboardService;
import net.belsavia.ehelpdesk.service.UserService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class DashboardFormController {

	@Autowired
    private DashboardService dashboardService;
	@Autowired
    private Validator dashboardValidator;
	@Autowired
    private UserService userService;

	/**
	 * Also runs before charts.glml, so a dashId on that request loads a dashboard too.
	 */
	@ModelAttribute("dashboard")
    Dashboard getDashboard(HttpServletRequest request) throws Exception {
       return formBackingObject(request);
   }

	@RequestMapping(value = "/dashboardEdit.glml", method = RequestMethod.GET)
    public String showForm(HttpServletRequest request) {
         return "dashboards/dashboardEdit";
    }

	@RequestMapping(value = "/charts.glml", method = RequestMethod.GET)
        public ModelAndView getCharts(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Integer dashId = ServletRequestUtils.getIntParameter(request, "dashId");
        User user = userService.getLoggedInUser();

        String value = ServletRequestUtils.getStringParameter(request,"value","");
        // When the parameters are absent, the defaults are byDate -1, drill-down level 0 and first
        // drill-down value 0.
        int byDate = ServletRequestUtils.getIntParameter(request,"byDate",-1);
        Integer level = ServletRequestUtils.getIntParameter(request,"drillDownLevel",0);
        Integer dd = ServletRequestUtils.getIntParameter(request,"firstDDValue",0);

        // Without a value the drill-down is reset: drillDownLevel=2 with an empty value reaches
        // the service as level 0 and dd 0.
        if(StringUtils.isBlank(value)){
            level = 0;
            dd = 0;
        }

        Map<String, Object> model = dashboardService.getChartsForDashboard(dashId,user, value, byDate,level,dd);
        // Tells the browser to reload the chart page every 20 seconds.
        response.setIntHeader("Refresh",20);
        return new ModelAndView("dashboards/charts", model);
    }

	protected Dashboard formBackingObject(HttpServletRequest request)
			throws Exception {
		Integer dashId = ServletRequestUtils.getIntParameter(request,
				"dashId");
		// A missing dashId means a new dashboard; otherwise the stored one is loaded, so the POST
		// edits it in place.
		return (dashId == null)
				? new Dashboard()
				: dashboardService.getById(dashId);
	}

	@RequestMapping(value = "/dashboardEdit.glml", method = RequestMethod.POST)
	protected String onSubmit(HttpServletRequest request,
	                                    @ModelAttribute("dashboard")Dashboard dashboard, BindingResult bindingResult)
			throws Exception {

		dashboardValidator.validate(dashboard, bindingResult);

		if (bindingResult.hasErrors()) {
			// Returned without a redirect so the bound dashboard and its errors stay in the model.
			return "dashboards/dashboardEdit";
		}

		dashboardService.save(dashboard);
		request.setAttribute("flash.success", "Dashboard saved successfully");
		// Redirects using the id read after saving, so a new dashboard reopens under its own id.
		return "redirect:/config/dashboardEdit.glml?dashId=" + dashboard.getId();
	}
}
