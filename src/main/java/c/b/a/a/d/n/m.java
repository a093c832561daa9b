/*
 * Logs one line through android.util.Log at debug (l), info (n) or warning (p) level. Each line is
 * the method name, a colon and the message, under the given tag. OreoAccessor and WService call n
 * for their start, stop and end events.
 */
package c.b.a.a.d.n;

import android.util.Log;

/**
 * The app's own log helper, left by R8 in this package: l traces a step, n tells of an event,
 * p warns. Each line reads "method: message" under the caller's tag.
 */
public class m {

    public static void l(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }

    public static void n(String tag, String method, String msg) {
        Log.i(tag, method + ": " + msg);
    }

    public static void p(String tag, String method, String msg) {
        Log.w(tag, method + ": " + msg);
    }
}
