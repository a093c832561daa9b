/*
 * Thin wrappers over string concatenation and StringBuilder appends. Each returns either a new
 * String or the same builder it was given, so calls can be chained. None checks for null, so a
 * null part is appended as "null".
 */
package app.util;

/**
 * String building helpers shared by the screens and the server.
 */
public class StringUtils {

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder startBuilder(String s) {
        return newBuilder(s);
    }

    public static String concat(String s, Object o) {
        return s + o;
    }

    /**
     * "0" and 5 give "05".
     */
    public static String padLeft(String pad, int value) {
        // No width is worked out: pad is always put in front, so "0" and 12 give "012".
        return pad + value;
    }

    public static int sum(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * Appends the parts in order to the given builder and returns that same builder, not a new
     * one.
     */
    public static StringBuilder appendParts(StringBuilder sb, String... parts) {
        for (String p : parts) {
            sb.append(p);
        }
        return sb;
    }

    /**
     * Appends value and tail and returns the whole text.
     */
    public static String appendTail(StringBuilder sb, String value, String tail) {
        return sb.append(value).append(tail).toString();
    }
}
