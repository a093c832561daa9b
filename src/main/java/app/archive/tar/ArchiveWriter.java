/*
 * Writes tar entries onto a wrapped stream. putEntry lays out a 512-byte header with its checksum,
 * the write methods pass data through while counting it, closeEntry pads the data to whole blocks,
 * and close writes the end marker. For each entry the calls must come as putEntry, the data
 * writes, then closeEntry, with close once after the last entry.
 */
package app.archive.tar;

import app.dyndns.TarUtils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a ustar archive: a 512-byte header per entry, the data padded to whole 512-byte blocks,
 * and two zero blocks at the end.
 */
public class ArchiveWriter extends FilterOutputStream {
    /**
     * Data bytes written since the last putEntry; closeEntry pads from this count.
     */
    public long entryBytes;

    public ArchiveWriter(OutputStream out) {
        super(out);
    }

    public void putEntry(TarEntry entry) throws IOException {
        TarHeader h = entry.header;
        byte[] buf = new byte[512];
        // Each helper returns the offset after its field, so the fields follow the ustar order:
        // name, mode, uid, gid, size, mtime, checksum, type, link name, magic, version, user,
        // group, two device numbers and prefix.
        int offset = TarHeader.writeStringField(h.name, buf, 0, 100);
        offset = TarUtils.writeOctalField(h.mode, buf, offset, 8);
        // The uid and gid are always written as 0.
        offset = TarUtils.writeOctalField(0, buf, offset, 8);
        offset = TarUtils.writeOctalField(0, buf, offset, 8);
        // 11 digits and a space in 12 bytes: the field's NUL falls on the next field, written after it
        offset = TarUtils.writeOctalField(h.size, buf, offset, 13) - 1;
        offset = TarUtils.writeOctalField(h.modTime, buf, offset, 13) - 1;
        int checksumOffset = offset;
        // The checksum field counts as eight spaces while the sum is taken, as ustar requires.
        for (int i = 0; i < 8; i++) buf[offset++] = (byte) ' ';
        buf[offset++] = h.linkFlag;
        offset = TarHeader.writeStringField(h.linkName, buf, offset, 100);
        offset = TarHeader.writeStringField(h.magic, buf, offset, 6);
        // The version field "00" follows the magic.
        buf[offset++] = '0';
        buf[offset++] = '0';
        offset = TarHeader.writeStringField(h.userName, buf, offset, 32);
        offset = TarHeader.writeStringField(h.groupName, buf, offset, 32);
        // The two device numbers are always 0.
        offset = TarUtils.writeOctalField(0, buf, offset, 8);
        offset = TarUtils.writeOctalField(0, buf, offset, 8);
        TarHeader.writeStringField(h.prefix, buf, offset, 155);

        long sum = 0;
        // Bytes are summed as unsigned values, so a byte of 0xff counts 255 and not -1; the eight
        // spaces alone add 256.
        for (byte b : buf) sum += b & 0xff;
        // The octal sum is written over the spaces that were summed.
        TarUtils.writeOctalField(sum, buf, checksumOffset, 8);

        out.write(buf);
        // Reset so that only the entry's data counts toward its padding.
        entryBytes = 0;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        entryBytes++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // FilterOutputStream.write(byte[]) calls this method, so those writes are counted too.
        out.write(b, off, len);
        entryBytes += len;
    }

    /**
     * Pads the entry's data to a whole block.
     */
    public void closeEntry() throws IOException {
        // For example 1000 bytes: 1000 % 512 is 488, so 24 zero bytes follow and the data fills
        // 1024. Exactly 1024 bytes need no padding.
        int extra = (int) (entryBytes % 512);
        if (extra > 0) out.write(new byte[512 - extra]);
        entryBytes = 0;
    }

    @Override
    public void close() throws IOException {
        // Two zero blocks of 512 mark the end. No pending entry is padded here, so closeEntry must
        // come first.
        out.write(new byte[1024]);
        out.flush();
        out.close();
    }
}
