package ai.krr.fol;

import ai.krr.Symbol;

import java.util.Map;
import java.util.Set;

/**
 * Immutable term wrapping one symbol. Since the only field is final and a constant has no
 * variables, copying one never changes anything.
 */
public class Constant extends Term {
	
	protected final Symbol theSy;
	
	/**
	 * Constructor
	 * @param aSy a constant symbol (incl. anonymous constants)
	 */
	public Constant(Symbol aSy) {
		// Truth-value symbols are rejected here, but only when assertions are enabled.
		assert aSy != null && ! aSy.isBooleanSymbol();
		theSy = aSy;
	}
	
	/** @see ai.krr.fol.Term#clone() */
	@Override
	public Constant clone() {
		// Returning the same instance works because nothing inside a constant can be renamed or
		// substituted.
		return this;
	}
	
	/** @see ai.krr.fol.Term#clone(ai.krr.fol.Substitution) */
	@Override
	public Constant clone(Substitution s) {
		assert s != null;
		return this;
	}
	
	/** @see ai.krr.fol.Term#isGround() */
	@Override
	public final boolean isGround() {
		return true;
	}
	
	/** @see ai.krr.fol.Term#getDepth() */
	@Override
	public final int getDepth() {
		return 0;
	}

	/** @see ai.krr.fol.Term#exceedsDepth(int) */
	@Override
	public final boolean exceedsDepth(int depth) {
		// A constant has depth 0, so only a negative limit is exceeded. For example,
		// exceedsDepth(0) is false and exceedsDepth(-1) is true.
		if (depth < 0) {
			return true;
		} else {
			return false;
		}
	}

	/** @see ai.krr.fol.Term#evaluate(ai.krr.fol.Interpretation, ai.krr.fol.Substitution) */
	@Override
	public Object evaluate(Interpretation ipt, Substitution s) {
		assert ipt != null && (s != null || isGround());
		return ipt.getValue(theSy);
	}

	/** @see ai.krr.fol.Term#unify(ai.krr.fol.Term, ai.krr.fol.Substitution) */
	@Override
	public boolean unify(Term other, Substitution s) {
		assert other != null && s != null;
		if (other instanceof Constant) {
			return equals((Constant) other);
		} else if (other instanceof Variable) {
			// Any binding is left to the substitution. A constant never unifies with a function
			// term.
			return s.unify(this, (Variable)other);
		} else { // other is a FunctionTerm
			return false;
		}
	}

	/** @see ai.krr.fol.Term#compareTo(ai.krr.fol.Term) */
	@Override
	public int compareTo(Term other) {
		assert other != null;
		if (other instanceof Constant) {
			return compareTo((Constant)other);
		} else {
			// Constants order before every other kind of term. FunctionTerm returns 1 in the
			// reverse case, so the two orders agree.
			return -1;
		}
	}
	
	/**
	 * Returns the symbol of this constant.
	 * @return the symbol of this constant.
	 */
	public final Symbol getSymbol() {
		return theSy;
	}
	
	/**
	 * Compares this term to the specified constant object, as defined by {@link java.lang.Comparable#compareTo(Object)}.
	 * @param other a constant to be compared with this constant.
	 * @return a negative integer, zero, or a positive integer as this constant is
	 * less than, equal to, or greater than the specified constant.
	 */
	public int compareTo(Constant other) {
		assert other != null;
		return theSy.compareTo(other.theSy);
	}
	
	/** @see ai.krr.fol.Term#addConstants(java.util.Set) */
	@Override
	protected void addConstants(Set<Symbol> sys) {
		sys.add(theSy);
	}
	
	/** @see ai.krr.fol.Term#addFunctions(java.util.Map) */
	@Override
	protected final void addFunctions(Map<Symbol,Integer> sys) {
		return;
	}
	
	/** @see ai.krr.fol.Term#addVariables(java.util.Set) */
	@Override
	protected final void addVariables(Set<Variable> vars) { }
	
	/** @see ai.krr.fol.Term#addFreeVariables(java.util.Set, java.util.Set) */
	@Override
	protected final void addFreeVariables(Set<Variable> free, Set<Variable> bound) { }
	
	
	/** @see ai.krr.fol.Term#toString() */
	@Override
	public String toString() {
		return theSy.toString();
	}

	/** @see ai.krr.fol.Term#equals(Object) */
	@Override
	public boolean equals(Object other) {
		if (other instanceof Constant) {
			return equals((Constant)other);
		} else {
			return false;
		}
	}
	
	/**
	 * @see java.lang.Object#equals(Object)
	 * @param other a constant object.
	 * @return <code>true</code> if this constant object is semantically equal to
	 * the specified constant object.
	 */
	public boolean equals(Constant other) {
		return theSy.equals(other.theSy);
	}

	/** @see ai.krr.fol.Term#hashCode() */
	@Override
	public final int hashCode() {
		// Uses only the symbol, matching equals, which compares only the symbol.
		return theSy.hashCode();
	}
	
}
