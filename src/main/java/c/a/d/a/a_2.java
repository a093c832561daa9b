/*
 * Three concatenation helpers: v joins a prefix and an int, k starts a builder holding the given
 * text, and c appends two strings to a builder and returns the whole text.
 */
package c.a.d.a;

/**
 * The string joins R8 took out of the app's code into shared outlines.
 */
public class a_2 {

    public static String v(String prefix, int value) {
        return prefix + value;
    }

    public static StringBuilder k(String start) {
        return new StringBuilder(start);
    }

    public static String c(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
