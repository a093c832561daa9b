/*
 * Holds the ustar header fields of one entry, with magic "ustar", the current system user (cut to
 * 31 chars) and empty text elsewhere. writeStringField copies a text field into a fixed-width byte
 * slot.
 */
package app.archive.tar;

public class TarHeader {

    public StringBuffer name;
    public int mode;
    public long modTime;
    public StringBuffer userName;
    public StringBuffer groupName;
    public byte linkFlag;
    public StringBuffer linkName;
    public StringBuffer magic;
    public StringBuffer prefix;
    public long size;

    public TarHeader() {
        this.magic = new StringBuffer("ustar");
        this.linkName = new StringBuffer();

        this.name = new StringBuffer();
        String user = System.getProperty("user.name", "");
        if (user.length() > 31) user = user.substring(0, 31);
        this.userName = new StringBuffer(user);
        this.groupName = new StringBuffer("");

        this.prefix = new StringBuffer();
    }

    /**
     * Each char is cast to its low byte, and the slot is zero-padded or cut at len. "ab" with len
     * 4 writes a, b, 0, 0 and returns offset+4.
     */
    public static int writeStringField(StringBuffer sbuf, byte[] outbuf, int offset, int len) {
        int i;

        for (i = 0; i < len && i < sbuf.length(); ++i) {
            outbuf[offset + i] = (byte) sbuf.charAt(i);
        }

        for (; i < len; ++i) {
            outbuf[offset + i] = 0;
        }
        return offset + len;
    }

}
