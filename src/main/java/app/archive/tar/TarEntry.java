/*
 * Builds a tar header for a file or folder from its path. The path is switched to '/' separators
 * and stripped of leading and trailing '/'. It is split into prefix and name when longer than 100
 * characters, then given a ustar mode, type flag, size and modification time. getName joins prefix
 * and name back into the archive path.
 */
package app.archive.tar;

import java.io.File;

public class TarEntry {
    public File file = null;
    public TarHeader header = new TarHeader();

    public TarEntry(File f, String path) {
        this.file = f;

        long size = f.length();
        // lastModified is in milliseconds; the header stores whole seconds.
        long modTime = (this.file.lastModified() / 1000);
        boolean isFolder = file.isDirectory();

        path = path.replace(File.separatorChar, '/');

        // No absolute pathnames: strip all leading '/'s
        StringBuffer temp = new StringBuffer(path);
        while (temp.length() > 0 && temp.charAt(0) == '/') {
            temp.deleteCharAt(0);
        }
        // No trailing '/'s
        int pos = temp.length();
        // Walks back from the end, deleting '/' until another character appears, so "a/b//"
        // becomes "a/b".
        while (--pos >= 0) {
            if (temp.charAt(pos) == '/') {
                temp.deleteCharAt(pos);
            } else {
                break;
            }
        }

        path = temp.toString();

        TarHeader header = new TarHeader();
        header.linkName = new StringBuffer("");

        // Over 100 chars, the part after the last '/' goes to name and the rest to prefix; a path
        // without '/' stays in name, whose field keeps its first 100.
        if (path.length() > 100 && path.lastIndexOf('/') != -1) {
            header.prefix = new StringBuffer(path.substring(0, path.lastIndexOf('/')));
            header.name = new StringBuffer(path.substring(path.lastIndexOf('/') + 1));
        } else {
            header.name = new StringBuffer(path);
        }

        // Folders get mode 040755, flag '5', size 0 and a name ending in '/', so an empty path
        // becomes "/". Files get 0100644, flag '0' and their length in bytes.
        if (isFolder) {
            header.mode = 040755;
            header.linkFlag = (byte) '5';

            if (header.name.length() == 0 || header.name.charAt(header.name.length() - 1) != '/') {
                header.name.append("/");
            }

            header.size = 0;
        } else {
            header.mode = 0100644;
            header.linkFlag = (byte) '0';
            header.size = size;
        }

        header.modTime = modTime;

        this.header = header;
    }

    /**
     * An empty prefix is skipped, so a short path comes back exactly as stored in name.
     */
    public String getName() {
        String name = header.name.toString();
        if (header.prefix != null && !header.prefix.toString().equals("")) {
            name = header.prefix.toString() + "/" + name;
        }
        return name;
    }
}
