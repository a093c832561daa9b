package c.b.a.a.g.g;

import java.util.AbstractList;
import java.util.Iterator;

/**
 * Stand-in for Play Billing's internal immutable list (R8 name c.b.a.a.g.g.s); its iterator is a q.
 */
public abstract class s extends AbstractList<Object> {
    @Override
    public Iterator<Object> iterator() {
        return new q(this);
    }
}
