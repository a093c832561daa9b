package c.a.a.a;

/**
 * Stand-in for Play Billing's table of fixed BillingResults (R8 name c.a.a.a.u).
 */
public class u {
    public static final h b = of(-2, "Client doesn't support acknowledging purchases.");
    public static final h c = of(3, "Billing service unavailable on device.");
    public static final h d = of(5, "Client is already in the process of connecting to billing service.");
    public static final h f = of(5, "Invalid SKU type or SKU list.");
    public static final h g = of(-2, "Client doesn't support extra params for buy intent.");
    public static final h h = of(5, "Invalid purchase token.");
    public static final h i = of(6, "An internal error occurred.");
    public static final h j = of(0, "");
    public static final h k = of(-1, "Service connection is disconnected.");
    public static final h l = of(-3, "Timeout communicating with service.");
    public static final h m = of(-2, "Client doesn't support subscriptions.");
    public static final h s = of(-2, "Client doesn't support multi-item purchases.");
    public static final h t = of(-2, "Client doesn't support offer id token.");
    public static final h u = of(-2, "Client doesn't support ProductDetails.");
    public static final h w = of(-2, "Client doesn't support alternative billing.");

    static h of(int code, String message) {
        h result = new h();
        result.a = code;
        result.b = message;
        return result;
    }
}
