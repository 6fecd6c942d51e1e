/*
 * Shows and saves the collaboration settings form. On POST, after bean validation, enabling Google
 * Calendar integration requires an application name, a credentials file (either already stored as
 * a property or just uploaded) and a successful authorization with those credentials; otherwise
 * the handler redirects back with an error. A passing config is saved, and then application-wide
 * flags in the servlet context are recomputed so every request sees the new settings. A DELETE on
 * the same path removes the stored credentials property.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.common.collaboration.CollaborationConfig;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.calendars.GoogleCalendarService;
import net.belsavia.ehelpdesk.service.collaboration.CollaborationService;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/collaboration")
public class CollaborationConfigController extends ApplicationObjectSupport {
    private Log log = LogFactory.getLog(this.getClass());

    @Autowired
    private CollaborationService collaborationService;
    @Autowired
    private PropertiesService propertiesService;
    @Autowired
    private GoogleCalendarService googleCalendarService;

    @RequestMapping(method =  RequestMethod.GET, value = "/collaborationConfig.glml")
    public String getNewForm(Model model) {

        CollaborationConfig collaborationConfig = collaborationService.getCollaborationConfig();
        // Added without a name, so Spring stores it under collaborationConfig, the same name the
        // POST handler binds.
        model.addAttribute(collaborationConfig);

        return "collaborationConfig";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/collaborationConfig.glml")
    public String updateConfig(@Valid CollaborationConfig collaborationConfig,
                               BindingResult bindingResult,
                               HttpServletRequest request) {

        if(bindingResult.hasErrors()) {
            // The view is returned directly rather than redirected, so the invalid config and its
            // errors stay in the model.
            return "collaborationConfig";
        }

        try {
            MultipartFile multipartFile;
            multipartFile = (MultipartFile) collaborationConfig.getGoogleCalendarClientJson();
            // Fails when integration is on and either the name is blank or there is no stored
            // credentials property and the upload is empty. For example, name "App" with nothing
            // stored and a 0-byte upload is rejected, while an existing stored property lets an
            // empty upload through.
            if (collaborationConfig.isGoogleCalendarIntegration() && (StringUtils.isBlank(collaborationConfig.getGoogleCalendarApplicationName()) ||
                    (StringUtils.isBlank(propertiesService.getPropertiesValueByName("googleCalendarClientJSON"))
                            && ((MultipartFile) collaborationConfig.getGoogleCalendarClientJson()).getBytes().length == 0))) {
                request.setAttribute("flash.error", getMessageSourceAccessor().getMessage("group.gcerrorfiels", "Application name and credentials file should not be empty"));
                return "redirect:/config/collaboration/collaborationConfig.glml";
            } else if (collaborationConfig.isGoogleCalendarIntegration() &&
                    (!googleCalendarService.authorizeGoogleCalendar(collaborationConfig.getGoogleCalendarClientJson()))){

                // Reached only when the first check passes; an authorization failure also
                // redirects without saving anything.
                request.setAttribute("flash.error", getMessageSourceAccessor().getMessage("group.gcerror",
                                                    "There was a problem trying to authenticate the application with the provided credentials"));
                return "redirect:/config/collaboration/collaborationConfig.glml";
            }
        } catch (IOException e) {
            // An IOException from reading the upload is logged and the handler redirects back
            // with an error without saving.
            log.error("Error trying to authorize Google Calendar for app. Message: " + e.getMessage());
            request.setAttribute("flash.error", getMessageSourceAccessor().getMessage("group.gcerror",
                                                "There was a problem trying to authenticate the application with the provided credentials"));
            return "redirect:/config/collaboration/collaborationConfig.glml";
        }

        collaborationService.saveCollaborationConfig(collaborationConfig);

        // Context attributes are shared by all sessions of the application; getSession() creates a
        // session if none exists yet.
        ServletContext application = request.getSession().getServletContext();
        // The trusted-app flag is true only when both the name and the key are non-blank.
        if(StringUtils.isNotBlank(collaborationConfig.getTrustedAppName())
                && StringUtils.isNotBlank(collaborationConfig.getTrustedAppKey())) {
            application.setAttribute("groupWiseTrustedApp", Boolean.TRUE);
        } else {
            application.setAttribute("groupWiseTrustedApp", Boolean.FALSE);
        }

        // These flags are read from the properties store, not from the submitted form, and only
        // after the save has run.
        application.setAttribute("outlookIntegration",
                propertiesService.getBoolValueByName("outlookIntegration", false));
        application.setAttribute("groupWiseIntegration",
                propertiesService.getBoolValueByName("groupWiseIntegration", false));
        application.setAttribute("groupWiseIntegration6x",
                propertiesService.getBoolValueByName("groupWiseIntegration6x", false));
        application.setAttribute("appointmentsPlatformIntegration",
                propertiesService.getBoolValueByName("appointmentsPlatformIntegration", false));
        application.setAttribute("googleCalendarIntegration",
                propertiesService.getBoolValueByName("googleCalendarIntegration", false));

        String msg = getMessageSourceAccessor().getMessage("collaborationConfig.save.success");
        request.setAttribute("flash.success", msg);
        return "redirect:/config/collaboration/collaborationConfig.glml";
    }

    @RequestMapping(method = RequestMethod.DELETE, value = "/collaborationConfig.glml")
    public void deleteGoogleClientJSON(HttpServletResponse response) {
        // Returning void with the response as an argument means the status set here is the entire
        // reply.
        propertiesService.deletePropertyByName("googleCalendarClientJSON");
        response.setStatus(HttpServletResponse.SC_OK);
    }
}
