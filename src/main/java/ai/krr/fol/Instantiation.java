package ai.krr.fol;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps variables to terms. Bindings are only ever added, never replaced or removed.
 */
public class Instantiation implements Substitution {
	
	private Map<Variable,Term> varMap;
	
	
	/**
	 * Constructor
	 */
	public Instantiation() {
		varMap = new HashMap<Variable,Term>();
	}

	
	/**
	 * Returns the number of bindings.
	 * @return the number of variable bindings.
	 */
	public int size() {
		return varMap.size();
	}
	
	/**
	 * Attempts a binding between the specified variable and term.
	 * If no prior binding exists for the specified variable, then a new binding
	 * is created. When a prior binding exists then the new term and the term
	 * of the prior binding must semantically equivalent (not necessarily synonymous;
	 * note that variables must be bound to identical term objects, but may thus also
	 * be temporarily bound to variables or function terms with equal but different
	 * identity, e.g. equivalent constants or function terms of different equivalent
	 * functions) otherwise the binding operation fails.
	 * @return <code>true</code> if the binding succeeded; <code>false</code> otherwise.
	 */
	public boolean unify(Variable aVar, Term aTerm) {
		// A variable that is already bound keeps its binding. The call succeeds only if the new
		// term equals the old one (equals, not identity).
		Term rhsTerm = varMap.get(aVar);
		if (rhsTerm == null) {
			varMap.put(aVar, aTerm);
			return true;
		} else {
			return aTerm.equals(rhsTerm);
		}
	}
	
	/**
	 * Attempts a binding between the specified term and variable, the mirror of
	 * {@link #unify(Variable, Term)}: a term that is itself a variable is bound as by
	 * {@link #unify(Variable, Variable)}, any other term is bound to the variable.
	 * @return <code>true</code> if the binding succeeded; <code>false</code> otherwise.
	 */
	public boolean unify(Term aTerm, Variable aVar) {
		// Constants and function terms are bound to the variable as unify(Variable, Term) does.
		if (aTerm instanceof Variable) { return unify((Variable)aTerm, aVar); }
		else { return unify(aVar, aTerm); }
	}
	
	/**
	 * Attempts a binding between the specified variable and term.
	 * If no prior binding exists for the specified variable, then a new binding
	 * is created. When a prior binding exists then the new term and the term
	 * of the prior binding must be the same object (reference) otherwise the binding
	 * operation fails.
	 * @param leftVar a variable which is to be bound to the right variable.
	 * @param rightVar (the right side of the binding) a variable argument to be bound to.
	 * @return <code>true</code> if the binding succeeded; <code>false</code> otherwise.
	 */
	public boolean unify(Variable leftVar, Variable rightVar) {
		Term rhsTerm = varMap.get(leftVar);
		if (rhsTerm == null) {
			// The left variable is bound to the right variable object. A later call succeeds only
			// with that same reference.
			varMap.put(leftVar, rightVar);
			return true;
		} else if (rightVar == rhsTerm) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Evaluates whether the specified variable has been bound in this instantiation.
	 * @param var any variable object.
	 * @return <code>true</code> IFF the specified variable <code>var</code> has a binding
	 * in this instantiation; <code>false</code> otherwise.
	 */
	public boolean contains(Variable var) {
		return varMap.containsKey(var);
	}
	
	/**
	 * Returns a logical term as value for the specified logical variable.
	 * @param aVar a logical variable.
	 * @return a logical term.
	 */
	public Term getValue(Variable aVar) {
		// Returns null when the variable is unbound.
		return varMap.get(aVar);		
	}
	
}
