package c.b.a.a.g.g;

import java.util.Iterator;

/**
 * Stand-in for the iterator of Play Billing's internal immutable list (R8 name c.b.a.a.g.g.q).
 */
public class q implements Iterator<Object> {
    public final s list;
    public int next;

    public q(s list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return next < list.size();
    }

    @Override
    public Object next() {
        return list.get(next++);
    }
}
