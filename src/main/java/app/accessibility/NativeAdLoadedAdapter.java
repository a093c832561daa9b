/*
 * Adapts a callback of the ad loader to AdHintController.HintCallback: each call of a wraps its
 * argument in a NativeAdNotifier and hands it to HintCallback.runSafely with the listener.
 */
package app.accessibility;

/**
 * Holds the hint callback that NativeAdNotifier forwards results to.
 */
public class NativeAdLoadedAdapter implements c.b.a.a.a.c0.c_2.c_3
{
	public final AdHintController.HintCallback listener;
	public NativeAdLoadedAdapter(final AdHintController.HintCallback listener)
	{
		this.listener = listener;
	}

	@Override
	public void a(final c.b.a.a.a.c0.c_2 nativeAd)
	{
		AdHintController.HintCallback.runSafely(this.listener, new NativeAdNotifier(this, nativeAd));
	}
}
