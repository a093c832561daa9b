package c.a.a.a;

/**
 * Stand-in for Play Billing's timeout answer of a SKU details request (R8 name c.a.a.a.h0).
 */
public class h0 implements Runnable {
    public final SkuDetailsResponseListener listener;

    public h0(SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(u.l, null);
    }
}
