package ai.krr.propositions;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;

import java.util.Set;

/** A constant true or false. */
public final class TruthValue extends Sentence {
	public static final TruthValue FALSE = new TruthValue(BooleanSymbol.FALSE);
	public static final TruthValue TRUE = new TruthValue(BooleanSymbol.TRUE);
	
	private static final int ORDERING_INDEX = 0;
	
	protected final BooleanSymbol theSy;
	
	/**
	 * The private constructor keeps TRUE and FALSE the only instances, which identity comparisons
	 * elsewhere depend on.
	 */
	private TruthValue(BooleanSymbol val) {
		assert val != null;
		theSy = val;
	}
	
	/**
	 * Returning this preserves the two-instance rule.
	 */
	public final TruthValue clone() {return this;}
	
	public void addPropositions(Set<NamedSymbol> props) {assert props != null;}
	
	public BooleanSymbol evaluate(Interpretation ipt) {
		assert ipt != null;
		return theSy;
	}
	
	public int getClassOrderIndex() {return ORDERING_INDEX;}
	
	public int compareTo(Sentence stmt) {
		assert stmt != null;
		if (stmt instanceof TruthValue) return compareTo((TruthValue) stmt);
		// Truth values sort before every other sentence class, which must therefore use a larger
		// order index.
		assert stmt.getClassOrderIndex() > ORDERING_INDEX;
		return -1;
	}
	
	/** Returns the truth value symbol represented by this constant. */
	public final BooleanSymbol getSymbol() {return theSy;}
	
	/** Compares this truth value to another truth value. */
	public int compareTo(TruthValue other) {
		assert other != null;
		return theSy.compareTo(other.theSy);
	}
	
	/** Returns true if and only if this truth value is TRUE.*/
	public final boolean booleanValue() {return theSy.booleanValue();}
	
	protected Sentence toCNF(boolean isNegated) {
		// Under negation a constant flips to the other constant.
		if (isNegated) return theSy.booleanValue() ? FALSE : TRUE;
		return this;
	}

	protected Sentence toDNF(boolean isNegated) {
		if (isNegated) return theSy.booleanValue() ? FALSE : TRUE;
		return this;
	}
	
	public String toString() {return theSy.toString();}

	/**
	 * Fixed distinct values agree with identity equality, since only two instances exist.
	 */
	public final int hashCode() {return (this == TRUE ? 46307 : 46309);}
}
