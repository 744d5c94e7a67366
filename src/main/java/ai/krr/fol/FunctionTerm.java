package ai.krr.fol;

import ai.krr.AnonymousSymbol;
import ai.krr.NamedSymbol;
import ai.krr.Symbol;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A function symbol applied to at least one argument term. The arity is the length of the argument
 * array.
 */
public class FunctionTerm extends Term {
	
	/* Constants defining the hash function */
	private static int[] primes = { 7867, 7873, 7877, 7879, 7883, 7901, 7907, 7919 }; //prime numbers
	static {assert primes.length == 8;}
	
	protected final Symbol function;
	protected final Term[] arguments;
	
	
	/**
	 * Constructor
	 * @param fSymbol a function symbol, being either a {@link NamedSymbol} or an {@link AnonymousSymbol}.
	 * @param someTerms a non-empty list of terms.
	 */
	public FunctionTerm(Symbol fSymbol, List<Term> someTerms) {
		assert fSymbol != null && someTerms != null;
		assert fSymbol instanceof NamedSymbol || fSymbol instanceof AnonymousSymbol;
		function = fSymbol;
		assert someTerms.size() >= 1;
		// The list is copied into a fresh array. The varargs constructor below instead keeps any
		// array passed to it, so later writes to that array change this term.
		arguments = someTerms.toArray(new Term[someTerms.size()]);
	}

	/**
	 * Constructor
	 * @param fSymbol a function symbol, being either a {@link NamedSymbol} or an {@link AnonymousSymbol}.
	 * @param someTerms a non-empty (ordered) array of terms; it is not checked whether the number of terms is consistent with its use.
	 */
	public FunctionTerm(Symbol fSymbol, Term... someTerms) {
		assert fSymbol != null && someTerms != null;
		assert fSymbol instanceof NamedSymbol || fSymbol instanceof AnonymousSymbol;
		function = fSymbol;
		assert someTerms.length >= 1;
		arguments = someTerms;
	}
	
	
	/** @see ai.krr.fol.Term#clone() */
	@Override
	public FunctionTerm clone() {
		// Shallow copy: the argument array is new, but the argument terms are shared.
		return new FunctionTerm(function, Arrays.copyOf(arguments,arguments.length));
	}
	
	/** @see ai.krr.fol.Term#clone(ai.krr.fol.Substitution) */
	@Override
	public FunctionTerm clone(Substitution s) {
		assert s != null;
		Term[] terms = new Term[arguments.length];
		
		for (int i = arguments.length-1; i >= 0; --i) {
			terms[i] = arguments[i].clone(s);
		}
		
		return new FunctionTerm(function, terms);
	}
	
	/** @see ai.krr.fol.Term#isGround() */
	@Override
	public boolean isGround() {
		for (Term arg : arguments) { if (! arg.isGround()) { return false; }}
		return true;
	}
	
	/** @see ai.krr.fol.Term#getDepth() */
	@Override
	public int getDepth() {
		int maxDepth = 0;
		
		for (Term arg : arguments) {
			int argDepth = arg.getDepth();	
			if (argDepth > maxDepth) { maxDepth = argDepth; }
		}
		
		// Depth is one more than the deepest argument. For example, f(a) has depth 1 and f(g(a),b)
		// has depth 2.
		return maxDepth+1;
	}

	/** @see ai.krr.fol.Term#exceedsDepth(int) */
	@Override
	public boolean exceedsDepth(int depth) {
		// A function term has depth at least 1, so a limit of 0 or below is always exceeded. This
		// gives the same answer as getDepth() > depth without computing the full depth.
		if (depth <= 0) {
			return true;
		} else {
			for (Term arg : arguments) {
				if (arg.exceedsDepth(depth - 1)) { return true; }
			}
			
			return false;
		}
	}
	
	/** @see ai.krr.fol.Term#evaluate(ai.krr.fol.Interpretation, ai.krr.fol.Substitution) */
	@Override
	public Object evaluate(Interpretation ipt, Substitution s) {
		assert ipt != null && (s != null || isGround());
		Object[] args = new Object[arguments.length];
		for (int i = arguments.length - 1; i >= 0; --i) {
			// If any argument has no value, the whole term is null and the function table is not
			// consulted.
			if ((args[i] = arguments[i].evaluate(ipt,s)) == null) { return null; }
		}
		return ipt.getValue(function,args);
	}
	
