package ai.krr.fol;

// ==============================================================================================

/**
 * A Substitution is like a map from variables to terms defining how a term
 * is induced by a variable. However, a substition also behaves imperativly
 * whenever two elements are bound in the same context - analog to a parst
 * of an instantiation E/X where X E\{x,y} and E_x is an instantiation of 
 * the instantiation E/(X\{x}). 
 */
public interface Substitution {
    
    // =================================================================================
    
    /**
     * Assumes that the given variable is not replaced in this context. If
     * an assignment is made, i.e. this substitution is conflict free with
     * the sure assignment to a variable, this method returns true; false
     * otherwise.
     * 
     * @param aVar The variable to be bound.
     * @param aTerm The term being bound.
     * @return True if the term could be bound and false otherwise.
     */
    public boolean unify(Variable aVar, Term aTerm);
    
    /**
     * Unifies the two terms that are symmetic to the unify(Variable, Term)
     * method.
     */
    public boolean unify(Term aTerm, Variable aVar);
    
    /**
     * Assumes that two variables were sure to be bound in this context. The
     * methods assigns these two variables to be the same binding and returns
     * true; it returns false if one of the two variables is bound to another
     * value and this value does not equal the value of the other value.
     */
    public boolean unify(Variable leftVar, Variable rightVar);
    
    /**
     * Returns true if the given variable is bound within this context.
     * 
     * @param v The variable to lookup.
     * @return The a binding has been set to this variable.
     */
    public boolean contains(Variable v);
    
    /**
     * Returns this substitution should contain the value for this variable.
     * In case this substitution does not bind the given variable, the method
     * returns null.
     * 
     * @param aVar The variable to be retrieved.
     * @return The value bound to the given varible.
     */
    public Term getValue(Variable aVar);
    
    // =================================================================================
}

// ==============================================================================================
