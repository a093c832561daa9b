package c.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's consume request (R8 name c.a.a.a.b0): the owned purchase with the
 * token is used up (it stays in the history).
 */
public class b0 implements Callable<Void> {
    public final i params;
    public final j listener;

    public b0(d client, i params, j listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        for (Iterator<String[]> it = d.owned.iterator(); it.hasNext(); )
            if (params.a.equals(new Purchase(it.next()[1], "").a()))
                it.remove();
        listener.a(u.j, params.a);
        return null;
    }
}