	/** @see ai.krr.fol.Term#unify(ai.krr.fol.Term, ai.krr.fol.Substitution) */
	@Override
	public boolean unify(Term other, Substitution s) {
		assert other != null && s != null;
		if (other instanceof Constant) {
			return false;
		} else if (other instanceof Variable) {
			return s.unify(this, (Variable)other);
		} else { // other is a FunctionTerm
			assert other instanceof FunctionTerm;
			FunctionTerm ft = (FunctionTerm) other;
			// Symbols are compared by reference, and the arities must match. Bindings made for
			// earlier arguments stay in s even if a later argument fails, so s should be discarded
			// on false.
			if (function == ft.function && arguments.length == ft.arguments.length) {
				for (int i = arguments.length - 1; i >= 0; --i) {
					if (! arguments[i].unify(ft.arguments[i], s)) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/** @see ai.krr.fol.Term#compareTo(ai.krr.fol.Term) */
	@Override
	public int compareTo(Term other) {
		assert other != null;
		if (other instanceof FunctionTerm) {
			return compareTo((FunctionTerm) other);
		} else {
			// Function terms order after every other kind of term.
			return 1;
		}
	}
	
	/**
	 * Returns the function symbol of this function term.
	 * @return the function symbol of this function term.
	 */
	public final Symbol getFunction() {
		return function;
	}
	
	/**
	 * Returns the (ordered) list of arguments of this function term.
	 * @return the (ordered) list of arguments of this function term.
	 */
	public final Term[] getArguments() {
		// This is the internal array, not a copy. Writing to it changes this term and its hash
		// code.
		return arguments;
	}
	
	/**
	 * Compares this term to the specified function term object, as defined by {@link java.lang.Comparable#compareTo(Object)}.
	 * @param other a function term to be compared with this function term.
	 * @return a negative integer, zero, or a positive integer as this function term is
	 * less than, equal to, or greater than the specified function term.
	 */
	public int compareTo(FunctionTerm other) {
		assert other != null;
		int compres = function.compareTo(other.function);
		if (compres != 0) { return compres; }
		int mlength = Math.min(arguments.length, other.arguments.length);
		for (int i = 0; i < mlength; i++) {
			compres = arguments[i].compareTo(other.arguments[i]);
			if (compres != 0) { return compres; }
		}
		// When one argument list is a prefix of the other, the shorter list orders first. For
		// example, f(a) < f(a,b).
		return arguments.length - other.arguments.length;
	}
	
	/** @see ai.krr.fol.Term#addConstants(java.util.Set) */
	@Override
	protected void addConstants(Set<Symbol> sys) {
		for (Term arg : arguments) arg.addConstants(sys);
	}
	
	/** @see ai.krr.fol.Term#addFunctions(java.util.Map) */
	@Override
	protected void addFunctions(Map<Symbol,Integer> sys) {
		// The arity is recorded the first time a symbol is seen. Every later occurrence must use
		// the same number of arguments.
		Integer arity = sys.get(function);
		if (arity == null) {
			sys.put(function, new Integer(arguments.length));
		} else {
			assert arity.intValue() == arguments.length;
		}
		for (Term arg : arguments) arg.addFunctions(sys);
	}
	
	/** @see ai.krr.fol.Term#addVariables(java.util.Set) */
	@Override
	protected void addVariables(Set<Variable> vars) {
		for (Term arg : arguments) arg.addVariables(vars);
	}
	
	/** @see ai.krr.fol.Term#addFreeVariables(java.util.Set, java.util.Set) */
	@Override
	protected void addFreeVariables(Set<Variable> free, Set<Variable> bound) {
		for (Term arg : arguments) arg.addFreeVariables(free, bound);
	}
	
	/** @see ai.krr.fol.Term#toString() */
	@Override
	public String toString() {
		// arguments[0] always exists because the constructors require at least one argument.
		String result = function.toString() + '(' + arguments[0].toString();
		for (int i = 1; i < arguments.length; ++i) {
			result += "," + arguments[i].toString();
		}
		
		return result + ')';
	}
	
	/** @see ai.krr.fol.Term#equals(Object) */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FunctionTerm) {
			return equals((FunctionTerm) obj);
		} else {
			return false;
		}
	}
	
	/**
	 * @see java.lang.Object#equals(Object)
	 * @param other a function term object.
	 * @return <code>true</code> if this function term object is semantically equal to
	 * the specified function term object.
	 */
	public boolean equals(FunctionTerm other) {
		if (other == this) {
			return true;
		} else if (function == other.function && arguments.length == other.arguments.length) {
			for (int i = arguments.length - 1; i >= 0; --i) {
				if (! arguments[i].equals(other.arguments[i])) { return false; }
			}
			return true;
		} else {
			return false;
		}
	}

	/** @see ai.krr.fol.Term#hashCode() */
	@Override
	public int hashCode() {
		int result = function.hashCode();
		for (int i = arguments.length - 1; i >= 0; --i) {
			// For example, f(a,b) hashes to hash(f) + 7867*hash(a) + 7873*hash(b), with overflow
			// wrapping.
			result += primes[i&7] * arguments[i].hashCode();
		}
		// Clearing the top bit makes the result non-negative.
		return result & 0x7fffffff; // remove sign
	}
	
}
