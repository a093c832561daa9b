package c.a.a.a;

/**
 * Stand-in for Play Billing's BillingClientStateListener (R8 name c.a.a.a.e): a(result) when setup ends.
 */
public interface e {
    void a(h result);
}
