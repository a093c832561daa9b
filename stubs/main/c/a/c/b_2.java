package c.a.c;

/**
 * Stand-in for a class of an outside library, under the name R8 gave it, c.a.c.b_2; the app's code
 * names the library no further, as it only casts to the class (AppUtils.ContextCaster).
 */
public class b_2 {
}
