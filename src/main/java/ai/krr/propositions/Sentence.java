package ai.krr.propositions;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;

import inf.compilers.ExpressivenessException;
import inf.compilers.SyntaxAdaptable;
import inf.compilers.SyntaxAdaptor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/** The base class for the ontology of propositional sentences. The class implements some KB functionality that is common to all types of sentences. 
 */
public abstract class Sentence implements Cloneable, Comparable<Sentence>, SyntaxAdaptable {
	/** Returns a copy of this sentence. */
	public abstract Sentence clone();
	public abstract int compareTo(Sentence stmt);
	public abstract int getClassOrderIndex();
	public abstract void addPropositions(Set<NamedSymbol> props);
	public abstract BooleanSymbol evaluate(Interpretation ipt);
	
	/** Returns true if this sentence is an atom but not a literal. */
	public boolean isAtom() {
		// Atom must override this; the base version answers false for everything else.
		assert !(this instanceof Atom);
		return false;
	}
	
	/** Returns true if this sentence is a literal. */
	public boolean isLiteral() {
		// Literal must override this; the base version answers false for everything else.
		assert !(this instanceof Literal);
		return false;
	}
	
	/** Returns the maximal nesting depth of this sentence. The maximal nesting depth of an atom is 0. */
	public int getDepth() {
		// Only leaves have depth 0, so compound sentences must override this.
		assert this instanceof TruthValue || isAtom() || isLiteral();
		return 0;
	}
	
	/** Returns whether this sentence is nested deeper than depth. */
	public boolean exceedsDepth(int depth) {
		// A leaf has depth 0, so only a negative bound is exceeded.
		if (depth < 0) return true; 
		return false;
	}
	
	/** Returns all propositional symbols that occurr in in this object. */
	public Set<NamedSymbol> getPropositions() {
		Set<NamedSymbol> result = new HashSet<NamedSymbol>();
		addPropositions(result);
		return result;
	}
	
	/** Converts this sentence to Conjunctive Normal Form CNF. */
	public Sentence toCNF() {return toCNF(false);}
	
	/** Converts this sentence to Disjunctive Normal Form DNF. DNF conversion is much more computationally intensive.
	 * Don't use it for substantially large or deep sentences if you don't know what you're doing!!!
	 */
	public Sentence toDNF() {return toDNF(false);}
	
	/** Converts this sentence to clause form. */
	public List<Clause> toClauseForm() {
		// toCNF must yield a constant, a literal, a disjunction of literals, or a conjunction of
		// literals and such disjunctions; the casts below fail on anything else.
		List<Clause> result = new LinkedList<Clause>();
		Sentence cnf = toCNF();
		// TRUE adds no clause, and FALSE adds one empty clause, which is unsatisfiable. Identity
		// comparison works because TruthValue has only two instances.
		if (cnf instanceof TruthValue) {if (cnf == TruthValue.FALSE) result.add(new Clause()); return result;}
		if (cnf instanceof Literal) {result.add(new Clause((Literal) cnf)); return result;}
		ConnectedSentence ccnf = (ConnectedSentence) cnf;
		if (ccnf.isDisjunction()) {
			Literal[] lits = new Literal[ccnf.sentences.length];
			for (int i = lits.length-1; i>=0; i--) lits[i] = (Literal) ccnf.sentences[i];
			result.add(new Clause(lits)); return result;
		} assert ccnf.isConjunction();
		for (Sentence sent : ccnf.sentences) {
			if (!(sent instanceof Literal)) {
				assert ((ConnectedSentence) sent).isDisjunction();
				Sentence[] disj = ((ConnectedSentence) sent).sentences;
				Literal[] lits = new Literal[disj.length];
				for (int i = disj.length-1; i >= 0; i--) lits[i] = (Literal) disj[i];
				result.add(new Clause(lits));
			} else result.add(new Clause((Literal) sent));
		} return result;
	}
	
	/** Writes this sentence using the translator of a syntax adaptor. */
	public void write(Writer w, SyntaxAdaptor sa) throws ExpressivenessException, IOException {sa.write(this, w);}
	
	/** Prettyprints this sentence using the translator of a syntax adaptor. */
	public void prettyPrint(int indent, Writer w, SyntaxAdaptor sa) throws ExpressivenessException, IOException {
		sa.prettyPrint(indent, this, w);
	}
	
	/**
	 * Returns a list with all the sub-sentences of this sentence. The 'parent sentence' or root of the returned list
	 * is guaranteed to be the first or last element, depending on the load order specified
	 */
	public List<Sentence> allSubSentences(boolean rootFirst) {
		List<Sentence> result = new LinkedList<Sentence>();
		addSubSentences(result, rootFirst);
		return result;
	}
	
	// ******************************** Protected / Internal Instance Methods ********************************

	protected abstract Sentence toCNF(boolean isNegated);
	protected abstract Sentence toDNF(boolean isNegated);
	
	/** Loads all nested sentences into the given list. */
	protected void addSubSentences(List<Sentence> sents, boolean rootFirst) {
		// Leaves are added once whatever the order.
		if (this instanceof TruthValue || isAtom() || isLiteral()) {sents.add(this); return;}
		if (rootFirst) sents.add(this);
		// NegatedSentence and ConnectedSentence are the only composites handled here.
		if (!(this instanceof NegatedSentence)) {
			assert this instanceof ConnectedSentence;
			for (Sentence subS : ((ConnectedSentence) this).sentences) subS.addSubSentences(sents, rootFirst);
		} else ((NegatedSentence) this).contained.addSubSentences(sents, rootFirst);
		if (!rootFirst) sents.add(this);
	}

	// ******************************** Sentence Parser Method ********************************
	
	public static Sentence read(Reader r, SyntaxAdaptor<Sentence> sa) throws ExpressivenessException, ParseException, IOException {return sa.read(r);}
}
