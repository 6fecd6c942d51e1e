/*
 * Declares loading a logo as an iText (com.lowagie) Image, either from a file name or from an
 * InputStream. Both may throw IOException or BadElementException.
 */
package net.belsavia.ehelpdesk.service;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;

import java.io.IOException;
import java.io.InputStream;

public interface LogoService {
    Image getLogo(String logoFile) throws IOException, BadElementException;

    Image getLogo(InputStream inputStream) throws IOException, BadElementException;
}
