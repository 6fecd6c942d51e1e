/*
 * Returns the logo as an iText Image scaled to a fixed 152 by 50. A custom logo is used when the
 * useCustomSiteLogo property is true and siteLogoAttachId names an attachment that exists.
 * Otherwise the default is loaded from a path or from a stream, depending on which getLogo
 * overload is called.
 */
package net.belsavia.ehelpdesk.service;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;

import java.io.IOException;
import java.io.InputStream;

import net.belsavia.ehelpdesk.domain.Attachment;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class LogoServiceImpl implements LogoService {
    /**
     * scaleAbsolute sets width and height separately, so any source image is stretched to exactly
     * this size whatever its aspect ratio.
     */
    private static final int WIDTH = 152;
    private static final int HEIGHT = 50;

    private AttachmentService attachmentService;
    private PropertiesService propertiesService;

    public Image getLogo(String defaultLogoPath) throws IOException, BadElementException {
        Image logo = getCustomLogoIfAvailable();
        if (logo == null) {
            logo = Image.getInstance(defaultLogoPath);
        }

        logo.scaleAbsolute(WIDTH, HEIGHT);
        return logo;
    }

    @Override
    public Image getLogo(InputStream defaultLogo) throws IOException, BadElementException {
        Image logo = getCustomLogoIfAvailable();
        if (logo == null) {
            // The default stream is read only when no custom logo applies, and the caller keeps
            // responsibility for closing it.
            logo = Image.getInstance(IOUtils.toByteArray(defaultLogo));
        }

        logo.scaleAbsolute(WIDTH, HEIGHT);
        return logo;
    }

    private Image getCustomLogoIfAvailable() throws BadElementException, IOException {
        // Stays null when any condition below fails, which tells both getLogo methods to fall back
        // to the default.
        Image logo = null;
        // is a custom site logo being used?
        boolean customLogoProp = propertiesService.getBoolValueByName("useCustomSiteLogo", false);

        if (customLogoProp) {
            String attachIdProp = propertiesService.getPropertiesValueByName("siteLogoAttachId");
            if (StringUtils.isNotBlank(attachIdProp)) {
                // A non-numeric id makes Integer.valueOf throw NumberFormatException, which is
                // unchecked and reaches the caller of getLogo.
                Attachment attachment = attachmentService.getById(Integer.valueOf(attachIdProp));
                if (attachment != null) {
                    logo = Image.getInstance(attachment.getFileData());
                }
            }
        }
        return logo;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }

    public void setAttachmentService(AttachmentService attachmentService) {
        this.attachmentService = attachmentService;
    }
}
