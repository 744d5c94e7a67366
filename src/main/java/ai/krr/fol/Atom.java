package ai.krr.fol;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;
import ai.krr.Symbol;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An atom is a collection of terms, together with a predicate.
 */
public class Atom extends Sentence {
    /**
     * Argument i is weighted by primes[i & 7], so the table must stay exactly 8 long for the mask
     * to cover it. Positions 8 apart share a weight.
     */
    private static int[] primes = { 947, 953, 967, 971, 977, 983, 991, 997 };
    static { assert(Atom.primes.length == 8); }

    /**
     * Atoms sort against other Sentence kinds by this index, so no other class may return 1 from
     * getClassOrderIndex.
     */
    private static final int ORDERING_INDEX = 1;

    private final NamedSymbol predicate;
    private final Term[] arguments;
    /**
     * The hash is computed once in the constructor, so predicate and arguments must not change
     * afterwards.
     */
    private final int hValue;

    /**
     * Creates an atom from a predicate and a list of terms.
     * @param pSymbol the predicate
     * @param someTerms the terms
     */
    public Atom(final NamedSymbol pSymbol, final List<Term> someTerms) {
        assert(((pSymbol != null) && (someTerms != null)));
        this.predicate = pSymbol;
        this.arguments = someTerms.toArray(new Term[someTerms.size()]);

        // compute the hash value
        int hv = this.predicate.hashCode();
        // Overflow wraps silently, and the final mask clears the sign bit so the hash is never
        // negative. Example: predicate hash 10 and one argument with hash 2 give 10 + 947 * 2 =
        // 1904.
        for (int i = this.arguments.length - 1; i >= 0; i--)
            hv += Atom.primes[i & 7] * this.arguments[i].hashCode();
        this.hValue = hv & Integer.MAX_VALUE;
    }

    /**
     * Creates an atom from a predicate and a list of terms.
     * @param pSymbol the predicate
     * @param someTerms the terms
     */
    public Atom(final NamedSymbol pSymbol, final Term... someTerms) {
        assert(((pSymbol != null) && (someTerms != null)));
        this.predicate = pSymbol;
        // The varargs array is stored as given. A caller that passes an explicit array must not
        // change it later, or the cached hash no longer matches.
        this.arguments = someTerms;

        // compute the hash value
        int hv = this.predicate.hashCode();
        for (int i = this.arguments.length - 1; i >= 0; i--)
            hv += Atom.primes[i & 7] * this.arguments[i].hashCode();
        this.hValue = hv & Integer.MAX_VALUE;
    }


    /*
     * BEGIN overriding methods of Object
     */
    
    /**
     * Creates a copy of the atom with a copied argument array and returns the copy.
     * @return the copy
     */
    @Override
    public Atom clone() {
        // Only the array is copied. The Term objects are shared with this atom.
        return new Atom(this.predicate, Arrays.copyOf(this.arguments,
                this.arguments.length));
    }

    /**
     * Creates a deep copy of the atom, wherein each variable is replaced according
     * to the given substitution, and returns the copy.
     * @param s the substitution to apply
     * @return the copy
     */
    @Override
    public Atom clone(final Substitution s) {
        assert(s != null);
        final Term[] terms = new Term[this.arguments.length];
        for (int i = this.arguments.length - 1; i >= 0; i--)
            terms[i] = this.arguments[i].clone(s);
        return new Atom(this.predicate, terms);
    }

    /**
     * An atom is one level above its deepest argument, so an atom with no arguments has depth 1.
     */
    @Override
    public int getDepth() {
        int maxDepth = 0;
        for (final Term arg : this.arguments) {
            final int d = arg.getDepth();
            if (d > maxDepth)
                maxDepth = d;
        }
        return maxDepth + 1;
    }

    /**
     * A budget of zero or less is always exceeded, because the atom itself uses one level. The
     * arguments get what is left.
     */
    @Override
    public boolean exceedsDepth(final int depth) {
        if (depth <= 0)
            return true;
        for (final Term arg : this.arguments) {
            if (arg.exceedsDepth(depth - 1))
                return true;
        }
        return false;
    }

    @Override
    public final int getClassOrderIndex() {
        return Atom.ORDERING_INDEX;
    }
    
    /**
     * Atoms are compared structurally. Any other Sentence kind is ordered by the difference of
     * class order indices, which the assertion requires to be nonzero.
     */
    @Override
    public int compareTo(final Sentence other) {
        assert(other != null);
        if (other instanceof Atom)
            return this.compareTo((Atom)other);
        assert(Atom.ORDERING_INDEX != other.getClassOrderIndex());
        return Atom.ORDERING_INDEX - other.getClassOrderIndex();
    }

    @Override
    public BooleanSymbol evaluate(final Interpretation ipt,
            final Substitution s) {
        // A null substitution is allowed only for ground atoms, which have no variables to look
        // up.
        assert((ipt != null) && ((s != null) || this.isGround()));
        final Object[] args = new Object[this.arguments.length];
        for (int i = this.arguments.length - 1; i >= 0; i--)
            if ((args[i] = this.arguments[i].evaluate(ipt, s)) == null)
                return null;
        return ipt.getTruthValue(this.predicate, args);
    }

    /*
     * END overriding methods of Object
     */

    /*
     * BEGIN public methods for useful accessors and mutators.
     */

    /**
     * Provides access to the predicate of this atom.
     * @return The predicate of this atom.
     */
    public final NamedSymbol getPredicate() {
        return this.predicate;
    }

