/*
 * Holds an image as a file name and base64-encoded content, plus a dimension string and an added
 * flag; only the name and the content can be read back through this class.
 */
package net.belsavia.ehelpdesk.web.domain;

public class Image {

    private String fileName;
    private String base64Content;
    private String dimension;
    private boolean added;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getBase64Content() {
        return base64Content;
    }

    public void setBase64Content(String base64Content) {
        this.base64Content = base64Content;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
