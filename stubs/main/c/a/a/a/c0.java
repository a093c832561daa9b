package c.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's plain buy-intent request (R8 name c.a.a.a.c0): with no Play Store the
 * answer is billing unavailable and no buy intent, so nothing gets paid.
 */
public class c0 implements Callable<Bundle> {
    public c0(d client, String sku, String type) {
    }

    @Override
    public Bundle call() {
        return unavailable();
    }

    static Bundle unavailable() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", u.c.a);
        return answer;
    }
}
