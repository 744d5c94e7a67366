package ai.krr.fol;

import ai.krr.Symbol;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// ========================================================================================

/**
 * An expressive language element. The special objects of terms are variables,
 * constants and function terms.
 */
public abstract class Term implements Comparable<Term>, Cloneable {

    /**
     * Variable's override returns the same object rather than a copy.
     */
    public abstract Term clone();

    /**
     * Returns a base term with all its contained instantiation variables
     * substituted through the given substitution. For example, in case
     * members(X) the member predicate with the variable X, and the substitution
     * class assigns X the value 1, the retrieved term is actually 
     * members(1).
     * 
     * @param aSub The substitution to use.
     */
    public abstract Term clone(Substitution aSub);

    /**
     * Returns true if and only if this term contains no variables.
     * 
     * @return True if this term is ground.
     */
    public abstract boolean isGround();

    /**
     * Returns the maximum number of base terms necessary for describing this 
     * base term in a flatten structure.
     * 
     * @return The depth of this term.
     */
    public abstract int getDepth();

    /**
     * Returns true if and only if the depth of this term exceeds the given
     * number; if not, this method returns false.
     * 
     * @param aMaxDepth The depth that this term has to exceed.
     * @return True if and only if the depth of this term is bigger than param.
     */
    public abstract boolean exceedsDepth(int aMaxDepth);

    /**
     * Value terms are basicly base terms with values retrieved from the
     * semantics of values. This method evaluates this base term to retrieve
     * the symbolic interpretation of it.
     * 
     * @param ipt The semantical interpretation for this function.
     * @return The symbol of this base term.
     */
    public abstract Object evaluate(Interpretation ipt, Substitution sub);

    /**
     * Unifies this term with the given term by inducing an instantiation that
     * ensures that the two terms are identical upon instantiation.
     * 
     * @param other The term to unify with this term.
     * @param inst The instantiation of this unification.
     * @return True if the two terms could be unified.
     */
    public abstract boolean unify(Term other, Substitution inst);

    /**
     * Compares this base term with the given term for ordering.
     * 
     * @param other The term to compare this term with.
     * @return The ordering relation of this term to the given other term.
     */
    public abstract int compareTo(Term other);

    /**
     * Again, this method is non-abstract but implemented in this term to provide
     * a uniform interface for all kind of base terms.
     */
    public Set<Variable> getVariables() {
        // Collects every variable in the term, with no bound set to exclude any of them, unlike
        // addFreeVariables.
        Set<Variable> result = new HashSet<Variable>();
        addVariables(result);
        return result;
    }
    
    /**
     * The add methods accumulate into the caller's collection. Variable contributes its type
     * symbol, if set, as a constant.
     */
    protected abstract void addConstants(Set<Symbol> aConstSet);
    
    protected abstract void addFunctions(Map<Symbol, Integer> aFuncMap);
    
    /**
     * Adds each variable occurrence. Because the target is a set, repeats collapse to one entry.
     */
    protected abstract void addVariables(Set<Variable> vars);

    /**
     * Adds only variables missing from bound. Variable's override reads bound but never modifies
     * it.
     */
    protected abstract void addFreeVariables(Set<Variable> free, Set<Variable> bound);
}

// ========================================================================================
