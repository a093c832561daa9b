package c.a.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stand-in for Play Billing's connection to the Play billing service (R8 name c.a.a.a.s).
 */
public class s implements ServiceConnection {
    public final d client;
    public final e listener;

    public s(d client, e listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.a = 2;
        listener.a(u.j);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only resets the state, while the library also calls the listener's
        // onBillingServiceDisconnected.
        client.a = 0;
    }
}
