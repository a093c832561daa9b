package c.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Play Billing's purchases-updated receiver (R8 name c.a.a.a.w): b tells whether it is
 * registered, c_4 is its manager. Without a Play Store no such broadcast ever comes.
 */
public class w extends BroadcastReceiver {
    public boolean b;
    public final x c_4;

    public w(x manager) {
        this.c_4 = manager;
    }

    /**
     * Empty here, unlike the library's receiver, which hands the broadcast's purchases to the
     * listener.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
