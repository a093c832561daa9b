/*
 * Tar helpers. One writes a number as a right-aligned octal text field; the other totals the
 * 512-byte blocks a file or folder tree takes.
 */
package app.dyndns;

import java.io.File;

public class TarUtils {

    /**
     * The last two bytes are a space and then a NUL. Digits fill from the right and the leading
     * slots become spaces, so 8 in 8 bytes gives four spaces, "10", a space and a NUL.
     */
    public static int writeOctalField(long value, byte[] buffer, int offset, int count) {
        int ch = count - 1;

        buffer[offset + ch--] = 0;
        buffer[offset + ch--] = (byte)' ';

        if (value == 0) {
            buffer[offset + ch--] = (byte)'0';
        } else {
            while((ch >= 0) && (value > 0)) {
                buffer[offset + ch--] = (byte)((byte)'0' + (byte)(value & 7));
                value = value >> 3;
            }
        }

        while (ch >= 0) {
            buffer[offset + ch--] = (byte)' ';
        }

        return offset + count;
    }

    public static long calculateArchiveSize(File f) {
        long total;
        if (f.isFile()) {
            // A 512-byte header plus the content, rounded up to a whole block. A 1000-byte file
            // gives 1512, remainder 488, so 24 bytes of padding make 1536.
            long size = f.length() + 512; // file header
            long extraBlock = size % 512;
            total = size;
            if (extraBlock > 0) total += (512 - extraBlock); // padding incomplete block
        } else {
            File contents[] = f.listFiles();
            // An empty or unlistable folder counts as one header block. A non-empty one is the sum
            // of its children, and subfolders are handled recursively.
            if (contents == null || contents.length <= 0)
                total = 512; // folder header;
            else {
                // reset total because it's not a file.
                total = 0;
                for (File ff : contents) {
                    if (ff.isFile()) {
                        long ttl = ff.length() + 512; // file header
                        long extraBlock = ttl % 512;
                        if (extraBlock > 0) ttl += (512 - extraBlock); // padding incomplete block
                        total += ttl;
                    } else {
                        total += calculateArchiveSize(ff);
                    }
                }
            }
        }
        return total;
    }

}
