package app.accessibility;

/**
 * Holds the hint callback that PurchaseResultRunnable forwards results to.
 */
public class BillingListenerAdapter implements c.b.a.a.a.c0.c_2.c_3
{
	public final AdHintController.HintCallback listener;
	public BillingListenerAdapter(final AdHintController.HintCallback f)
	{
		this.listener = f;
	}

	@Override
	public void a(final c.b.a.a.a.c0.c_2 nativeAd)
	{
		AdHintController.HintCallback.runSafely(this.listener, new PurchaseResultRunnable(this, nativeAd));
	}
}
