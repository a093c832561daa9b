package c.a.a.a;

/**
 * Stand-in for Play Billing's timeout answer of an acknowledge request (R8 name c.a.a.a.y).
 */
public class y implements Runnable {
    public final b_2 listener;

    public y(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(u.l);
    }
}
