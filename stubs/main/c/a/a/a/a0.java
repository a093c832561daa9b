package c.a.a.a;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's acknowledge request (R8 name c.a.a.a.a0).
 */
public class a0 implements Callable<Void> {
    public final b_2 listener;

    /**
     * client and params are ignored: no token goes to Play, while the library sends the
     * acknowledge to the billing service.
     */
    public a0(d client, a_2 params, b_2 listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        listener.a(u.j);
        return null;
    }
}
