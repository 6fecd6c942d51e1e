/*
 * Spring MVC controller for email-to-ticket configurations, serving the create and edit forms, a
 * connection test, an admin-consent URL and small POST endpoints that toggle or delete a
 * configuration. Create and update run the same steps: validate by connection type, put the group
 * list into the model, return to the form on errors, store any uploaded private key or certificate
 * as a MailConfigFile, set the authorize flag, save, then redirect to the edit page with a success
 * message. Saving an edit always disables the configuration, and only a successful test enables it
 * again. Every form view gets a "groups" list from which the groups held by other configurations
 * are removed.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.mail.Folder;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.common.utils.MailFolderHolder;
import net.belsavia.ehelpdesk.domain.AccessTokenConfigEnum;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.MailConfigFile;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.EmailToTicketConfigService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LocationService;
import net.belsavia.ehelpdesk.service.MailConfigFileService;
import net.belsavia.ehelpdesk.service.TicketPriorityService;
import net.belsavia.ehelpdesk.service.mail.EmailToTicketService;
import net.belsavia.ehelpdesk.service.mail.MailAPIService;
import net.belsavia.ehelpdesk.service.mail.MailMonitorFolder;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@RequestMapping("/emailToTicket")
public class EmailToTicketConfigController extends ApplicationObjectSupport {

    @Autowired
    private EmailToTicketConfigService emailToTicketConfigService;

    /**
     * Used only by the connection test for connection types other than MICROSOFT and GMAIL; those
     * two go through mailAPIService instead.
     */
    @Autowired
    private EmailToTicketService emailToTicketService;

    @Autowired
    private LocationService locationService;

    @Autowired
    private GroupService groupService;
    
    @Autowired
    private TicketPriorityService ticketPriorityService;

    @Autowired
    private Validator validator;

    @Autowired
    private MailAPIService mailAPIService;

    /**
     * Holds the uploaded key and certificate files; a configuration refers to them by the id
     * stored as a string in privateKeyId or msCertificateId.
     */
    @Autowired
    private MailConfigFileService mailConfigFileService;

    /**
     * Because of this, a form post cannot point a configuration at another stored file; the ids
     * change only when a new upload goes through saveMailConfigAttachment.
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // attachment ids are assigned only from uploaded files, never from request parameters
        binder.setDisallowedFields("privateKeyId", "msCertificateId");
    }

    /**
     * Model attribute methods run before every handler in this controller, so each view and
     * redirect model gets the locations and priorities lists.
     */
    @ModelAttribute("locations")
    public List<Location> locations() {
        return locationService.getLocations();
    }

    @ModelAttribute("priorities")
    public List<TicketPriority> priorities() {
        return ticketPriorityService.getPriorities();
    }

    /**
     * Loads the configuration named by the "id" request parameter, or builds a new one with the
     * same IMAP defaults as getNewForm when the parameter is missing or blank; a non-numeric id
     * makes new Integer throw NumberFormatException.
     */
    protected EmailToTicketConfig formBackingObject(HttpServletRequest request) throws Exception {
        String id = ServletRequestUtils.getStringParameter(request, "id");
        if(StringUtils.isNotBlank(id)) {
            return emailToTicketConfigService.getById(new Integer(id));
        } else {
            EmailToTicketConfig emailToTicketConfig = new EmailToTicketConfig();
            emailToTicketConfig.setServerType(1);
            emailToTicketConfig.setImapFolder("Inbox");
            emailToTicketConfig.setPort(EmailToTicketConfig.DEF_PORT_IMAP);
            emailToTicketConfig.setSendDefaultEmail(true);
            emailToTicketConfig.setNonEhdUserHandlingMethod(EmailToTicketConfig.NONEHDUSER_REJECT);
            return emailToTicketConfig;
        }
    }

    @RequestMapping(method = RequestMethod.GET, value = "/new")
    public String getNewForm(Model model) {
        // New configurations start as server type 1, IMAP on the default IMAP port, folder
        // "Inbox", default email sending on, and mail from unknown users rejected.
        EmailToTicketConfig emailToTicketConfig = new EmailToTicketConfig();
        emailToTicketConfig.setServerType(1);
        emailToTicketConfig.setImapFolder("Inbox");
        emailToTicketConfig.setPort(EmailToTicketConfig.DEF_PORT_IMAP);
        emailToTicketConfig.setSendDefaultEmail(true);
        emailToTicketConfig.setNonEhdUserHandlingMethod(EmailToTicketConfig.NONEHDUSER_REJECT);
        model.addAttribute(emailToTicketConfig);
        // The new configuration has no group, so getAvailableGroups returns every group not held by
        // another configuration.
        model.addAttribute("groups", getAvailableGroups(emailToTicketConfig));
        return "emailToTicketEdit";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String createEmailToTicketConfig(@ModelAttribute EmailToTicketConfig emailToTicketConfig, BindingResult bindingResult, Model model, MultipartHttpServletRequest request) throws IOException {
        //require groups for email-to-ticket configuration
        validateEmailToTicket(emailToTicketConfig, bindingResult);

        // The groups are added before the error check so the form can be shown again with its
        // group list when validation fails.
        model.addAttribute("groups", getAvailableGroups(emailToTicketConfig));

        if (bindingResult.hasErrors()) {
            return "emailToTicketEdit";
        }

        //save private key or certificate
        MultipartFile pkMF = request.getFile("privateKey");

        // An empty file part means no new upload, and the stored key id and location stay as they
        // were; a non-empty upload replaces the old stored file.
        if (!pkMF.isEmpty()) {
            MailConfigFile privateKeyMCF = saveMailConfigAttachment(pkMF, emailToTicketConfig.getPrivateKeyId());

            emailToTicketConfig.setPrivateKeyId(privateKeyMCF.getId().toString());
            emailToTicketConfig.setPrivateKeyLocation(privateKeyMCF.getFileName());
        }

        MultipartFile msMF = request.getFile("msCertificate");
        if (!msMF.isEmpty()) {
            MailConfigFile msMCF = saveMailConfigAttachment(msMF, emailToTicketConfig.getMsCertificateId());

            emailToTicketConfig.setMsCertificateId(msMCF.getId().toString());
            emailToTicketConfig.setMsCertificateLocation(msMCF.getFileName());
        }

        // The comparison is by enum name, so authorize is true only for CERTIFICATE; every other
        // access token setting stores false.
        if (emailToTicketConfig.getAccessTokenConfig().name().equals(AccessTokenConfigEnum.CERTIFICATE.name())){
            emailToTicketConfig.setAuthorize(Boolean.TRUE);
        } else {
            emailToTicketConfig.setAuthorize(Boolean.FALSE);
        }

        emailToTicketConfigService.save(emailToTicketConfig);

        // The message is put in a request attribute under "flash.success" before the redirect to
        // the edit page.
        String msg = this.getMessageSourceAccessor().getMessage("mailconfig.incoming.update.success");
        request.setAttribute("flash.success", msg);

        return "redirect:/config/emailToTicket/" + emailToTicketConfig.getId() + "/edit";


    }

    @RequestMapping(method = RequestMethod.GET, value = "/{e2tId}/edit")
    public String getEditForm(Model model, @PathVariable("e2tId") EmailToTicketConfig emailToTicketConfig) {

        // Only the file ids are kept on the configuration, so the edit form looks up each stored
        // file to show its file name; a blank id skips the lookup.
        if(StringUtils.isNotBlank(emailToTicketConfig.getPrivateKeyId())){
            MailConfigFile mailConfigFile = mailConfigFileService.getById(Integer.parseInt(emailToTicketConfig.getPrivateKeyId()));
            emailToTicketConfig.setPrivateKeyLocation(mailConfigFile.getFileName());
        }

        if(StringUtils.isNotBlank(emailToTicketConfig.getMsCertificateId())){
            MailConfigFile mailConfigFile = mailConfigFileService.getById(Integer.parseInt(emailToTicketConfig.getMsCertificateId()));
            emailToTicketConfig.setMsCertificateLocation(mailConfigFile.getFileName());
        }

        model.addAttribute(emailToTicketConfig);
        model.addAttribute("groups", getAvailableGroups(emailToTicketConfig));

        return "emailToTicketEdit";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/{emailToTicketConfig}")
    public String updateEmailToTicketConfig(@Valid @ModelAttribute("emailToTicketConfig") EmailToTicketConfig emailToTicketConfig,
                                            BindingResult bindingResult,
                                            Model model, MultipartHttpServletRequest request) throws Exception {

        //require groups for email-to-ticket configuration
        validateEmailToTicket(emailToTicketConfig, bindingResult);

        model.addAttribute("groups", getAvailableGroups(emailToTicketConfig));

        if (bindingResult.hasErrors()) {
            return "emailToTicketEdit";
        }

        //save private key or certificate
        MultipartFile pkMF = request.getFile("privateKey");

        if (!pkMF.isEmpty()) {
            MailConfigFile privateKeyMCF = saveMailConfigAttachment(pkMF, emailToTicketConfig.getPrivateKeyId());

            emailToTicketConfig.setPrivateKeyId(privateKeyMCF.getId().toString());
            emailToTicketConfig.setPrivateKeyLocation(privateKeyMCF.getFileName());
        }

        MultipartFile msMF = request.getFile("msCertificate");
        if (!msMF.isEmpty()) {
            MailConfigFile msMCF = saveMailConfigAttachment(msMF, emailToTicketConfig.getMsCertificateId());

            emailToTicketConfig.setMsCertificateId(msMCF.getId().toString());
            emailToTicketConfig.setMsCertificateLocation(msMCF.getFileName());
        }

        if (emailToTicketConfig.getAccessTokenConfig().name().equals(AccessTokenConfigEnum.CERTIFICATE.name())){
            emailToTicketConfig.setAuthorize(Boolean.TRUE);
        } else {
            emailToTicketConfig.setAuthorize(Boolean.FALSE);
        }
        // Any saved edit leaves the configuration disabled; the user must run the test at
        // /{id}/test, which enables it only if the connection succeeds.
        emailToTicketConfig.setEnabled(Boolean.FALSE);
        emailToTicketConfigService.save(emailToTicketConfig);

        String msg = this.getMessageSourceAccessor().getMessage("mailconfig.incoming.update.success");
        request.setAttribute("flash.success", msg);

        return "redirect:/config/emailToTicket/" + emailToTicketConfig.getId() + "/edit";
    }

    /**
     * Builds a new record from the upload's original file name and bytes; callers read its id and
     * file name right after this returns.
     */
    private MailConfigFile saveMailConfigAttachment(MultipartFile mf, String fileId) throws IOException {
        MailConfigFile mcf = new MailConfigFile();
        mcf.setFileName(mf.getOriginalFilename());
        mcf.setFileData(mf.getBytes());

        //remove old one
        if(fileId != null && !fileId.isEmpty()){
            mailConfigFileService.delete(mailConfigFileService.getById(Integer.parseInt(fileId)));
        }

        mailConfigFileService.save(mcf);
        return mcf;
    }

    /**
     * Required fields depend on the connection type; a null type checks only the location, group
     * and priority rules at the end. For example, MICROSOFT with a CERTIFICATE access token
     * requires tenantId, clientId and serverName but not clientSecret or redirectUrl.
     */
    private void validateEmailToTicket(EmailToTicketConfig emailToTicketConfig, BindingResult bindingResult) {
        if (emailToTicketConfig.getConnectionType() != null && emailToTicketConfig.getConnectionType().equals(MailConnectionTypeEnum.MICROSOFT)) {
            // Client secret and redirect URL are required only when MICROSOFT uses the SECRET
            // access token setting.
            if (emailToTicketConfig.getAccessTokenConfig() != null && emailToTicketConfig.getAccessTokenConfig().equals(AccessTokenConfigEnum.SECRET)) {
                ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "clientSecret", "mailconfig.required.clientSecret");
                ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "redirectUrl", "mailconfig.required.redirect.url");
            }
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "tenantId", "mailconfig.required.tenantId");
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "clientId", "mailconfig.required.clientId");
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "serverName", "NotEmpty.emailToTicketConfig.serverName");
        }
        // PROTOCOL connections need a host and a reply address; the host error uses the mail
        // config message key instead of the email-to-ticket one.
        if (emailToTicketConfig.getConnectionType() != null && emailToTicketConfig.getConnectionType().equals(MailConnectionTypeEnum.PROTOCOL)) {
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "serverName", "NotEmpty.mailConfig.host");
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "replyEmailAddress", "NotEmpty.emailToTicketConfig.replyEmailAddress");
        }
        if (emailToTicketConfig.getConnectionType() != null && emailToTicketConfig.getConnectionType().equals(MailConnectionTypeEnum.GMAIL)) {
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "serviceAccountId", "mailconfig.gmail.required.serviceAccountId");
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "serverName", "NotEmpty.emailToTicketConfig.serverName");
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "replyEmailAddress", "NotEmpty.emailToTicketConfig.replyEmailAddress");
        }
        // rejectIfEmptyOrWhitespace reads these bound object fields, so a null location, group or
        // priority is rejected for every connection type.
        ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "location", "NotNull.emailToTicketConfig.location");
        ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "group", "NotNull.emailToTicketConfig.group");
        ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "ticketPriority", "NotNull.emailToTicketConfig.ticketPriority");
    }


    /**
     * The result is shown only through a flash attribute and the redirect; the view always goes
     * back to the edit page, whether the test passed or failed.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{e2tId}/test")
    public String testConfig(Model model, @PathVariable("e2tId") EmailToTicketConfig emailToTicketConfig, HttpServletRequest request) {

        model.addAttribute("groups", getAvailableGroups(emailToTicketConfig));
        
        // Stays null on the MICROSOFT and GMAIL path, so the finally block closes only the folder
        // opened through emailToTicketService.
        MailMonitorFolder mmf = null;
        String msg = "";
        try {
            //service, only active if MS or Gmail
            if(emailToTicketConfig.getConnectionType() != null && (emailToTicketConfig.getConnectionType().equals(MailConnectionTypeEnum.MICROSOFT) || emailToTicketConfig.getConnectionType().equals(MailConnectionTypeEnum.GMAIL))){
                MailFolderHolder mf = mailAPIService.connectToFolder(emailToTicketConfig);
                msg = this.getMessageSourceAccessor().getMessage(
                        "mailconfig.testSuccess",
                        new Object[]{mf.getDisplayName(), mf.getTotalItemCount()});
            } else {
                mmf = emailToTicketService.connectToFolder(emailToTicketConfig);
                Folder folder = mmf.getFolder();
                msg = this.getMessageSourceAccessor().getMessage(
                        "mailconfig.testSuccess",
                        new Object[]{folder.getName(), folder.getMessageCount()});
            }

            request.setAttribute("flash.success", msg);

            // The configuration is loaded again by id and enabled only after the connection has
            // worked; any exception thrown above skips this and leaves the enabled flag as it was.
            EmailToTicketConfig ettc = emailToTicketConfigService.getById(emailToTicketConfig.getId());
            ettc.setEnabled(true);
            emailToTicketConfigService.save(ettc);
        } catch (Exception e) {

            // Any exception, from connecting or from saving, becomes a "flash.error" message that
            // carries the exception's message text.
            msg = this.getMessageSourceAccessor().getMessage(
                    "mailconfig.testError",
                    new Object[]{e.getMessage()});

            request.setAttribute("flash.error", msg);
        } finally {
            if (mmf != null) {
                // Runs on success and failure alike, so the folder opened for the test is always
                // closed; false is passed through to MailMonitorFolder.close.
                mmf.close(false);
            }
        }

        return "redirect:/config/emailToTicket/" + emailToTicketConfig.getId() + "/edit";
    }

    @SuppressWarnings("UnusedDeclaration")
    @RequestMapping(method = RequestMethod.GET, value = "/adminConsent.glml", params = "adminConsent")
    public void adminConsent(EmailToTicketConfig ettc, BindingResult bindingResult, HttpServletResponse response) throws InterruptedException, ExecutionException, IOException, URISyntaxException {
        if (ettc.getConnectionType() != null && ettc.getConnectionType().equals(MailConnectionTypeEnum.MICROSOFT)) {

            // The state value carries the configuration id, for example id 7 gives
            // "inAdminConsent_7".
            String state = "inAdminConsent_" + ettc.getId();
            String url = mailAPIService.adminConsent(ettc.getConnectionType(),ettc.getAccessTokenConfig(), state, ettc.getClientId(), ettc.getRedirectUrl(), ettc.getClientSecret(), ettc.getTenantId());

            // The consent URL is written as the plain response body; for connection types other
            // than MICROSOFT the response body stays empty.
            response.getWriter().print(url);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @RequestMapping(method = RequestMethod.POST, value = "/toggleEnabled.glml")
    public void toggleEnabled(@RequestParam Integer e2tid, @RequestParam String action, HttpServletResponse response) {
        EmailToTicketConfig emailToTicketConfig = emailToTicketConfigService.getById(e2tid);
        // Only the exact, case-sensitive action "start" enables the configuration; "stop" or any
        // other value disables it.
        emailToTicketConfig.setEnabled(action.equals("start"));
        emailToTicketConfigService.save(emailToTicketConfig);

        response.setStatus(HttpServletResponse.SC_OK);
    }

    @SuppressWarnings("UnusedDeclaration")
    @RequestMapping(method = RequestMethod.POST, value = "/delete.glml")
    public void deleteConfig(@RequestParam Integer e2tid, HttpServletResponse response, HttpSession session) {
        // The user comes from the "User" session attribute and is passed to the delete service
        // together with the configuration.
        User user = (User) session.getAttribute("User");
        emailToTicketConfigService.delete(emailToTicketConfigService.getById(e2tid), user);
        response.setStatus(HttpServletResponse.SC_OK);
    }


    /**
     * The group list shown for a configuration is built from that configuration's own group.
     */
    private List<Group> getAvailableGroups(EmailToTicketConfig emailToTicketConfig) {
        return removeETTCGroupFromGlobalGroupsIfItExists(emailToTicketConfig.getGroup());
    }

    /**
     * Starts from all groups and removes every group held by another configuration, keeping the
     * one this configuration uses. If this configuration has no group, every group held by another
     * configuration is removed. Example: groups A, B and
     * C, with other configurations on A and B and this one on B, leaves B and C.
     */
    private List<Group> removeETTCGroupFromGlobalGroupsIfItExists(Group emailToTicketConfigGroup) {
        List<Group> groups = groupService.getGroups();

        List<EmailToTicketConfig> emailTicketConfigs = emailToTicketConfigService.getAll();
        for (EmailToTicketConfig emailTicketConfig : emailTicketConfigs) {
            if (emailToTicketConfigGroup == null) {
                groups.remove(emailTicketConfig.getGroup());
                continue;
            }
            // Removal relies on Group.equals, and a group held by several other configurations is
            // only removed again, which changes nothing.
            if (!emailTicketConfig.getGroup().equals(emailToTicketConfigGroup))
                groups.remove(emailTicketConfig.getGroup());
        }

        return groups;
    }

}
