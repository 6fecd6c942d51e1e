/*
 * Serves the outgoing mail settings page. The GET loads the stored MailConfig into the form, and
 * POSTs to the same URL are routed by request parameter to save, reset, test-send and Microsoft
 * admin-consent actions. Saving checks the fields that the chosen out connection type needs,
 * stores uploaded private key and certificate files through MailConfigFileService, saves the
 * config and then calls mailInit. The admin-consent action redirects to a URL from MailAPIService,
 * and its callback, adminConsentResponse, reads the returned state to decide which config to mark
 * as authorized. Results are put in flash.success or flash.error request attributes before
 * redirecting back to the page.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.domain.AccessTokenConfigEnum;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.MailConfigFile;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.service.EmailToTicketConfigService;
import net.belsavia.ehelpdesk.service.MailConfigFileService;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.service.mail.MailAPIService;
import net.belsavia.ehelpdesk.web.beans.ApplicationInitializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ValidationUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/mail")
public class MailConfigController extends ApplicationObjectSupport {

    @Autowired
    private EmailToTicketConfigService emailToTicketConfigService;

    @Autowired
    private MailService mailService;

    @Autowired
    private ApplicationInitializer applicationInitializer;

    @Autowired
    private MailAPIService mailAPIService;

    @Autowired
    private MailConfigFileService mailConfigFileService;

    /**
     * Runs before every handler in this controller, so every view it renders has the
     * email-to-ticket configs under e2ts. That includes the mailConfig form shown again after
     * validation errors.
     */
    @ModelAttribute("e2ts")
    public List<EmailToTicketConfig> e2tConfigs(){
        return emailToTicketConfigService.getAll();
    }

    @RequestMapping(method = RequestMethod.GET, value ="/mailConfig.glml")
    public String getConfigForm(Model model){
        // Added without a name, so Spring stores it as mailConfig, the name taken from its class.
        // That matches the default name of the MailConfig parameter in the POST handlers.
        MailConfig mailConfig = mailService.getMailConfig();
        model.addAttribute(mailConfig);
        return "mailConfig";
    }

    @RequestMapping(method = RequestMethod.POST, value ="/mailConfig.glml")
    public String updateConfig(@Valid MailConfig mailConfig, BindingResult bindingResult, HttpServletRequest request) throws IOException {
        // Bean validation has already run through @Valid. These checks add the fields that only
        // the selected out connection type needs; a null type adds none.
        if(mailConfig.getOutConnectionType() != null && mailConfig.getOutConnectionType().equals(MailConnectionTypeEnum.PROTOCOL)){
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "host", "NotEmpty.mailConfig.host");
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "emailFromAddress", "NotEmpty.mailConfig.emailFromAddress");
        }else if ((mailConfig.getOutConnectionType() != null && mailConfig.getOutConnectionType().equals(MailConnectionTypeEnum.MICROSOFT))){
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "tenantId", "mailconfig.required.tenantId");
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "clientId", "mailconfig.required.clientId");
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "emailFromAddress", "NotEmpty.mailConfig.emailFromAddress");
            // True only when the access token config is null or SECRET. Null gives !(false) &&
            // true, SECRET gives !(false) && true, CERTIFICATE fails the first test, and any other
            // value fails the second. So a client secret and redirect URL are required unless a
            // certificate is used.
            if(!(mailConfig.getAccessTokenConfig() != null && mailConfig.getAccessTokenConfig().equals(AccessTokenConfigEnum.CERTIFICATE)) && (mailConfig.getAccessTokenConfig() == null || mailConfig.getAccessTokenConfig().equals(AccessTokenConfigEnum.SECRET))){
                ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "clientSecret", "mailconfig.required.clientSecret");
                ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "redirectUrl", "mailconfig.required.redirect.url");
            }
        }else if(mailConfig.getOutConnectionType() != null && mailConfig.getOutConnectionType().equals(MailConnectionTypeEnum.GMAIL)){
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "serviceAccountId", "mailconfig.gmail.required.serviceAccountId");
            ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "emailFromAddress", "NotEmpty.mailConfig.emailFromAddress");
        }

         // Returning the view instead of a redirect keeps the bound values and their errors in the
         // model so the form can be shown again.
         if (bindingResult.hasErrors()) {
            return "mailConfig";
         }
        // Authorization is cleared on every save and set again below only for CERTIFICATE. For
        // other token configs it stays false until adminConsentResponse gets a code for the
        // outAdminConsent state.
        mailConfig.setAuthorize(false);
         // An empty upload leaves the submitted id and location untouched, so the config keeps
         // pointing at the file stored before. A new upload replaces the stored file and points
         // the config at the new record.
         MultipartFile pkMF = (MultipartFile) mailConfig.getPrivateKey();
         if (!pkMF.isEmpty()) {
             MailConfigFile privateKeyMCF = saveMailConfigAttachment(pkMF,  mailConfig.getPrivateKeyId());
             mailConfig.setPrivateKeyId(privateKeyMCF.getId().toString());
             mailConfig.setPrivateKeyLocation(privateKeyMCF.getFileName());
         }

         MultipartFile msMF = (MultipartFile) mailConfig.getMsCertificate();
         if (!msMF.isEmpty()) {
             MailConfigFile msCertificateMCF = saveMailConfigAttachment(msMF, mailConfig.getMsCertificateId());
             mailConfig.setMsCertificateId(msCertificateMCF.getId().toString());
             mailConfig.setMsCertificateLocation(msCertificateMCF.getFileName());
         }
         // Compared by enum name. A CERTIFICATE config is marked authorized at save time.
         if(mailConfig.getAccessTokenConfig() != null && mailConfig.getAccessTokenConfig().name().equals(AccessTokenConfigEnum.CERTIFICATE.name())){
            mailConfig.setAuthorize(true);
         }
         mailService.saveMailConfig(mailConfig);
         // Called after saveMailConfig, so it runs once the new values have been stored.
         applicationInitializer.mailInit();
         String msg = getMessageSourceAccessor().getMessage("mailconfig.update.success");

         request.setAttribute("flash.success", msg);
         return "redirect:/config/mail/mailConfig.glml";
    }

    /**
     * Spring picks this mapping over updateConfig when the POST carries a reset parameter, because
     * the extra params condition makes it more specific. The stored config is replaced by a fresh
     * MailConfig with no submitted values.
     */
    @RequestMapping(method = RequestMethod.POST, value ="/mailConfig.glml", params = "reset")
    public String resetConfig(HttpServletRequest request) {
        mailService.saveMailConfig(new MailConfig());

        applicationInitializer.mailInit();

        String msg = getMessageSourceAccessor().getMessage("mailconfig.reset.success");

        request.setAttribute("flash.success", msg);
        return "redirect:/config/mail/mailConfig.glml";
    }

    /**
     * Chosen when the POST carries sendTestEmail. It builds the message from the submitted form
     * values and never saves them.
     */
    @RequestMapping(method = RequestMethod.POST, value ="/mailConfig.glml", params = "sendTestEmail")
    public String sendTestEmail(@Valid MailConfig mailConfig, BindingResult bindingResult, HttpServletRequest request) {
        // email is the test recipient. Besides any @Valid errors, an empty or blank value keeps
        // the form open with mailconfig.sendtest.toFieldEmpty.
        ValidationUtils.rejectIfEmptyOrWhitespace(bindingResult, "email", "mailconfig.sendtest.toFieldEmpty");

        if (bindingResult.hasErrors()) {
            return "mailConfig";
        }

        try {
            sendTestEmail(mailConfig, request);
        } catch (Exception e) {
            String msg = getMessageSourceAccessor().getMessage("mailconfig.sendtest.error",
                    new Object[]{e.getMessage()});
            request.setAttribute("flash.error", msg);
            logger.error("Error sending email to: " + mailConfig.getEmail());
            logger.error(e.getMessage());
            return "redirect:/config/mail/mailConfig.glml";
        }

        String msg = getMessageSourceAccessor().getMessage("mailconfig.sendtest.success");
        request.setAttribute("flash.success", msg);
        return "redirect:/config/mail/mailConfig.glml";
    }
    /**
     * Only a MICROSOFT out connection type leads to the external consent URL; any other type,
     * including null, falls through to the mail config page. The state outAdminConsent is what
     * adminConsentResponse later matches, and the binding result is not consulted here.
     */
    @RequestMapping(method = RequestMethod.POST, value ="/mailConfig.glml", params = "outAdminConsent")
    public String adminConsent(@Valid MailConfig mc, BindingResult bindingResult, HttpServletRequest request, HttpServletResponse response) {

        try {
            if(mc.getOutConnectionType() != null && mc.getOutConnectionType().equals(MailConnectionTypeEnum.MICROSOFT)){
                String state = "outAdminConsent";

                return "redirect:" + mailAPIService.adminConsent(mc.getOutConnectionType(), mc.getAccessTokenConfig(), state, mc.getClientId(), mc.getRedirectUrl(), mc.getClientSecret(), mc.getTenantId());

            }
        } catch (Exception e) {
            String msg = getMessageSourceAccessor().getMessage("mailconfig.adminConsent.error",
                    new Object[]{e.getMessage()});
            request.setAttribute("flash.error", msg);
            logger.error("Error getting admin consent for tenant: " + mc.getTenantId());
            logger.error(e.getMessage());
            return "redirect:/config/mail/mailConfig.glml";
        }
        return "redirect:/config/mail/mailConfig.glml";
    }

    /**
     * Callback after the consent step. The state value picks which config is updated, and a code
     * parameter means consent was granted. A state matching neither branch just returns to the
     * mail config page.
     */
    @RequestMapping(method = RequestMethod.GET, value ="/adminConsent.glml")
    public String adminConsentResponse(HttpServletRequest request, HttpServletResponse response, Model model) throws InterruptedException, ExecutionException, IOException, URISyntaxException {

        //Get a code from the request. This method gets called after we have granted consent
        String code = request.getParameter("code");

        String state = request.getParameter("state");
        EmailToTicketConfig emailToTicketConfig = null;
        // Example: state inAdminConsent_7 splits on the underscore into [inAdminConsent, 7].
        // Email-to-ticket config 7 is loaded, marked authorized if a code came back, and the user
        // is sent to /config/emailToTicket/7/edit.
        if (state.contains("inAdminConsent_")) {
            String[] arrOfState = state.split("_");
            emailToTicketConfig = emailToTicketConfigService.getById(Integer.parseInt(arrOfState[1]));
            if(code != null){
                String msg = getMessageSourceAccessor().getMessage("mailconfig.adminConsent.success");
                request.setAttribute("flash.success", msg);
                emailToTicketConfig.setAuthorize(true);
                emailToTicketConfigService.save(emailToTicketConfig);
            }
            else{
                // Without a code the config is left unchanged, and its tenant id fills in the
                // error message.
                String msg = getMessageSourceAccessor().getMessage("mailconfig.adminConsent.error",  new Object[]{emailToTicketConfig.getTenantId()});
                request.setAttribute("flash.error", msg);
            }
            return "redirect:/config/emailToTicket/" + emailToTicketConfig.getId() +"/edit";
        }

        else if(state.contains("outAdminConsent")){
            // Loads and saves the stored config, not anything from the request, so only the
            // authorize flag changes.
            if(code != null){
                String msg = getMessageSourceAccessor().getMessage("mailconfig.adminConsent.success");
                request.setAttribute("flash.success", msg);
                MailConfig mailConfig = mailService.getMailConfig();
                mailConfig.setAuthorize(true);
                mailService.saveMailConfig(mailConfig);
            }
            else{
                String msg = getMessageSourceAccessor().getMessage("mailconfig.adminConsent.error",  new Object[]{mailService.getMailConfig().getTenantId()});
                request.setAttribute("flash.error", msg);
            }
        }
        return "redirect:/config/mail/mailConfig.glml";
    }
    /**
     * Sender address, display name and recipient all come from the submitted form. The plain text
     * and HTML body use the same message key.
     */
    private void sendTestEmail(MailConfig mailConfig, HttpServletRequest request) throws Exception {
        String displayName = mailConfig.getEmailDisplayName();
        String fromAddress = mailConfig.getEmailFromAddress();
        String testEmail = mailConfig.getEmail();

        EmailMessageHolder emh = new EmailMessageHolder();
        emh.addToAddress(testEmail);
        emh.setFromAddress(fromAddress);
        emh.setFromDisplayName(displayName);
        emh.setSubject(getMessageSourceAccessor().getMessage("mailconfig.setupSuccessSubject"));
        emh.setText(getMessageSourceAccessor().getMessage("mailconfig.setupSuccessMessage"));
        emh.setHtmlBody(getMessageSourceAccessor().getMessage("mailconfig.setupSuccessMessage"));

        // send test email
        mailService.sendMail(emh);
    }

    /**
     * Builds a new MailConfigFile from the upload's original name and bytes. When fileId is set,
     * for example "12", record 12 is looked up and deleted before the new file is saved. A
     * non-numeric id makes parseInt throw NumberFormatException, and nothing is saved. The
     * returned object is the one passed to save, and the caller reads its id.
     */
    private MailConfigFile saveMailConfigAttachment(MultipartFile mf, String fileId) throws IOException{
        MailConfigFile mcf = new MailConfigFile();
        mcf.setFileName(mf.getOriginalFilename());
        mcf.setFileData(mf.getBytes());

        if(fileId != null && !fileId.isEmpty()){
            mailConfigFileService.delete(mailConfigFileService.getById(Integer.parseInt(fileId)));
        }

        mailConfigFileService.save(mcf);
        return mcf;
    }
}
