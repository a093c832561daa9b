package c.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's buy-intent request with extra params (R8 name c.a.a.a.z): with no
 * Play Store the answer is billing unavailable and no buy intent, so nothing gets paid.
 */
public class z implements Callable<Bundle> {
    /**
     * The arguments are ignored here; the library's request passes them on to the Play Store
     * service.
     */
    public z(d client, int requestType, String sku, String type, g params, Bundle extras) {
    }

    @Override
    public Bundle call() {
        return c0.unavailable();
    }
}
