package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing's BillingFlowParams (R8 name c.a.a.a.g), fields as the app fills them.
 */
public class g {
    public boolean a;
    public String b, c, d;
    public int e;
    public c.b.a.a.g.g.s f;
    public ArrayList<SkuDetails> g;
    public boolean h;
}
