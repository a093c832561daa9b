package c.b.a.a.g.g;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Play Billing's internal helper (R8 name c.b.a.a.g.g.i): reads the response code a()
 * and debug message d() of a service bundle, and logs (e info, f and g warnings).
 */
public class i {
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            f(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) return 0;
        if (code instanceof Integer) return (Integer) code;
        f(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    public static String d(Bundle bundle, String tag) {
        if (bundle == null) return "";
        Object message = bundle.get("DEBUG_MESSAGE");
        return message == null ? "" : message.toString();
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
