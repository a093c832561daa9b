package app.matrix;

/** A pair of byte arrays. */
public final class BytePair {
    public final byte[] first;
    public final byte[] second;

    /**
     * Stores the given arrays as they are passed, without copying them.
     */
    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
