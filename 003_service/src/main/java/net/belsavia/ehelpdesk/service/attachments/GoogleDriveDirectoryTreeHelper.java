/*
 * Static helpers that turn a flat list of Drive folders into paths and back. geFoldersAsMap
 * indexes folders by id with their parent ids; getFullFoldersPath climbs each folder's first
 * parent to build a path; buildResponse loads those paths into a DirectoryTree; getFileId goes the
 * other way and finds the id of the folder a slash path names. A parent id missing from the map
 * ends the climb, so paths start at the highest folder in the listing.
 */
package net.belsavia.ehelpdesk.service.attachments;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.DirectoryTree;

import org.apache.commons.lang.StringUtils;

public final class GoogleDriveDirectoryTreeHelper {

    /**
     * No instances; every member is static.
     */
    private GoogleDriveDirectoryTreeHelper() {

    }

    public static DirectoryTree buildResponse(List<String> fileStructures) {
        DirectoryTree directoryTree = new DirectoryTree();
        for (String path : fileStructures) {
            directoryTree.addPath(path);
        }
        return directoryTree;
    }

    /**
     * Only the first parent id is followed at each step. Example: folder B whose parent is A,
     * where A's parent id is not in the map, gives /B and then /A/B.
     */
    public static List<String> getFullFoldersPath(Map<String, GoogleDriveFileDTO> directoryMap) {
        List<String> fileStructures = new ArrayList<>();
        for (GoogleDriveFileDTO driveFileDTO : directoryMap.values()) {
            String fileName = "/" + driveFileDTO.getFileName();
            if (driveFileDTO.getParentIds() != null
                    && !driveFileDTO.getParentIds().isEmpty()) {
                String id = driveFileDTO.getParentIds().get(0);

                while (directoryMap.get(id) != null) {
                    GoogleDriveFileDTO folder = directoryMap.get(id);
                    fileName = "/" + folder.getFileName() + fileName;
                    id = folder.getParentIds().get(0);
                }
            }

            fileStructures.add(fileName);
        }
        return fileStructures;
    }

    //method which returns id of folder which was chosen at settings at the storage integration config
    public static String getFileId(Map<String, GoogleDriveFileDTO> directoryMap, String folderPath) {
        // Segments are reversed so matching starts at the last folder and climbs upward. Example:
        // /A/B becomes [B, A]; a folder B whose parent is named A yields ids [idB, idA], the size
        // 2 equals the segment count, and idB is returned.
        List<String> foldersInReverseOrder = Arrays.asList(StringUtils.split(folderPath, '/'));
        Collections.reverse(foldersInReverseOrder);
        // The set drops duplicate chains.
        Set<List<String>> driveFolderIdsMap = new HashSet<>();
        for (GoogleDriveFileDTO driveFileDTO : directoryMap.values()) {
            // Only folders named like the last segment start a chain.
            if (driveFileDTO.getParentIds() != null && driveFileDTO.getFileName().equals(foldersInReverseOrder.get(0))) {
                List<String> idList = new ArrayList<>();
                String testId = driveFileDTO.getFileId();
                Iterator<String> iterable = foldersInReverseOrder.iterator();
                // Each pass uses up one segment; a name that does not match leaves testId
                // unchanged and moves on, so the chain ends up shorter than the segment list and
                // fails the size check below.
                while (directoryMap.get(testId) != null && iterable.hasNext()) {
                    String folderName = iterable.next();
                    if (directoryMap.get(testId).getFileName().equals(folderName)) {
                        String id = directoryMap.get(testId).getParentIds().get(0);
                        idList.add(testId);
                        testId = id;
                    }
                }
                driveFolderIdsMap.add(idList);
            }
        }

        // The first full-length chain wins; with two folders on the same path, HashSet order
        // decides which id comes back.
        for (List<String> driveIdList : driveFolderIdsMap) {
            if (driveIdList.size() == foldersInReverseOrder.size()) return driveIdList.get(0);
        }
        // Empty when no chain matches, which getFolderId's caller reads as no parent.
        return "";
    }

    /**
     * Keyed by Drive id; every entry gets a non-null parent list, possibly empty.
     */
    public static Map<String, GoogleDriveFileDTO> geFoldersAsMap(FileList result) {
        Map<String, GoogleDriveFileDTO> directoryMap = new HashMap<>();
        for (File file : result.getItems()) {
            directoryMap.put(file.getId(), GoogleDriveFileDTO.builder()
                    .fileId(file.getId())
                    .fileName(file.getTitle())
                    .parentIds(buildParentIds(file.getParents()))
                    .build());
        }
        return directoryMap;
    }

    /**
     * Keeps Drive's order, so index 0 is the parent the other methods follow.
     */
    private static List<String> buildParentIds(List<ParentReference> parents) {
        List<String> parentIds = new ArrayList<>();
        for (ParentReference parentReference : parents) {
            parentIds.add(parentReference.getId());
        }
        return parentIds;
    }
}
