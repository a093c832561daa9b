package c.a.a.a;

/**
 * Stand-in for Play Billing's BillingResult (R8 name c.a.a.a.h): response code a, debug message b.
 */
public class h {
    public int a;
    public String b = "";

    @Override
    public String toString() {
        return "Response Code: " + a + ", Debug Message: " + b;
    }
}
