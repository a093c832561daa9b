package c.b.a.a.g.g;

/**
 * Stand-in for Play Billing's internal empty immutable list (R8 name c.b.a.a.g.g.b_2, the list e).
 */
public class b_2 extends s {
    public static final s e = new b_2();

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("" + index);
    }

    @Override
    public int size() {
        return 0;
    }
}
