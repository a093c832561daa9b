package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's SKU details request (R8 name c.a.a.a.e0): each asked SKU is a
 * product of the given type (no price, no package), answered to the listener.
 */
public class e0 implements Callable<Void> {
    public final String type;
    public final ArrayList<v> skus;
    public final SkuDetailsResponseListener listener;

    public e0(d client, String type, ArrayList<v> skus, SkuDetailsResponseListener listener) {
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        List<SkuDetails> details = new ArrayList<>();
        for (v it : skus)
            details.add(new SkuDetails(new JSONObject().put("productId", it.a).put("type", type)));
        listener.a(u.j, details);
        return null;
    }
}
