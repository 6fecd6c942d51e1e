/*
 * One outgoing email attachment: a file name and its raw bytes. The getter returns the stored
 * array itself, so changes to it alter the held content.
 */
package net.belsavia.ehelpdesk.common.utils;

public class EmailMessageAttachmentHolder {

    private String name;

    private byte[] contentBytes;

    public EmailMessageAttachmentHolder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getContentBytes() {
        return contentBytes;
    }

    public void setContentBytes(byte[] contentBytes) {
        this.contentBytes = contentBytes;
    }
}
