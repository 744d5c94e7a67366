package ai.krr.fol;

import ai.krr.AnonymousSymbol;
import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;
import ai.krr.Symbol;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * First-order interpretation: a domain, constant values, function tables and predicate truth
 * tables.
 */
public class Interpretation {
	
	protected Set<Object> domain;
	protected Map<Symbol,Object> cMap;
	/**
	 * Function and predicate entries are keyed by symbol plus argument tuple.
	 */
	protected Map<Pattern,Object> fMap;
	protected Map<Pattern,BooleanSymbol> pMap;
	
	
	/**
	 * Constructor
	 * @param d any set of objects as the non-empty domain for this first order interpretation
	 */
	public Interpretation(Set<Object> d) {
		domain = d;
		cMap = new HashMap<Symbol,Object>();
		fMap = new HashMap<Pattern,Object>();
		pMap = new HashMap<Pattern,BooleanSymbol>();
	}
	
	
	/**
	 * Sets the value of a constant functor.
	 * @param c any named symbol or anonymous symbol.
	 * @param val any object value in the specified domain.
	 */
	public void setValue(Symbol c, Object val) {
		assert c != null && val != null;
		assert domain.contains(val);
		cMap.put(c, val);
	}
	
	/**
	 * Sets the value of a scheme functor.
	 * @param fsy a function symbol.
	 * @param args an array of domain objects (possibly empty) that match the function's arity.
	 * @param val any object value in the specified domain.
	 */
	public void setValue(Symbol fsy, Object[] args, Object val) {
		assert fsy != null && args != null && val != null;
		assert fsy instanceof NamedSymbol || fsy instanceof AnonymousSymbol;
		assert domain.contains(val);
		// The args array is stored in the key without copying. Changing it afterwards makes the
		// entry unreachable.
		fMap.put(new Pattern(fsy,args), val);
	}
	
	/**
	 * Sets the truth value for a relation.
	 * @param psy a predicate symbol.
	 * @param args an array of domain objects (possibly empty) that match the predicate's arity.
	 * @param val a truth symbol, either {@link BooleanSymbol#TRUE} or {@link BooleanSymbol#FALSE}.
	 */
	public void setTruthValue(NamedSymbol psy, Object[] args, BooleanSymbol val) {
		assert psy != null && args != null && val != null;
		pMap.put(new Pattern(psy,args), val);
	}
	
	/**
	 * Returns the value of a constant functor under this interpretation.
	 * @param c any named symbol or anonymous symbol.
	 */
	public Object getValue(Symbol c) {
		assert c != null;
		// Returns null for an unassigned constant; Term.evaluate passes that null upward.
		return cMap.get(c);
	}
	
	/**
	 * Returns the value of a scheme functor under this interpretation.
	 * @param fsy a function symbol.
	 * @param args an array of domain objects (possibly empty) that match the function's arity.
	 */
	public Object getValue(Symbol fsy, Object[] args) {
		assert fsy != null && args != null;
		assert fsy instanceof NamedSymbol || fsy instanceof AnonymousSymbol;
		return fMap.get(new Pattern(fsy,args));
	}
	
	/**
	 * Returns the truth value for a relation.
	 * @param psy a predicate symbol.
	 * @param args an array of domain objects (possibly empty) that match the predicate's arity.
	 * @return a truth symbol, either {@link BooleanSymbol#TRUE}, {@link BooleanSymbol#FALSE}, or <code>null</code>.
	 */
	public BooleanSymbol getTruthValue(NamedSymbol psy, Object[] args) {
		assert psy != null && args != null;
		// Returns null when no truth value was set for this tuple.
		return pMap.get(new Pattern(psy,args));
	}
	
	
	/**
	 * Lookup key made of a symbol and an argument tuple.
	 */
	private static class Pattern {
		
		Symbol sy;
		Object[] args;
		
		public Pattern(Symbol sy, Object[] args) {
			this.sy = sy;
			this.args = args;
		}
		
		@Override
		public String toString() {
			return sy.toString() + Arrays.toString(args);
		}
		
		@Override
		public boolean equals(Object other) {
			// Assumes the other object is a Pattern; these maps only ever compare Patterns.
			Pattern po = (Pattern)other;
			// The symbol is compared by reference and the arguments element by element. hashCode
			// below uses the same parts.
			if (sy == po.sy && Arrays.equals(args, po.args)) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public int hashCode() {
			// For example, symbol hash 10 plus argument-array hash 31 gives 41.
			return sy.hashCode() + Arrays.hashCode(args);
		}
		
	}
	
}
