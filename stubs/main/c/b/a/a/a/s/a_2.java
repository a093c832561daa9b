package c.b.a.a.a.s;

/**
 * Stand-in for Google Mobile Ads' VideoController.VideoLifecycleCallbacks (R8 name
 * c.b.a.a.a.s.a_2): a() the video ended.
 */
public abstract class a_2 {
    public void a() {
    }
}