    /**
     * Returns the arguments of this atomic formula.
     * @return the argument terms of this atom
     */
    public final Term[] getArguments() {
        return this.arguments;
    }
    
    /**
     * Determines if this atom is function free.
     * @return true if the atom is function free, false otherwise.
     */
    public boolean isFunctionFree() {
        for (final Term arg : this.arguments)
            if (arg instanceof FunctionTerm)
                return false;
        return true;
    }
    
    /**
     * Determines whether this atom is ground.
     * @return true if this atom is ground, false otherwise.
     */
    public boolean isGround() {
        for (final Term arg : this.arguments)
            if (!arg.isGround())
                return false;
        return true;
    }
    
    /**
     * Applies the most general unifier (mgu) for this atom and the given atom.
     * @param other the atom to unify with
     * @param s empty substitution to store mgu in
     * @return whether the atoms can be unified
     */
    public boolean unify(final Atom other, final Substitution s) {
        assert(other != null && s != null);
        // Predicates are compared by identity, so equal predicate symbols must be the same
        // instance. On failure, s may already hold bindings from the arguments unified so far.
        if (this.predicate != other.predicate
        || this.arguments.length != other.arguments.length)
            return false;
        for (int i = this.arguments.length-1; i >= 0; i--) {
            if (!this.arguments[i].unify(other.arguments[i], s))
                return false;
        }
        return true;
    }

    /**
     * Compares this atom to the given atom for ordering.
     * @param other the atom to compare with
     * @return a negative value if this atom is less than the other atom,
     *          0 iff they are syntactically equal,
     *          a positive value if this atom is larger than the other atom
     */
    public int compareTo(final Atom other) {
        assert(other != null);
        if (this == other)
            return 0;
        // The ordering is lexicographic: predicate first, then the arguments from left to right,
        // then the shorter list first. Example: p(a) sorts before p(a,b).
        int compres = this.predicate.compareTo(other.predicate);
        if (compres != 0)
            return compres;
        final int mlength = Math.min(this.arguments.length, other.arguments.length);
        for (int i = 0; i < mlength; i++) {
            compres = this.arguments[i].compareTo(other.arguments[i]);
            if (compres != 0)
                return compres;
        }
        return this.arguments.length - other.arguments.length;
    }

    /*
     * END public methods for useful accessors and mutators.
     */


    /*
     * BEGIN protected inherited methods from Sentence.
     */

    @Override
    protected void addConstants(final Set<Symbol> sys) {
        for (final Term arg : this.arguments)
            arg.addConstants(sys);
    }

    @Override
    protected void addFunctions(final Map<Symbol, Integer> sys) {
        for (final Term arg : this.arguments)
            arg.addFunctions(sys);
    }
    
    @Override
    protected void addPredicates(final Map<NamedSymbol, Integer> sys) {
        // The first occurrence of a predicate fixes its arity. Later occurrences with another
        // arity are caught only when assertions are enabled.
        final Integer arity = sys.get(this.predicate);
        if (arity == null)
            sys.put(this.predicate, new Integer(this.arguments.length));
        else
            assert(arity.intValue() == this.arguments.length);
    }

    @Override
    protected void addFreeVariables(final Set<Variable> free,
            final Set<Variable> bound) {
        for (final Term arg : this.arguments)
            arg.addFreeVariables(free, bound);
    }

    /**
     * An atom contains no quantifier, so it binds no variables.
     */
    @Override
    protected final void addBoundVariables(final Set<Variable> bound) {
        /* nothing to do here */
    }

    @Override
    protected Sentence skolemize(final boolean isNegated, final Term[] uqVars,
            final Substitution s) {
        assert(s != null);
        final Term[] terms = new Term[this.arguments.length];
        for (int i = this.arguments.length - 1; i >= 0; i--)
            terms[i] = this.arguments[i].clone(s);
        // The literal's sign flag is the inverse of isNegated. The arguments are rebuilt through
        // s, so skolem substitutions reach every term.
        return new Literal(!isNegated, this.predicate, terms);
    }

    @Override
    protected Sentence toCNF(final boolean isNegated) {
        // The argument array is shared with the new literal, not copied.
        return new Literal(!isNegated, this.predicate, this.arguments);
    }

    @Override
    protected Sentence toDNF(final boolean isNegated) {
        return new Literal(!isNegated, this.predicate, this.arguments);
    }

    @Override
    public String toString() {
        // An atom with no arguments still prints with empty parentheses, as in p().
        if (this.arguments.length == 0)
            return this.predicate.toString() + "()";
        String result = this.predicate.toString() + '('
                + this.arguments[0].toString();
        for (int i = 1; i < this.arguments.length; i++)
            result += "," + this.arguments[i].toString();
        return result + ')';
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof Atom)
            return this.equals((Atom)obj);
        return false;
    }
    
    /**
     * Determines whether this atom is syntactically equal to the
     * given atom.
     * @param other the atom to be compared
     * @return whether the two atoms are equal
     */
    public boolean equals(final Atom other) {
        if (other == this)
            return true;
        // The cached hashes are compared first as a cheap rejection. Equal atoms always have equal
        // hashes, because the hash depends only on the predicate and the argument hashes.
        if (this.hValue != other.hValue
        || this.predicate != other.predicate
        || this.arguments.length != other.arguments.length)
            return false;
        for (int i = this.arguments.length - 1; i >= 0; i--)
            if (!this.arguments[i].equals(other.arguments[i]))
                return false;
        return true;
    }
    
    @Override
    public final int hashCode() {
        return this.hValue;
    }

    /*
     * END protected inherited methods from Sentence.
     */
}
