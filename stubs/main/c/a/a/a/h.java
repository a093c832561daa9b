package c.a.a.a;

/**
 * Stand-in for Play Billing's BillingResult (R8 name c.a.a.a.h): response code a (0 is ok), debug
 * message b, which the app only logs.
 */
public class h {
    public int a;
    public String b = "";
}
