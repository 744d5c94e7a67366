package ai.krr;

/**
 * Anonymous symbols have a symbol type (being another symbol), but do not have a name.
 *
 * @note Instances of this class can (of course) not be used to represent named mathematical objects. This class
 * does not extend {@link NamedSymbol}.
 *
 * @invar {@code getType() != null}
 * @invar {@code getClassOrderIndex() == ORDERING_INDEX}
 *
 * @see  Symbol
 */
public class AnonymousSymbol extends SyntaxAdaptableSymbol {

    /**
     * Index to distinguish various subclasses of symbols.
     *
     * @invar  {@code getClassOrderIndex() == ORDERING_INDEX}
     */
    private static final int ORDERING_INDEX = 160;

    /**
     * Index to compare unnamed symbols of equal type.
     */
    private static int nextIndex = 1;

    /**
     * Type of symbol.
     *
     * @invar  {@code type != null}
     */
    private final NamedSymbol type;

    /**
     * Index of symbol.
     */
    private final int index;

    //----------
    // basics
    //----------

    /**
     * Construct an unnamed symbol with type {@code theType}. Symbol ordering index ensures it can be distinguished
     * from different unnamed symbols while comparing.
     *
     * @param  theType
     *         The type of the unnamed symbol.
     *
     * @require  {@code theType != null}.
     */
    public AnonymousSymbol (NamedSymbol theType) {
        assert  theType != null;
        type = theType;
        // The static counter starts at 1 and is never reset, so each symbol gets a larger index
        // than those built before it. Among symbols of one type, creation order decides the
        // ordering.
        index = nextIndex++;
    }


    //----------
    //----------
    // Comparison
    //----------
    //----------

    /** {@inheritDoc} */
    public int getClassOrderIndex () {
        return ORDERING_INDEX;
    }

    /**
     * Compare this symbol with another.
     */
    public int compareTo (Symbol sy) {
        assert  sy != null;
        if (sy instanceof AnonymousSymbol)
            return compareTo((AnonymousSymbol) sy);
        else {
            // Another class with index 160 would make this return 0 for two symbols that are not
            // equal.
            assert  ORDERING_INDEX != sy.getClassOrderIndex();
            // Symbols of different classes sort by class index. Against a CharacterSymbol (80)
            // this gives 80, so anonymous symbols sort after characters.
            return ORDERING_INDEX - sy.getClassOrderIndex();
        }
    }

    //----------
    // specific methods
    //----------

    /**
     * Return the type of this symbol.
     */
    public final NamedSymbol getType () {
        return type;
    }

    /**
     * Compare this symbol with another anonymous symbol.
     * Strategy:
     * <br> 1) compare their types
     * <br> 2) compare their indices
     *
     * @require  {@code aSy != null}
     *
     * @ <b>note</b>  Suppose this symbol type is {@code t1}, index is {@code i1} whereas
     *                      the other type is {@code t2} and index is {@code i2}.
     *
     * @post  {@code result < 0 :}  {@code t_1 < t_2 or (t_1 == t_2 and i_1 < i_2)}
     * @post  {@code result > 0 :}  {@code t_1 > t_2 or (t_1 == t_2 and i_1 > i_2)}
     * @post  {@code result == 0 :}  {@code t_1 == t_2 and i_1 == i_2}
     */
    public int compareTo (AnonymousSymbol aSy) {
        assert  aSy != null;
        // Types are compared by reference; only the identical type object falls back to the
        // indices. For example, indices 3 and 5 give -2.
        if (type == aSy.type)
            return index - aSy.index;
        else
            return type.compareTo(aSy.type);
    }

    /**
     * Return a hash code for this symbol.
     *
     * @basic
     */
    public final int hashCode () {
        // Clearing the sign bit keeps the hash non-negative. It depends only on the per-instance
        // index.
        return index & 0x7fffffff;
    }

    /**
     * Write this symbol to a string.
     *
     * @return {@code getType().getName() + "_" + index}
     */
    public String toString () {
        return type.getName() + '_' + Integer.toString(index);
    }

}
