package c.a.a.a;

import android.content.Context;

/**
 * Stand-in for Play Billing's broadcast manager (R8 name c.a.a.a.x): context a, receiver b.
 */
public class x {
    public final Context a;
    public final w b;

    public x(Context context) {
        this.a = context;
        this.b = new w(this);
    }
}
