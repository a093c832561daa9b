package c.b.a.a.g.g;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Play Billing's internal helper (R8 name c.b.a.a.g.g.i): a() the response code in the
 * stand-in service's answer, d() its debug message (it sends none), and logging (e info, f and g
 * warnings).
 */
public class i {
    public static int a(Bundle bundle, String tag) {
        return bundle.getInt("RESPONSE_CODE");
    }

    /**
     * Ignores the bundle; the library reads the bundle's debug message key.
     */
    public static String d(Bundle bundle, String tag) {
        return "";
    }

    public static void e(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void f(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void g(String tag, String msg, Throwable error) {
        Log.w(tag, msg, error);
    }
}
