package c.b.a.a.a;

/**
 * Stand-in for Google Mobile Ads' AdListener (R8 name c.b.a.a.a.c_2): L clicked, b closed,
 * c(error) failed to load, d impression, e loaded, f opened.
 */
public abstract class c_2 {
    public void L() {
    }

    public void b() {
    }

    public void c(m error) {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
