/*
 * Part of the test-only stand-in server (see StandInServer): the ids a cloud API gives the files and
 * folders of the local folder it serves, handed out as the files are first listed and kept for the run.
 */
package dk.ixmerex.android.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FileIds {
    private final Map<String, File> files = new HashMap<String, File>();
    private final Map<File, String> ids = new HashMap<File, String>();
    private final String folderPrefix;
    private final String filePrefix;
    private int next = 1000;

    FileIds(File root, String rootId, String folderPrefix, String filePrefix) {
        this.folderPrefix = folderPrefix;
        this.filePrefix = filePrefix;
        files.put(rootId, root);
        ids.put(root, rootId);
    }

    synchronized String id(File file) {
        String id = ids.get(file);
        if (id == null) {
            id = (file.isDirectory() ? folderPrefix : filePrefix) + next++;
            ids.put(file, id);
            files.put(id, file);
        }
        return id;
    }

    /** The file of the id, or null when there is none (any more). */
    synchronized File file(String id) {
        File file = files.get(id);
        return file != null && file.exists() ? file : null;
    }

    /** The folder's entries by name, folders first. */
    static List<File> children(File folder) {
        File[] children = folder.listFiles();
        List<File> sorted = new ArrayList<File>(Arrays.asList(children == null ? new File[0] : children));
        sorted.sort(new FoldersFirst());
        return sorted;
    }

    static class FoldersFirst implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            return a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName());
        }
    }

    /** The bytes of the files under the folder. */
    static long used(File folder) {
        long used = 0;
        for (File child : children(folder)) {
            used += child.isDirectory() ? used(child) : child.length();
        }
        return used;
    }
}
