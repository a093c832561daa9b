/*
 * When given true, this callback asks the billing client for details of the single SKU in params,
 * with a SkuDetailsListener that wraps this callback. When given false, it passes null to the
 * outer callback instead. Problems found before the request are sent to the listener as fixed
 * codes.
 */
package app.accessibility;

import android.text.TextUtils;

import com.renrono.hotspottethering.App;

import java.util.ArrayList;

public class SkuQueryCallback implements App.Callback
{
	public final DialogHelpers.DialogBuilder billingHolder;
	public final DialogHelpers params;
	public final App.Callback callback;
	public SkuQueryCallback(
		final DialogHelpers.DialogBuilder outer, final DialogHelpers params,
		final App.Callback callback)
	{
		this.billingHolder = outer;
		this.params = params;
		this.callback = callback;
	}
	@Override
	public void accept(final Object arg1)
	{
		// The cast unboxes the argument, so a null argument throws.
		if((boolean)arg1)
		{
			final ArrayList<String> skuList = new ArrayList<>();
			skuList.add(params.sku);
			final c.a.a.a.c_2 client = billingHolder.client;
			final ArrayList<String> skus = new ArrayList<>(skuList);
			final String skuType = params.billingType;
			// A null SKU type throws, while an empty one is only logged and reported to the
			// listener.
			if(skuType == null)
				throw new IllegalArgumentException("SKU type must be set");
			final SkuDetailsListener listener = new SkuDetailsListener(this);
			final c.a.a.a.d clientImpl = (c.a.a.a.d)client;
			// When a() returns false, the listener gets a fixed code at once and no request is
			// built.
			if(!clientImpl.a())
			{
				listener.a(c.a.a.a.u.k, null);
			}
			else if(!TextUtils.isEmpty(skuType))
			{
				final ArrayList<c.a.a.a.v> skuItems = new ArrayList<>();
				for(final String sku : skus)
				{
					// Each SKU must be non-empty; here the list holds only params.sku.
					if(TextUtils.isEmpty(sku))
						throw new IllegalArgumentException("SKU must be set.");
					skuItems.add(new c.a.a.a.v(sku));
				}
				// If f returns null, the listener receives the client's d() code instead of
				// results.
				if(clientImpl.f(new c.a.a.a.e0(clientImpl, skuType, skuItems, listener),
					30000L, new c.a.a.a.h0(listener), clientImpl.b()) == null)
					listener.a(clientImpl.d(), null);
			}
			else
			{
				c.b.a.a.g.g.i.f("BillingClient",
					"Please fix the input params. SKU type can't be empty.");
				listener.a(c.a.a.a.u.f, null);
			}
		}
		else
		{
			// The outer callback may be null, and then nothing is called.
			if(callback != null) callback.accept(null);
		}
	}
}
