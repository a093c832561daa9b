package c.a.c;

/**
 * Stand-in for a class of an outside library the app bundles, under the name R8 gave it, c.a.c.h.
 * Its package sits beside Play Billing's c.a.a.a, so the library is likely one under com.android;
 * the app's code tells no more of which, as it only casts to it (AppUtils.ContextCaster).
 */
public class h {
}
