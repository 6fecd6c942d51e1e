/*
 * Immutable snapshot of a mail folder's display name and total item count, both fixed in the
 * constructor with no setters.
 */
package net.belsavia.ehelpdesk.common.utils;

public class MailFolderHolder {

    private String displayName;

    private int totalItemCount;

    public MailFolderHolder(String displayName, int totalItemCount) {
        this.displayName = displayName;
        this.totalItemCount = totalItemCount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }
}
