/*
 * Turns an owned password character-range group into a labelled menu option and generates random
 * passwords drawn from a fixed symbol set with SecureRandom.
 */
package app.accessibility;

import com.renrono.hotspottethering.R;

import java.security.SecureRandom;
import java.util.List;

public class PasswordGenerator {
    public final List groups;
    public int rangeCode;
    public DialogHelpers.CharRange range;
    public String label;

    /**
     * Falls back to CharRange(0) when there is no group or its quantity is not a CharRange. The
     * option code is 10000 plus the index; for example, index 2 gives 10002 and index -1 gives
     * 9999.
     */
    public PasswordGenerator(SecurityOptionsListener securityOptionsListener, DialogHelpers group, int idx, List groups) {
        this.groups = groups;
        // codes from 10000 up select a purchased group by its index
        this.rangeCode = 10000 + idx;
        this.range = (group != null && group.quantity instanceof DialogHelpers.CharRange ?
                (DialogHelpers.CharRange) group.quantity : new DialogHelpers.CharRange(0));
        this.label = securityOptionsListener.editor.context.getString(R.string.option_psw_chars_more_, "" + range.min + "~" + range.max);
    }

    /**
     * Each character is drawn independently from the symbol set, and the length comes from the
     * argument alone, without reference to range. A length of 0 yields an empty string, and a
     * negative length throws.
     */
    public String generate(final int newPasswordLength) {
        char[] symbols = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789`~!@#$%^&*()-_=+[{]}\\|;:'\",<.>/?".toCharArray();
        SecureRandom random = new SecureRandom();
        char[] buf = new char[newPasswordLength];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = symbols[random.nextInt(symbols.length)];
        }
        return new String(buf);
    }
}
