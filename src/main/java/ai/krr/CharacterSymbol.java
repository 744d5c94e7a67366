package ai.krr;

/**
 * Instances of this class represent character symbols as part of the KIF-language.
 *
 * @see  Symbol
 */
public class CharacterSymbol extends SyntaxAdaptableSymbol {

    /**
     * Index to distinguish various subclasses of symbols.
     *
     * @invar  {@code getClassOrderIndex() == ORDERING_INDEX}
     */
    private static final int ORDERING_INDEX = 80;

    /**
     * Character value of this symbol.
     */
    private final char value;

    //----------
    // basics
    //----------

    /**
     * Construct a new character symbol with the given character as value.
     *
     * @param  character
     *         Character value of the new character symbol.
     */
    public CharacterSymbol (char character) {
        value = character;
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
     * Compare this symbol with another symbol.
     *
     * @require  {@code sy != null}
     *
     * @post  {@code result < 0 :} this type order index < other type order index
     * @post  {@code result > 0 :} this type order index > other type order index
     * @post  {@code if (result == 0):}
     *             this type is {@code char} and other type is {@code char} and this character symbol == other symbol
     */
    public int compareTo (Symbol sy) {
        assert  sy != null;
        // Other classes go by class index: against a BooleanSymbol (0) this gives 80, and against
        // an AnonymousSymbol (160) it gives -80.
        if (sy instanceof CharacterSymbol)
            return compareTo((CharacterSymbol) sy);
        else {
            // A different class with index 80 would make this return 0 for two symbols that are
            // not equal.
            assert  ORDERING_INDEX != sy.getClassOrderIndex();
            return ORDERING_INDEX - sy.getClassOrderIndex();
        }
    }

    //----------
    // specific methods
    //----------

    /**
     * Return the character value of this character symbol.
     */
    public final char charValue () {
        return value;
    }

    /**
     * Compare this character symbol with another.
     *
     * @require  {@code charSy != null}.
     *
     * @result   {@code result < 0 :} this.charValue() < charSy.charValue().
     * @result   {@code result > 0 :} this.charValue() > charSy.charValue().
     * @result   {@code result == 0 :} this.charValue() == charSy.charValue().
     *
     * @note For character symbols the subtraction trick works
     *   as long as we appeal to char's foolish design decision to make
     *   it an unsigned quantity. In Java, a char cast to an int
     *   is guaranteed not to come out negative.
     */
    public int compareTo (CharacterSymbol charSy) {
        assert  charSy != null;
        // A char widens to an int from 0 to 65535, so the difference stays within ±65535 and
        // cannot overflow. For example, 'a' (97) minus 'c' (99) gives -2.
        return value - charSy.value;
    }

    /**
     * Compare this character symbol with another object.
     *
     * @result  {@code (result == true) == obj instanceof CharacterSymbol && this.charValue() == obj.charValue()}
     */
    public boolean equals (Object obj) {
        // Equality needs the same class and the same char, which matches compareTo returning 0 and
        // the hash below.
        if (obj instanceof CharacterSymbol) {
            if (value == ((CharacterSymbol) obj).value)
                return true;
        }
        return false;
    }

    /**
     * Return a hash code for this symbol, which is completely determined
     * by the character value.
     *
     * @return {@code value}
     */
    public final int hashCode () {
        // The hash is the char code itself, always non-negative, so equal characters share a hash.
        return value;
    }

    /**
     * Write this symbol to a string.
     *
     * @return Character value as string = {@link Character#toString(char)}
     */
    public String toString () {
        return Character.toString(value);
    }

}
