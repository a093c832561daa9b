package c.a.a.a;

/**
 * Stand-in for Play Billing's timeout answer of a consume request (R8 name c.a.a.a.f0).
 */
public class f0 implements Runnable {
    public final j listener;
    public final i params;

    public f0(j listener, i params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.a(u.l, params.a);
    }
}
