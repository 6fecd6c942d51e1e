/*
 * Supplies Spring PDF views with a shared header logo, which the injected LogoService builds from
 * the web application's default logo file.
 */
package net.belsavia.ehelpdesk.web.views;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.service.LogoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.view.document.AbstractPdfView;

public abstract class BasePdfView extends AbstractPdfView {

    @Autowired
    private LogoService logoService;

    protected Image getLogoImage(HttpServletRequest request) throws BadElementException, IOException {
        ServletContext servletContext=request.getSession().getServletContext();
        // The context-relative path is mapped to a filesystem path and passed to the service as
        // the default logo location.
        String defaultLogoPath = servletContext.getRealPath("/images/logo.png");
        return this.logoService.getLogo(defaultLogoPath);
    }

    public void setLogoService(LogoService logoService) {
        this.logoService = logoService;
    }
}
