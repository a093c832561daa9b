package c.a.a.a;

/**
 * Stand-in for Play Billing's fixed BillingResults (R8 name c.a.a.a.u), one per name the app's
 * client code answers with. The app reads only whether the code is 0 (isOkResult), so each result
 * holds just a code: 0 ok, 3 billing unavailable, 6 error, -1 disconnected, -3 timed out,
 * -2 not supported by this client, 5 a call the client can't take.
 */
public class u {
    public static final h j = of(0), c = of(3), i = of(6), k = of(-1), l = of(-3);
    public static final h b = of(-2), g = of(-2), m = of(-2), s = of(-2), t = of(-2), u = of(-2), w = of(-2);
    public static final h d = of(5), f = of(5), h = of(5);

    /**
     * Only the response code is set here; the library's fixed results also carry a debug message.
     */
    static h of(int code) {
        h result = new h();
        result.a = code;
        return result;
    }
}
