/*
 * Declares browsing a DirectoryTree from a starting location and saving an upload folder path,
 * with the directory separator supplied by the caller.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.DirectoryLocationModel;
import net.belsavia.ehelpdesk.domain.DirectoryTree;

public interface ExternalStorageDirectoryService {

    DirectoryTree getDirectoryStructure(String startingLocation);

    void saveUploadLocationFolderPath(String directorySeparator, DirectoryLocationModel directoryLocationModel);

}
