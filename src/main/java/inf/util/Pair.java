package inf.util;

/**
 * A pair of two components, either of which may be null.
 */
public class Pair<A,B> {

    public A comp1;

    public B comp2;

    public Pair(A first, B second) {
        comp1 = first;
        comp2 = second;
    }
}
