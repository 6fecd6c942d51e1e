/*
 * Handles the general settings page, which reads settings into a GeneralConfig form, saves them
 * back, and manages the custom site logo. The GET handler fills the form through
 * GeneralConfigHelper, which also stores defaults for missing settings. The POST handler validates
 * the form, writes each field as a named property, stores an uploaded Google Drive client key or
 * logo, and then fixes the useCustomSiteLogo flag. Both the save and the logo deletion end with
 * applicationInitializer.applicationCustomizationInit(), so the updated properties are applied
 * after they are written. Every handler here also gets exampleBaseUrl from referenceData.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.common.utils.PropertiesConstants;
import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.StorageConfigService;
import net.belsavia.ehelpdesk.web.beans.ApplicationInitializer;
import net.belsavia.ehelpdesk.web.forms.GeneralConfig;
import net.belsavia.ehelpdesk.web.validators.GeneralConfigValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;

@Controller
@RequestMapping("/general")
public class GeneralConfigController extends ApplicationObjectSupport {
	@Autowired
	private PropertiesService propertiesService;
    @Autowired
    private ApplicationInitializer applicationInitializer;
    @Autowired
    private AttachmentService attachmentService;
    @Autowired
    private GeneralConfigValidator generalConfigValidator;
    @Autowired
    private GeneralConfigHelper generalConfigHelper;
    @Autowired
    private StorageConfigService storageConfigService;

    @InitBinder
	public void initBinder(ServletRequestDataBinder binder) throws Exception {
        // Any byte[] property bound from a multipart upload receives the uploaded file's bytes
        // rather than going through string conversion.
        binder.registerCustomEditor(byte[].class, new ByteArrayMultipartFileEditor());
    }

    @RequestMapping(value = "/generalConfig.glml", method = RequestMethod.GET)
    public String handleGet(Model model, HttpServletRequest request) throws Exception {
        GeneralConfig gc = new GeneralConfig();
        // The helper stores DATABASE as the active provider when none is set, so the first GET of
        // this page can write properties as well as read them.
        String uploadLocation = generalConfigHelper.getUploadLocation();

        // A blank stored base URL is replaced by one guessed from this request, and that guess is
        // saved and flushed at once.
        gc.setBaseUrl(generalConfigHelper.getBaseUrl(request));
        gc.setUploadLocation(uploadLocation);
        gc.setDirectoryPath(generalConfigHelper.getDirectoryPath(uploadLocation));
        gc.setMaxUploadSize(generalConfigHelper.getMaxUploadSize());
        gc.setMarqueeText(propertiesService.getPropertiesValueByName("appCustomizationMarquee"));
        gc.setSessionTimeoutLength(generalConfigHelper.getSessionTimeoutLength());

        gc.setMarqueeUrl(propertiesService.getPropertiesValueByName("appCustomizationMarqueeUrl"));
        gc.setSessionTimeoutLength(generalConfigHelper.getSessionTimeoutLength());
        // Each flag defaults to false when its property is absent.
        gc.setAllowUserRegistration(propertiesService.getBoolValueByName("allowUserRegistration", false));
        gc.setAllowLoginKbsearch(propertiesService.getBoolValueByName("allowLoginKbsearch", false));
        gc.setDisplayKbSuggestion(propertiesService.getBoolValueByName("displayKbSuggestion", false));

        gc.setAllowEarlyClosureOfParentTickets(propertiesService.getBoolValueByName("allowEarlyClosureOfParentTickets", false));

        gc.setLogoType(generalConfigHelper.getLogoType());
        // Only whether a client key is stored is sent to the form, never the key itself.
        String gDriveClientKey = propertiesService.getPropertiesValueByName(PropertiesConstants.GDRIVE_DRIVE_CLIENT_KEY);
        gc.setGoogleDriveClientKeyPropertyExists((gDriveClientKey!= null && !gDriveClientKey.isEmpty()));

        gc.setGoogleAutocompleteApiKey(propertiesService.getPropertiesValueByName("googleAutocompleteApiKey"));
        gc.setRecaptchaSiteKey(propertiesService.getPropertiesValueByName("recaptchaSiteKey"));

        model.addAttribute("generalConfig", gc);
        return "generalConfig";
    }
   
    @ModelAttribute
    public void referenceData(Model model, HttpServletRequest request) throws Exception
    {
    	// Spring runs @ModelAttribute methods before every handler in this controller, so the
    	// guessed URL is also there when a failed POST re-renders the form.
    	model.addAttribute("exampleBaseUrl", generalConfigHelper.guessBaseUrl(request));
    }

    @RequestMapping(value = "/generalConfig.glml", method = RequestMethod.POST)
    public String onSubmit(@ModelAttribute GeneralConfig generalConfig, BindingResult bindingResult, HttpServletRequest request, Model model)
            throws Exception {

    	// Nothing is saved unless validation passes, and on errors the same view is shown with the
    	// bound values.
    	generalConfigValidator.validate(generalConfig, bindingResult);
        if (bindingResult.hasErrors()) {
            return "generalConfig";
        }

        // A blank base URL keeps the stored value instead of overwriting it with an empty one.
        if (StringUtils.isNotBlank(generalConfig.getBaseUrl())) {
            propertiesService.saveProperties("baseUrl", generalConfig.getBaseUrl());
        }
        propertiesService.saveProperties("maxUploadSize", String.valueOf(generalConfig.getMaxUploadSize()));
        propertiesService.saveProperties("appCustomizationMarquee", generalConfig.getMarqueeText());
        propertiesService.saveProperties("appCustomizationMarqueeUrl", generalConfig.getMarqueeUrl());
        propertiesService.saveProperties("sessionTimeoutLength", generalConfig.getSessionTimeoutLength().toString());
        propertiesService.saveProperties("allowUserRegistration", generalConfig.getAllowUserRegistration().toString());
        propertiesService.saveProperties("allowLoginKbsearch", generalConfig.getAllowLoginKbsearch().toString());
        propertiesService.saveProperties("displayKbSuggestion", generalConfig.getDisplayKbSuggestion().toString());
        propertiesService.saveProperties("googleAutocompleteApiKey", generalConfig.getGoogleAutocompleteApiKey());
        propertiesService.saveProperties("recaptchaSiteKey", generalConfig.getRecaptchaSiteKey());
        // The upload location is stored as activeStorageProvider, the same property the helper
        // reads back.
        propertiesService.saveProperties("activeStorageProvider", generalConfig.getUploadLocation());
        propertiesService.saveProperties("allowEarlyClosureOfParentTickets", generalConfig.getAllowEarlyClosureOfParentTickets().toString());

        // The logo choice is read now but saved only after the upload is handled, because the
        // choice can still be downgraded below.
        boolean useCustomLogo = StringUtils.equals(generalConfig.getLogoType(), GeneralConfigHelper.CUSTOM_LOGO);
        // StorageProviderEnum.valueOf in saveStorageProviderConfig is reached only here, where the
        // location equals GOOGLE_DRIVE.name(), so the lookup always finds a constant.
        if (generalConfig.getUploadLocation().equals(StorageProviderEnum.GOOGLE_DRIVE.name())) {
            saveStorageProviderConfig(generalConfig.getUploadLocation(), generalConfig.getGoogleDriveClientKey());
        }

        if (generalConfig.getMultipartFile() != null) {
            MultipartFile multipartFile = (MultipartFile) generalConfig.getMultipartFile();
            // An empty file input still binds a MultipartFile of size 0, and this check skips it
            // so the stored logo stays.
            if (multipartFile.getSize() > 0) {
                // save the image uploaded by the user and update siteLogoAttachId to the stored attachment
                Attachment attachment = generalConfigHelper.getCustomLogoAttachment();
                if (attachment == null) {
                    attachment = new Attachment();
                }
                attachment.setContentType(multipartFile.getContentType());
                attachment.setFileData(multipartFile.getBytes());
                attachment.setFileName(multipartFile.getOriginalFilename());
                attachment.setInputStream(multipartFile.getInputStream());
                attachment.setLastModifiedDate(new Date());

                attachmentService.save(attachment);

                // The id is read after save, so it is the id the stored attachment ends up with.
                propertiesService.saveProperties("siteLogoAttachId", String.valueOf(attachment.getId()));
            }
        }
        // The property is read after the upload step, so a logo uploaded in this same request
        // counts as stored.
        String attachmentId = propertiesService.getPropertiesValueByName("siteLogoAttachId");
        if (useCustomLogo &&StringUtils.isBlank(attachmentId)) {
            // no stored image despite selecting the custom logo option
            useCustomLogo = false;
        }
        propertiesService.saveProperties("useCustomSiteLogo", String.valueOf(useCustomLogo));

        // Reapplies customization so that the new properties and logo take effect.
        applicationInitializer.applicationCustomizationInit();
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("generalConfig.saved"));
        return "redirect:/config/general/generalConfig.glml";
    }

    @RequestMapping(value = "/delete-custom-sitelogo", method = RequestMethod.POST)
    public void deleteCustomLogo(HttpServletResponse response){
        // When no logo id is stored, nothing is deleted and the request still gets 200.
        String siteLogoAttachId = propertiesService.getPropertiesValueByName("siteLogoAttachId");
        // delete the attachment
        if(StringUtils.isNotBlank(siteLogoAttachId)){
            // A stored id that is not numeric makes parseInt throw NumberFormatException.
            Integer attachmentId = Integer.parseInt(siteLogoAttachId);
            Attachment attachment = attachmentService.getById(attachmentId);
            if(attachment != null){
                attachmentService.delete(attachment);
            }
            // Both properties are cleared even if the attachment record is already gone, so the
            // site returns to the standard logo.
            propertiesService.saveProperties("siteLogoAttachId", "");
            propertiesService.saveProperties("useCustomSiteLogo", "false");
            applicationInitializer.applicationCustomizationInit();
        }

        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * The uploaded client-key file is decoded as UTF-8 text and stored for the provider, and a
     * missing or empty file leaves the existing config untouched.
     */
    private void saveStorageProviderConfig(String uploadLocation, Object providerClientKey) throws IOException {
        if(providerClientKey != null ){
            MultipartFile multipartFile = (MultipartFile) providerClientKey;
            if(multipartFile.getSize() > 0) {
                storageConfigService.saveStorageProviderConfig(
                        StorageProviderEnum.valueOf(uploadLocation),
                        new String(multipartFile.getBytes(), Charset.forName("UTF-8")));
            }
        }
    }
}
