package c.a.a.a;

/**
 * Stand-in for Play Billing's BillingClient as the app calls it (R8 name c.a.a.a.c_2): a() tells
 * whether the client is ready. The one client there is, is the stand-in {@link d}.
 */
public abstract class c_2 {
    public abstract boolean a();
}
