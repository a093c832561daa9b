package c.b.a.a.a;

/**
 * Stand-in for Google Mobile Ads' LoadAdError (R8 name c.b.a.a.a.m): code a, message b.
 */
public class m {
    public final int a;
    public final String b;

    public m(int code, String message) {
        this.a = code;
        this.b = message;
    }

    /** The error every load gets here: there is no ad server, so no ad fills. */
    public static m noFill() {
        return new m(3, "No fill.");
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + a + ", \"Message\": \"" + b + "\" }";
    }
}
