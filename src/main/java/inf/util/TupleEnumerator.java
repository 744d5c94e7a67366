package inf.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Enumerates every tuple of a given length over an array of values, the last position changing
 * fastest. next() returns the same array each time, filled with the next tuple.
 */
public class TupleEnumerator<T> implements Iterator<T[]> {

    private final T[] values;

    /**
     * The value index of each position of the current tuple; null before the first tuple.
     */
    private int[] indexes = null;

    private final T[] tuple;

    private int firstChanged = 0;

    private boolean hasNext;

    public TupleEnumerator(T[] theValues, int length) {
        assert theValues != null && length >= 0;
        values = theValues;
        // The tuple has the runtime type of the values array.
        tuple = Arrays.copyOf(theValues, length);
        hasNext = length == 0 || theValues.length > 0;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public T[] next() {
        if (!hasNext)
            throw new NoSuchElementException();
        if (indexes == null) {
            indexes = new int[tuple.length];
            Arrays.fill(tuple, values.length > 0 ? values[0] : null);
            firstChanged = 0;
        } else {
            // Advance like an odometer: the last position wraps into the ones before it.
            int pos = tuple.length - 1;
            while (indexes[pos] == values.length - 1) {
                indexes[pos] = 0;
                tuple[pos] = values[0];
                pos--;
            }
            indexes[pos]++;
            tuple[pos] = values[indexes[pos]];
            firstChanged = pos;
        }
        hasNext = false;
        for (int idx : indexes)
            if (idx < values.length - 1)
                hasNext = true;
        return tuple;
    }

    /**
     * The first position that changed since the previous tuple, 0 for the first tuple.
     */
    public int firstChanged() {
        return firstChanged;
    }
}
