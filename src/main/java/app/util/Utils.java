/*
 * Helpers for the directory listing: encoding a path for a link, ordering files through the
 * listing's entry type, testing names against a filter, and formatting sizes. encodePath relies on
 * ServerUtils.urlEncode, and matchesRegex is the filter that the archive walks in ServerUtils use.
 */
package app.util;

import app.accessibility.AppUtils;
import app.http.serve.DirListingHandler;

import java.io.File;
import java.util.Arrays;

/**
 * Helpers of the directory listing.
 */
public class Utils {

    /**
     * Encodes each segment of a path and keeps its slashes: "/a b/" gives "/a%20b/".
     */
    public static String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        // The loop runs one step past the end so that the last segment is flushed without a
        // trailing slash; "a/b" splits at index 1 and at 3. A leading slash gives an empty first
        // segment, so "/x" stays "/x".
        for (int i = 0; i <= path.length(); i++) {
            if (i == path.length() || path.charAt(i) == '/') {
                try {
                    sb.append(ServerUtils.urlEncode(path.substring(start, i)));
                } catch (Exception e) {
                    sb.append(path.substring(start, i));
                }
                if (i < path.length()) sb.append('/');
                start = i + 1;
            }
        }
        return sb.toString();
    }

    /**
     * Sorts files by the order of proto's kind of entry.
     */
    @SuppressWarnings("unchecked")
    public static File[] sortFiles(File[] files, DirListingHandler.FileEntry proto) {
        DirListingHandler.FileEntry[] entries = new DirListingHandler.FileEntry[files.length];
        for (int i = 0; i < files.length; i++) {
            entries[i] = proto.fromFile(files[i]);
        }
        // The order is whatever compareTo the entries made by proto.fromFile define; the files are
        // then read back in that order.
        Arrays.sort(entries);
        File[] sorted = new File[files.length];
        for (int i = 0; i < entries.length; i++) {
            sorted[i] = entries[i].file;
        }
        return sorted;
    }

    /**
     * True when the whole name matches regex; an empty or broken regex matches every name.
     */
    public static boolean matchesRegex(String name, String regex) {
        if (ServerUtils.isEmpty(regex)) return true;
        try {
            // String.matches needs the whole name to match, so "txt" does not match "a.txt" but
            // ".*\\.txt" does.
            return name.matches(regex);
        } catch (Exception e) {
            return true;
        }
    }

    public static String formatSize(long size) {
        return AppUtils.formatBytes(size);
    }
}
