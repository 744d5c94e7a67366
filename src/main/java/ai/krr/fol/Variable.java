package ai.krr.fol;

import ai.krr.NamedSymbol;
import ai.krr.Symbol;

import java.util.Map;
import java.util.Set;

// ==================================================================================

/**
 * Variables are named objects that implement the "any" condition of where
 * this variable is applied. To avoid naming ambiguities in proof systems, two
 * variable objects are identical if and only if their internal index is equal;
 * otherwise, these two objects are always considered as non-identical.
 */
public class Variable extends Term {
    
    // ==================================================================================
    
    private static long varIndex = 0;
    
    // ==================================================================================
    
    protected final String theName;
    
    /**
     * The type may stay null. When set, addConstants reports it as a constant.
     */
    protected NamedSymbol theType = null;
    
    /**
     * Every construction takes the next value of a shared static counter. Two variables with the
     * same name therefore still get different indexes.
     */
    private final long index = varIndex++;
    
    // ==================================================================================
    
    /**
     * Creates a new variable with the given name.
     * 
     * @param aName The name to use to build the variable from.
     */
    public Variable(String aName) {
        assert aName != null;
        theName = aName;
    }
    
    // ==================================================================================
    
    @Override
    public Variable clone() {
        // Returns this; fresh variables come only from constructing new ones, as VariableRenaming
        // does.
        return this;
    }
    
    @Override
	public Term clone(Substitution aSub) {
    	assert aSub != null;
    	// A variable that the substitution does not bind stands for itself.
    	Term value = aSub.getValue(this);
    	return (value == null) ? this : value;
	}
    
    @Override
    public final boolean isGround() {
        return false;
    }    
    
    @Override
    public final int getDepth() {
        return 0;
    }
    
    @Override
    public final boolean exceedsDepth(int aMaxDepth) {
        if (aMaxDepth < 0)
            return true;
        
        return false;
    }
    
    /**
     * Evaluates the value of this variable.
     * 
     * @param ipt The interpretation to evaluate this variable in.
     * @return The matched value of this variable.
     */
    public Object evaluate(Interpretation ipt, Substitution sub) {
        assert ipt != null && sub != null;

        // During the evaluation in a ground (clonable) theory, it is
        // assumed that these variables are already substituted by base base terms.
        assert sub.getValue(this).isGround();
        // The binding must be ground, so evaluation does not recurse into another variable.
        return sub.getValue(this).evaluate(ipt, sub);
    }
    
    /**
     * Unifies this variable to the given term; both terms can utmost be bound
     * to the same value of terms where this case depends on the other term
     * to be a unifiable-arity term or this variable already being bound to the
     * given term. For two variables, the variable-to-variable unification of
     * the substitution is used.
     * 
     * @param other The term to unify with this term.
     * @param sub The substitution of this unification.
     * @return True if the unification succeeded.
     */
    public boolean unify(Term other, Substitution sub) {
        assert other != null && sub != null;
        
        // Two variables go to the dedicated overload so that the substitution can link them
        // instead of binding one as a term.
        if (other instanceof Variable)
            return sub.unify(this, (Variable) other);
        else
            return sub.unify(this, other);
    }
    
    @Override
    public int compareTo(Term other) {
        assert other != null;
        
        // Ordering is constants, then variables, then function terms. Any other term kind fails
        // the cast below.
        if (other instanceof Constant)
            return +1;
        
        if (other instanceof FunctionTerm)
            return -1;
        
        return compareTo((Variable) other);
    }
    
    // ==================================================================================
    
    public final String getName() {
        return theName;
    }
    
    public void setType(NamedSymbol aSy) {
        theType = aSy;
    }
    
    public NamedSymbol getType() {
        return theType;
    }
    
    public int compareTo(Variable other) {
        assert other != null;
        
        if (index == other.index)
            return 0;
        
        // Names decide first. Equal names are ordered by index, so two distinct variables never
        // compare equal; for example, ?x_3 comes before ?x_7.
        int cmpres = theName.compareTo(other.theName);
        if (cmpres == 0)
            return (index < other.index) ? -1 : +1;
        
        return cmpres;
    }
    
    // ==================================================================================
    
    @Override
    protected void addConstants(Set<Symbol> aConsSet) {
        // The type symbol, not the variable, is added to the constant set.
        if (theType != null)
            aConsSet.add(theType);
    }
    
    @Override
    protected final void addFunctions(Map<Symbol,Integer> aFuncMap) {
        // Note, the empty implemetation, skips adding a function map value.
    }
    
    @Override
    protected final void addVariables(Set<Variable> varSet) {
        varSet.add(this);
    }

    @Override
    protected void addFreeVariables(Set<Variable> free, Set<Variable> bound) {
        if (!bound.contains(this))
            free.add(this);
    }
    
    /**
     * Returns the index of this variable instantiation. Thus, this value is
     * only meaningfull for debugging and unique identification of this variable
     * objected for this instance.
     */
    protected final long getIndex() {
        return index;
    }
    
    // ==================================================================================
    
    @Override
    public String toString() {
        // For example, name "x" with index 5 gives "?x_5", so variables with the same name stay
        // distinct in output.
        return new StringBuilder().append('?').append(theName).append('_').append(index).toString();
    }
    
    @Override
    public final int hashCode() {
        // Keeps the low 32 bits of the index with the sign bit cleared, so hashes are never
        // negative. Index 5 hashes to 5, and hashes repeat after 2^31 indexes.
        return ((int) index) & 0x7fffffff;
    }
    
    // ==================================================================================
}

// ==================================================================================
