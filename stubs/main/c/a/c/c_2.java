package c.a.c;

/**
 * Stand-in for the outside class R8 named c.a.c.c_2; the app only casts to it (AppUtils.ContextCaster).
 */
public class c_2 {
}
