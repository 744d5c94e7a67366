package ai.krr;

/**
 * Integer symbols represent the (whole) integral numbers {@code -5}, {@code -3} and {@code 6} for example.
 *
 * @see  Symbol
 */
public class IntegerSymbol extends NumericSymbol {

    /**
     * The value of this integer symbol.
     */
    private final long value;

    /**
     * Create a new integer symbol with as value {@code i}.
     */
    public IntegerSymbol(long i) {
        value = i;
    }

    @Override
    public final long intValue() {
        return value;
    }

    @Override
    public final double doubleValue() {
        return value;
    }

    @Override
    public int compareTo(NumericSymbol numSy) {
        assert numSy != null;
        // Mixed comparisons go through double, so longs above 2^53 in magnitude are rounded before
        // comparing.
        if (numSy instanceof IntegerSymbol)
            return compareTo((IntegerSymbol) numSy);
        else
            return Double.compare(value, numSy.doubleValue());
    }

    public int compareTo(IntegerSymbol numSy) {
        assert numSy != null;
        // An explicit test is used because subtracting two longs and casting to int could give the
        // wrong sign.
        if (this.value == numSy.value)
            return 0;
        else
            return (this.value < numSy.value) ? -1 : 1;
    }


    public final int hashCode() {
        // Only the low 32 bits are kept, with the sign bit cleared; -1 hashes to 0x7fffffff.
        return ((int) value & 0x7fffffff);
    }

    public String toString() {
        return Long.toString(value);
    }
}
