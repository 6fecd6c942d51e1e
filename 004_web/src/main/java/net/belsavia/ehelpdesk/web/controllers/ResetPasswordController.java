/*
 * Resets a user's password by email address and mails the new password to that address. GET shows
 * the form, making an empty ResetPassword only when none arrived as a flash attribute. A failed
 * POST stores the object and its binding result as flash attributes and redirects back to GET,
 * which is why newForm checks containsAttribute. A valid POST gets a new password from UserService
 * for the user found by email, builds the mail from message-source texts, sends it, and re-renders
 * the form with messageSent set.
 */
package net.belsavia.ehelpdesk.web.controllers;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.mail.MailAPIService;
import net.belsavia.ehelpdesk.web.domain.ResetPassword;
import net.belsavia.ehelpdesk.web.validators.ResetPasswordValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/resetPassword.aglml")
public class ResetPasswordController extends ApplicationObjectSupport {

    @Autowired
    private UserService userService;
    @Autowired
    private MailService mailService;
    @Autowired
    private ResetPasswordValidator resetPasswordValidator;
    @Autowired
    private MailAPIService mailAPIService;

    @RequestMapping(method = RequestMethod.GET)
    public String newForm(Model model) {
        if (!model.containsAttribute("resetPassword")) {
            ResetPassword resetPassword = new ResetPassword();
            model.addAttribute("resetPassword", resetPassword);
        }
        return "resetPassword";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String create(@ModelAttribute ResetPassword resetPassword,
                             BindingResult bindingResult,
                             HttpServletRequest request,
                             RedirectAttributes redirectAttributes,
                             Model model)
            throws Exception {
        resetPasswordValidator.validate(resetPassword, bindingResult);
        if (bindingResult.hasErrors()) {
            redirectAttributes.addFlashAttribute("resetPassword", resetPassword);
            // The key is BindingResult.MODEL_KEY_PREFIX plus the attribute name, so after the
            // redirect the errors attach to the "resetPassword" form object in the view.
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "resetPassword", bindingResult);
            return "redirect:/resetPassword.aglml";
        }

        // get the user and reset the password
        String email = resetPassword.getEmail();
        User user = userService.getUserByEmail(email);
        String newPassword = userService.resetUserPassword(user);


        // send email to the user with the new password.
        ServletContext application = request.getSession().getServletContext();
        String emailFromAddress = (String) application.getAttribute("emailFromAddress");
        String emailDisplayName = (String) application.getAttribute("emailDisplayName");

        if (StringUtils.isBlank(emailFromAddress)) {
            emailFromAddress = "eHelpDesk@" + (StringUtils.contains(request.getServerName(), ".") ? request.getServerName() : request.getServerName() + ".com");
        }

        if (StringUtils.isBlank(emailDisplayName)) {
            emailDisplayName = "eHelpDesk";
        }

        String subject = getMessageSourceAccessor().getMessage("resetPassword.subject");
        // The new password fills the {0} placeholder of the "resetPassword.body" message.
        String body = getMessageSourceAccessor().getMessage("resetPassword.body", new Object[] {newPassword});

        // Create email message holder
        EmailMessageHolder emh = new EmailMessageHolder();
        emh.addToAddress(user.getEmail());
        emh.setFromAddress(emailFromAddress);
        emh.setFromDisplayName(emailDisplayName);
        emh.setSubject(subject);
        emh.setText(body);

        // A send failure is logged with its stack trace and rethrown, so messageSent is never set.
        // The password reset done earlier is not undone here.
        try {
            mailService.sendMail(emh);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }

        // The view is rendered directly, not through a redirect, so these model values reach the
        // page in this response only.
        model.addAttribute("messageSent", Boolean.TRUE);
        model.addAttribute("resetPassword", resetPassword);

        return "resetPassword";
    }
}
