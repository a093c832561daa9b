package c.a.a.a;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener (R8 name c.a.a.a.b_2).
 */
public interface b_2 {
    void a(h result);
}
