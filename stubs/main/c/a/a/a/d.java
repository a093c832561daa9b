package c.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Stand-in for Play Billing's client implementation (BillingClientImpl, R8 name c.a.a.a.d), with
 * the fields and calls the app's copied library code uses. There is no Play Store behind it: the
 * client counts as connected from the start, runs each request at once on the caller's thread, and
 * the store holds no purchases for this user, so every query answers with none and a purchase flow
 * ends unpaid (billing unavailable). Only a test's own call to {@link #addPurchase} puts a
 * purchase in the store.
 */
public class d extends c_2 {
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    public String b = "stand-in";
    public final Handler c_4;
    public final x d;
    public final Context e;
    public s g;
    public boolean h, k, m, p, q, r, s, t, u_2;
    public final l listener;

    /** Purchases the user owns now, as {sku type, purchase JSON}. Empty unless a test adds one. */
    public static final List<String[]> owned = new ArrayList<>();
    /** Every purchase the user ever made, as {sku type, purchase JSON}. */
    public static final List<String[]> history = new ArrayList<>();

    public d(boolean enablePendingPurchases, Context context, l listener) {
        this.e = context.getApplicationContext();
        this.listener = listener;
        this.c_4 = new Handler(Looper.getMainLooper());
        this.d = new x(this.e);
        this.t = enablePendingPurchases;
        // subscriptions, buy-intent extras and acknowledge are what the app's calls need
        this.h = true;
        this.k = true;
        this.m = true;
        this.a = 2;
    }

    /** The test's own purchase: the store owns it from now on. */
    public static void addPurchase(String skuType, String purchaseJson) {
        owned.add(new String[]{skuType, purchaseJson});
        history.add(new String[]{skuType, purchaseJson});
    }

    public static List<String> jsonOf(List<String[]> list, String skuType) {
        List<String> result = new ArrayList<>();
        for (String[] it : list)
            if (it[0].equals(skuType))
                result.add(it[1]);
        return result;
    }

    @Override
    public boolean a() {
        return a == 2;
    }

    public Handler b() {
        return c_4;
    }

    /** Reports a failed purchase flow to the purchases listener, as the library does. */
    public void c(h result) {
        listener.m(result, null);
    }

    public h d() {
        return u.k;
    }

    /**
     * timeoutMs, onTimeout and handler are ignored, so onTimeout is never called here, while the
     * library runs the request on its own executor and calls onTimeout once timeoutMs passes.
     */
    public <T> Future<T> f(Callable<T> request, long timeoutMs, Runnable onTimeout, Handler handler) {
        try {
            return CompletableFuture.completedFuture(request.call());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static List<Purchase> purchasesOf(String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (String json : jsonOf(owned, skuType)) {
            try {
                result.add(new Purchase(json, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
