package c.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's plain buy-intent request (R8 name c.a.a.a.c0): with no Play Store the
 * answer is billing unavailable and no buy intent, so nothing gets paid.
 */
public class c0 implements Callable<Bundle> {
    public final d client;
    public final String sku, type;

    public c0(d client, String sku, String type) {
        this.client = client;
        this.sku = sku;
        this.type = type;
    }

    @Override
    public Bundle call() {
        return unavailable();
    }

    static Bundle unavailable() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", u.c.a);
        answer.putString("DEBUG_MESSAGE", u.c.b);
        return answer;
    }
}
