/*
 * Maps the c_2 base's listener events onto a HintCallback: c becomes onAdFailedToLoad, e becomes
 * onAdLoaded and f becomes onAdOpened, while L, b and d forward nothing. Each forwarded event
 * reaches the callback first and then its parent, inside HintCallback.runSafely.
 */
package app.accessibility;

/**
 * Forwards events to the hint callback and then to its parent when set, each through runSafely.
 */
public class AdEventAdapter extends c.b.a.a.a.c_2
{
	/**
	 * May be null, in which case runSafely returns before any task runs, so no event is forwarded.
	 */
	public final AdHintController.HintCallback listener;

	public AdEventAdapter(final AdHintController.HintCallback listener)
	{
		this.listener = listener;
	}

	@Override
	public void L() {}

	@Override
	public void b()
	{
		// runSafely is still called, but with an empty task, so this event forwards nothing.
		AdHintController.HintCallback.runSafely(this.listener, new Runnable()
			{
				@Override
				public void run()
				{
					// Nothing to forward for this event.
				}
			});
	}

	@Override
	public void c(final c.b.a.a.a.m code)
	{
		// Only one level of parent is reached: a parent's own parent is never called from here.
		AdHintController.HintCallback.runSafely(this.listener, new Runnable()
			{
				@Override
				public void run()
				{
					// The error is logged before either listener is told about it.
					c.b.a.a.d.n.m.p(AdHintController.TAG, "listener.fLo", "err=" + code);
					listener.onAdFailedToLoad(code);
					if(listener.parent != null) listener.parent.onAdFailedToLoad(code);
				}
			});
	}

	@Override
	public void d()
	{
		AdHintController.HintCallback.runSafely(this.listener, new Runnable()
			{
				@Override
				public void run()
				{
					// Nothing to forward for this event.
				}
			});
	}

	@Override
	public void e()
	{
		AdHintController.HintCallback.runSafely(this.listener, new Runnable()
			{
				@Override
				public void run()
				{
					listener.onAdLoaded();
					if(listener.parent != null) listener.parent.onAdLoaded();
				}
			});
	}

	@Override
	public void f()
	{
		AdHintController.HintCallback.runSafely(this.listener, new Runnable()
			{
				@Override
				public void run()
				{
					listener.onAdOpened();
					if(listener.parent != null) listener.parent.onAdOpened();
				}
			});
	}
}
