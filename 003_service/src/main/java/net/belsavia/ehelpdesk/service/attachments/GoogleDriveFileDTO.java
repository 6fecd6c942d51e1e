/*
 * Carries a Drive file's id, name and parent folder ids, set once through the Builder and
 * afterwards only read.
 */
package net.belsavia.ehelpdesk.service.attachments;

import java.util.List;

public class GoogleDriveFileDTO {

    private final String fileId;
    private final String fileName;
    private final List<String> parentIds;

    /**
     * Takes each builder field as it stands at build time. Fields never set stay null. The parent
     * list is the same list object the builder was given, so later changes made to that list show
     * through getParentIds.
     */
    private GoogleDriveFileDTO(Builder builder) {
        this.fileId = builder.fileId;
        this.fileName = builder.fileName;
        this.parentIds = builder.parentIds;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public List<String> getParentIds() {
        return parentIds;
    }

    public static class Builder {

        private String fileId;
        private String fileName;
        private List<String> parentIds;

        public Builder fileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder parentIds(List<String> parentIds) {
            this.parentIds = parentIds;
            return this;
        }

        /**
         * Each call makes a new object from the current builder fields, so one builder can produce
         * several objects, each differing only in what was set between the calls.
         */
        public GoogleDriveFileDTO build() {
            return new GoogleDriveFileDTO(this);
        }
    }
}
