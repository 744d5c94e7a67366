package ai.krr;

/**
 * Boolean symbols represent of the truth values {@code TRUE} and {@code FALSE} as part of the KIF-language.
 *
 * @invar getClassOrderIndex() == ORDERING_INDEX
 *
 * @see  Symbol
 */
public final class BooleanSymbol extends SyntaxAdaptableSymbol {

    /**
     * Symbol representing boolean truth value {@code FALSE}.
     */
    public static final BooleanSymbol FALSE = new BooleanSymbol(false);

    /**
     * Symbol representing boolean truth value {@code TRUE}.
     */
    public static final BooleanSymbol TRUE = new BooleanSymbol(true);

    /**
     * Index to distinguish various subclasses of symbols.
     *
     * @invar  {@code getClassOrderIndex() == ORDERING_INDEX}
     */
    private static final int ORDERING_INDEX = 0;

    /**
     * String representation of {@link BooleanSymbol} {@link FALSE}
     */
    private static final String STR_FALSE = "FALSE";

    /**
     * String representation of {@link BooleanSymbol} {@link TRUE}
     */
    private static final String STR_TRUE = "TRUE";

    /**
     * Whether this boolean symbol represents {@code true} or {@code false}
     */
    private final boolean truthValue;

    //----------
    // basics
    //----------

    /**
     * Create a new {@link BooleanSymbol} with the given boolean {@code value}.
     * This constructor is private to ensure no-more truth values can be introduced.
     *
     * @param value the value of the new boolean symbol: {@code true/false}
     */
    private BooleanSymbol (boolean value) {
        truthValue = value;
    }

    /**
     * Symbol cloning is not allowed.
     */
    protected Object clone () throws CloneNotSupportedException {
        // Refusing to clone, like the private constructor, helps keep TRUE and FALSE as the only
        // two instances, which the identity test in not() depends on.
        throw new CloneNotSupportedException();
    }

    //----------
    //----------
    // Comparison
    //----------
    //----------

    /** {@inheritDoc} */
    public final int getClassOrderIndex () {
        return ORDERING_INDEX;
    }

    @Override
    public boolean isBooleanSymbol() { return true; }

    /**
     * Compare this symbol with another.
     */
    public int compareTo (Symbol sy) {
        assert  sy != null;
        // The cast assumes only BooleanSymbol answers true here; this class is final, so no
        // subclass can.
        if (sy.isBooleanSymbol())
            return compareTo((BooleanSymbol)sy);
        else {
            // A different class with index 0 would make this return 0 for two symbols that are not
            // equal.
            assert sy.getClassOrderIndex()!=getClassOrderIndex();
            // Boolean index 0 is the lowest shown, so booleans sort before characters (80) and
            // anonymous symbols (160), giving -80 and -160.
            return getClassOrderIndex() - sy.getClassOrderIndex();
        }
    }

    //-----------------------------
    //-----------------------------
    // Boolean symbol specific methods
    //-----------------------------
    //-----------------------------

    /**
     * Returns the boolean value represented by this boolean symbol.
     *
     * @return {@code true} if and only if this symbol represents {@code TRUE},
     *         {@code false} if and only if this symbol represents {@code FALSE}.
     */
    public final boolean booleanValue () {
        return truthValue;
    }

    /**
     * Compare this boolean symbol with another.
     *
     * @require {@code  boolSy != null}
     *
     * @post    {@code result < 0 :}    {@code !truthValue && boolSy.truthValue}
     * @post    {@code result > 0 :}    {@code truthValue && !boolSy.truthValue}
     * @post    {@code result == 0 :}   {@code truthValue == boolSy.truthValue}
     */
    public int compareTo (BooleanSymbol boolSy) {
        assert  boolSy != null;
        // Only the sign matters: FALSE sorts before TRUE, and equal truth values compare as 0.
        if (truthValue == boolSy.truthValue)
            return 0;
        else
            return (truthValue) ? 1 : -1;
    }

    /**
     * Return a hash code for this symbol, which is precomputed.
     *
     * @return  {@code truthValue ? 46307 : 46309}
     */
    public final int hashCode () {
        // The hash is fixed per truth value, so the two instances always hash to two distinct
        // constants.
        return (truthValue ? 46307 : 46309);
    }

    /**
     * Write this symbol to a string. This yields a single uppercase word
     * (according to KIF syntax).
     *
     * @result  {@code TRUE/FALSE}
     */
    public String toString () {
        return (truthValue) ? STR_TRUE : STR_FALSE;
    }

    //-----------------------------
    //-----------------------------
    // the binary not operation, which returns a (!truthValue) BooleanSymbol
    //-----------------------------
    //-----------------------------

    /**
     * The binary negation operation, which returns the logic inverse of the operand (BooleanSymbol).
     *
     * @param b the operand
     * @return  {@code FALSE if b.truthValue, TRUE otherwise}
     */
    public static BooleanSymbol not(BooleanSymbol b) {
        assert  b != null;
        // An identity check is enough because only the TRUE and FALSE constants are ever
        // constructed.
        return (b==TRUE) ? FALSE : TRUE;
    }
}
