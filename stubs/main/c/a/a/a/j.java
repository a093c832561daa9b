package c.a.a.a;

/**
 * Stand-in for Play Billing's ConsumeResponseListener (R8 name c.a.a.a.j).
 */
public interface j {
    void a(h result, String purchaseToken);
}
