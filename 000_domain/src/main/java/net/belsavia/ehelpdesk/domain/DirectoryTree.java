/*
 * Builds an in-memory folder tree from slash-separated paths. Each addPath walks down from the
 * root, reusing a child whose name matches exactly and creating one otherwise.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DirectoryTree {

    private static final String SEPARATOR = "/";

    private String name;

    private String path;

    private List<DirectoryTree> children = new ArrayList<DirectoryTree>();

    public DirectoryTree() {
        this(SEPARATOR, "");
    }

    private DirectoryTree(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public void addPath(String path) {
        DirectoryTree node = this;
        for (String folderName : StringUtils.split(path, SEPARATOR)) {
            node = node.getOrAddChild(folderName);
        }
    }

    private DirectoryTree getOrAddChild(String folderName) {
        for (DirectoryTree child : children) {
            if (child.getName().equals(folderName)) {
                return child;
            }
        }
        // A child's path is its parent's path plus "/" plus its name. From the root, whose path is
        // empty, addPath("a/b") followed by addPath("/a/c") gives "/a" with children "/a/b" and
        // "/a/c". The split drops the empty leading token.
        DirectoryTree child = new DirectoryTree(folderName, path + SEPARATOR + folderName);
        children.add(child);
        return child;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<DirectoryTree> getChildren() {
        return children;
    }
}
