/*
 * Static helpers for the file server: blank checks and number parsing with fallbacks, URL and
 * Base64 encoding, hex digests, a byte-wise line reader, and recursive walks that fill a tar or
 * zip from a file or folder. writeTar and writeZip recurse through folders, filter plain files
 * through Utils.matchesRegex, and stream each file's bytes with copy. Each walk only adds entries,
 * so the caller owns the archive stream and finishes it after the walk.
 */
package app.util;

import app.accessibility.AppUtils;
import app.archive.tar.ArchiveWriter;
import app.archive.tar.TarEntry;
import app.server.http.ServerLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Small helpers of the file server: text, numbers, hashes, addresses and archive filling.
 */
public class ServerUtils {
    /**
     * The running launcher, whose host configs follow a changed home folder.
     */
    public static ServerLauncher launcher;

    public static boolean isEmpty(String s) {
        // Whitespace-only text also counts as empty, so " \t" gives true, as does null.
        return s == null || s.trim().length() == 0;
    }

    public static int parseInt(String s, int def) {
        // Any failure falls back to def. That covers null s, text outside the int range such as
        // "3000000000", and non-digits. Surrounding spaces are trimmed first, so " 42 " gives 42.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static String getIpAddress() {
        return AppUtils.getLocalIpAddress().address;
    }

    public static String formatSize(long size) {
        return AppUtils.formatBytes(size);
    }

    public static String urlEncode(String s) throws UnsupportedEncodingException {
        // URLEncoder encodes a space as '+' in form style; the replace turns it into "%20" as a
        // path needs, so "a b" gives "a%20b". A literal '+' was already encoded as "%2B", so the
        // replace leaves it alone.
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    /**
     * Reads up to '\n' and drops the line end ("\r\n" or "\n"). Null at the end of the stream.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        // Reading one byte at a time takes nothing past the '\n' from the stream, so the rest
        // stays for the caller. The bytes are decoded together afterwards, which keeps multi-byte
        // UTF-8 characters whole.
        while ((c = in.read()) != -1 && c != '\n') {
            b.write(c);
        }
        // Null only when the stream ended before any byte. A last line without '\n' is still
        // returned, and both "\n" and "\r\n" alone give "".
        if (c == -1 && b.size() == 0) return null;
        String line = b.toString("UTF-8");
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    /**
     * Removes every ch from s: "\"a.txt\"" gives "a.txt".
     */
    public static String stripChar(String s, char ch) {
        return s == null ? null : s.replace(String.valueOf(ch), "");
    }

    public static String encodeBase64(String s) {
        try {
            return java.util.Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Lower-case hex digest of s, or "" when the algorithm is unknown.
     */
    public static String hash(String algorithm, String s) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                // b & 0xff lifts the signed byte into 0..255, so -1 prints as "ff". %02x pads to
                // two digits, so 10 gives "0a", and a 32-byte digest gives 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int compareStrings(String a, String b) {
        return a.compareToIgnoreCase(b);
    }

    /**
     * Adds f to the tar: a file with its data, a folder by its entries, an empty folder by its own
     * header. Names under base, or f's name at the top; only names matching pattern are taken.
     */
    public static void writeTar(String base, File f, String pattern, ArchiveWriter out) throws IOException {
        // At the top, where base is null, the entry is just f's name. A folder "docs" holding
        // "a.txt" therefore gives the entry "docs/a.txt".
        String path = base == null ? f.getName() : base + "/" + f.getName();
        // listFiles gives null for a plain file and for a folder that cannot be listed, so an
        // unlistable folder is stored like an empty one.
        File[] files = f.listFiles();
        if (f.isFile()) {
            // The pattern is tested on the bare name, not the path. Folders are never filtered, so
            // a non-empty folder whose files all fail the pattern leaves no entry at all.
            if (!Utils.matchesRegex(f.getName(), pattern)) return;
            out.putEntry(new TarEntry(f, path));
            copy(f, out);
            out.closeEntry();
        } else if (files == null || files.length == 0) {
            out.putEntry(new TarEntry(f, path));
            out.closeEntry();
        } else {
            for (File child : files) {
                writeTar(path, child, pattern, out);
            }
        }
    }

    /**
     * Same walk as writeTar, into a zip.
     */
    public static void writeZip(String base, File f, String pattern, ZipOutputStream out) throws IOException {
        // Unlike writeTar, an empty base also counts as the top, so "" and null both give the bare
        // name.
        String path = base == null || base.length() == 0 ? f.getName() : base + "/" + f.getName();
        File[] files = f.listFiles();
        if (f.isFile()) {
            if (!Utils.matchesRegex(f.getName(), pattern)) return;
            ZipEntry entry = new ZipEntry(path);
            // The entry carries the file's modification time rather than the time of writing.
            entry.setTime(f.lastModified());
            out.putNextEntry(entry);
            copy(f, out);
            out.closeEntry();
        } else if (files == null || files.length == 0) {
            // A zip marks a folder entry by its trailing slash, so the empty folder "docs/tmp" is
            // stored as "docs/tmp/".
            out.putNextEntry(new ZipEntry(path + "/"));
            out.closeEntry();
        } else {
            for (File child : files) {
                writeZip(path, child, pattern, out);
            }
        }
    }

    public static void copy(File f, java.io.OutputStream out) throws IOException {
        InputStream in = new FileInputStream(f);
        // Copies in 8 KB chunks, so a large file is never held whole in memory. out is left open
        // because the archive keeps writing after this entry.
        byte[] buf = new byte[8192];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
        in.close();
    }
}
