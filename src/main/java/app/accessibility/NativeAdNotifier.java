/*
 * A Runnable that NativeAdLoadedAdapter builds for each loaded ad and passes to
 * HintCallback.runSafely. It keeps the adapter rather than the listener, so the listener is read
 * through owner only when run executes.
 */
package app.accessibility;

public class NativeAdNotifier implements Runnable
{
	public final NativeAdLoadedAdapter owner;
	public final c.b.a.a.a.c0.c_2 result;

	public NativeAdNotifier(
		final NativeAdLoadedAdapter owner, final c.b.a.a.a.c0.c_2 result)
	{
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void run()
	{
		// Delivers the result to the listener and then to its parent, if one is set.
		this.owner.listener.onNativeAdLoaded(this.result);
		if(this.owner.listener.parent != null)
			this.owner.listener.parent.onNativeAdLoaded(this.result);
	}
}
