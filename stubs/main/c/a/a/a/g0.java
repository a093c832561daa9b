package c.a.a.a;

/**
 * Stand-in for Play Billing's timeout answer of a purchase history request (R8 name c.a.a.a.g0).
 */
public class g0 implements Runnable {
    public final PurchaseHistoryResponseListener listener;

    public g0(PurchaseHistoryResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(u.l, null);
    }
}
