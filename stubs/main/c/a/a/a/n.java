package c.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's owned-purchases request (R8 name c.a.a.a.n): the purchases of the
 * type the stand-in store owns, none unless a test added one.
 */
public class n implements Callable<Purchase.a_2> {
    public final String type;

    public n(d client, String type) {
        this.type = type;
    }

    @Override
    public Purchase.a_2 call() {
        return new Purchase.a_2(u.j, d.purchasesOf(type));
    }
}
