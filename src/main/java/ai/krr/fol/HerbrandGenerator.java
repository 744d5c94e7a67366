package ai.krr.fol;

import ai.krr.AnonymousSymbol;
import ai.krr.NamedSymbol;
import ai.krr.Symbol;
import ai.krr.propositions.DPSolverIE;

import inf.util.TupleEnumerator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tests inconsistency by grounding the clauses over a growing Herbrand universe and checking each
 * ground set with Davis-Putnam.
 */
public class HerbrandGenerator implements TheoremProver {
	
	/**
	 * Base of the anonymous constant added when the clauses contain none. A Herbrand universe must
	 * never be empty.
	 */
	private static final NamedSymbol skolemC = NamedSymbol.getInternalSymbol("SKC");
	
	protected OutputStream traceStream = null;
	
	/**
	 * Highest universe level to check; the default is effectively unbounded.
	 */
	protected int HUL = Integer.MAX_VALUE;
	
	
	/**
	 * Evaluates whether the specified sentence is logically valid.
	 * @param stmt any sentence.
	 * @return <code>true</code> if the specified sentence is logically valid; <code>false</code> otherwise.
	 * @see ai.krr.fol.TheoremProver#isValid(ai.krr.fol.Sentence)
	 */
	public boolean isValid(Sentence stmt) {
		//Note: logical validity is defined as logical inconsistency of the negated sentence.
		return isInconsistent(new NegatedSentence(stmt));
	}
	
	/**
	 * Evaluates whether two sentences are logically equivalent.
	 * @param stmt1 any sentence.
	 * @param stmt2 any sentence.
	 * @return <code>true</code> if the specified sentences are logically equivalent; <code>false</code> otherwise.
	 * @see ai.krr.fol.TheoremProver#equivalent(ai.krr.fol.Sentence, ai.krr.fol.Sentence)
	 */
	public boolean equivalent(Sentence stmt1, Sentence stmt2) {
		//Note: logical equivalence is defined as logical inconsistency of the xor-ed sentence.
		return isInconsistent(new BinaryConnectedSentence(stmt1, ConnectedSentence.Connective.XOR, stmt2));
	}
	
	/**
	 * Evaluates whether the first order theory axioms logically entails the specified sentence.
	 * @param stmt any sentence.
	 * @param axioms any (possibly empty) set of sentences.
	 * @return <code>true</code> if the specified sentence logically follows from (or is logically entailed by) the set
	 * of axioms; <code>false</code> otherwise.
	 * @see ai.krr.fol.TheoremProver#follows(ai.krr.fol.Sentence, Collection)
	 */
	public boolean follows(Sentence stmt, Collection<Sentence> axioms) {
		// The axioms together with the negated theorem are inconsistent exactly when the theorem
		// follows. With no axioms this reduces to a validity test.
		Set<Clause> clauses = new HashSet<Clause>();
		
		//Generate the axioms a clauses
		for (Sentence ax : axioms) {
			//First generate Skolem form of each axiom, then generate clause form of Skolem form and add these to CS set
			clauses.addAll(ax.skolemize().toClauseForm());
		}
		
		//Generate the negated theorem's Skolem form, generate clause form and add to CS
		Sentence negTh = new NegatedSentence(stmt);
		clauses.addAll(negTh.skolemize().toClauseForm());
		
		return isInconsistent(clauses);
	}
	
	/**
	 * Evaluates whether the specified sentence is logically inconsistent.
	 * @param stmt any sentence.
	 * @return <code>true</code> if the specified sentence is logically inconsistent; <code>false</code> otherwise.
	 * @see ai.krr.fol.TheoremProver#isInconsistent(ai.krr.fol.Sentence)
	 */
	public boolean isInconsistent(Sentence stmt) {
		return isInconsistent(stmt.skolemize().toClauseForm());
	}
	
	/**
	 * Evaluates whether the set of clauses, representing a logical theory, is inconsistent.
	 * @param clauses transformed version of some theory, where variables are implicitly universally quantified.
	 * @return <code>true</code> if the set of clauses is inconsistent; <code>false</code> otherwise.
	 */
	public boolean isInconsistent(Set<Clause> clauses) {
		if (traceStream != null) { printTrace("generating initial Herbrand Universe ..."); }
		//Generate the initial Herbrand Universe
		HerbrandUniverse hu = new HerbrandUniverse(clauses);
		int huIdx = 0;
		if (traceStream != null) { printTrace("H_" + huIdx + ": " + hu); }
		
		//While the HU set expands DO
		int prevSize;
		// Each round grounds every clause over the current universe. Without function symbols the
		// universe never grows, so only one round runs.
		do {
			//Generate ground instance CHU, the set of all ground instances (clauses)
			List<ai.krr.propositions.Clause> propClauses = getGroundInstances(clauses, hu);
			if (traceStream != null) { printTrace("nr of ground clauses: " + propClauses.size()); }
			
			//Verify satisfiability of the ground instance set (Davis-Putnam procedure)
			DPSolverIE dps = new DPSolverIE();
			dps.setTraceStream(traceStream);
			ai.krr.propositions.Interpretation model = dps.getModel(propClauses);
			// An unsatisfiable ground set proves the clauses inconsistent. A satisfiable one only
			// means that no proof exists at this level yet.
			if (model == null) {
				//If CHU is unsatisfiable, then return true, CS is unsatisfiable
				return true;
			} else if (huIdx == HUL) {
				//Halt on HU limit, if specified.
				return false;
			}
			
			//Expand HU_i to HU_i+1
			if (traceStream != null) { printTrace("expanding Herbrand Universe ..."); }
			// If expansion adds no term, the next ground set would be the same. The satisfiable
			// result is then final.
			prevSize = hu.size();
			hu.expand();
			++huIdx;
			if (traceStream != null) { printTrace("H_" + huIdx + ": " + hu.size() + " elements"); }
		} while (hu.size() != prevSize);
		
		//HU_i+1 equals HU_i (the HU did not expand), so CS is satisfiable by a Herbrand interpretation
		return false;
	}
	
	
	/**
	 * Sets the maximum level that the Herbrand Universe should expand to, counting from level 0.
	 * @param limit any positive integer larger than 0; the default is <code>Integer.MAXVALUE</code>.
	 */
	public void setHuLimit(int limit) {
		HUL = limit;
	}
	
	/**
	 * Sets the {@link java.io.OutputStream} to which this automated theorem prover is to print its trace messages.
	 * Setting this attribute thus causes tracing to be activated, which is thus disabled by setting this attribute to <code>null</code>.
	 * @param stream an instance of {@link java.io.OutputStream}, or <code>null</code>.
	 */
	public void setTraceStream(OutputStream stream) {
		traceStream = stream;
	}
	
	/**
	 * Prints the specified trace string to the trace stream attribute, appending a line break character.
	 * @param msg the trace message to be printed.
	 */
	public void printTrace(String msg) {
		try {
			// getBytes() uses the platform default charset.
			traceStream.write((msg + '\n').getBytes());
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	
	
	protected static List<ai.krr.propositions.Clause> getGroundInstances(Set<Clause> clauses, HerbrandUniverse hu) {
		Term[] huDomain = hu.toArray(new Term[hu.size()]);
		List<ai.krr.propositions.Clause> propClauses = new LinkedList<ai.krr.propositions.Clause>();
		
		for (Clause cl : clauses) {
			Set<Variable> varset = cl.getVariables();
			
			if (varset.isEmpty()) {
				propClauses.add(getGroundInstance(cl));
			} else {
				// Every tuple of universe terms, one per variable, gives one ground clause. For
				// example, 3 terms and 2 variables give 9 instances.
				Variable[] vars = varset.toArray(new Variable[varset.size()]);
				TupleEnumerator<Term> tupleIt = new TupleEnumerator<Term>(huDomain, vars.length);
				
				while (tupleIt.hasNext()) {
					// A fresh instantiation per tuple keeps bindings from carrying over. The
					// variables are distinct, so every unify call binds.
					Instantiation huGnd = new Instantiation();
					Term[] values = tupleIt.next();
					
					for (int i = vars.length-1; i >= 0; --i) {
						huGnd.unify(vars[i], values[i]);
					}
					
					propClauses.add(getGroundInstance(cl, huGnd));
				}
			}
		}
		
		return propClauses;
	}

	
	private static ai.krr.propositions.Clause getGroundInstance(Clause clause, Substitution s) {
		// Duplicate literals collapse in the set.
		Set<ai.krr.propositions.Literal> propLits = new HashSet<ai.krr.propositions.Literal>();
		
		for (Literal lit : clause.literals) {
			Literal groundLit = lit.clone(s);
			assert groundLit.isGround();
			// Each ground atom becomes a propositional symbol named by its predicate and printed
			// arguments, e.g. "P[a, f(a)]". Equal atoms thus get equal names.
			String pName = groundLit.getPredicate().toString() + Arrays.toString(groundLit.getArguments());
			propLits.add(new ai.krr.propositions.Literal(groundLit.isPositive(), NamedSymbol.getInternalSymbol(pName)));
		}
		
		return new ai.krr.propositions.Clause(propLits);
	}
	
	private static ai.krr.propositions.Clause getGroundInstance(Clause clause) {
		Set<ai.krr.propositions.Literal> propLits = new HashSet<ai.krr.propositions.Literal>();
		
		for (Literal lit : clause.literals) {
			assert lit.isGround();
			String pName = lit.getPredicate().toString() + Arrays.toString(lit.getArguments());
			propLits.add(new ai.krr.propositions.Literal(lit.isPositive(), NamedSymbol.getInternalSymbol(pName)));
		}
		
		return new ai.krr.propositions.Clause(propLits);
	}
	
	
	
	
	/**
	 * Current set of ground terms, together with the function symbols and arities used to grow it.
	 */
	static class HerbrandUniverse extends HashSet<Term> {
		
		/** Serialization version ID --- added to suppress compiler warning. */
		private static final long serialVersionUID = 1L;
		
		Map<Symbol,Integer> functions = new HashMap<Symbol,Integer>();
		
		
		public HerbrandUniverse(Set<Clause> clauses) {
			Set<Symbol> constants = new HashSet<Symbol>();
			
			for (Clause cl : clauses) {
				constants.addAll(cl.getConstants());
				functions.putAll(cl.getFunctions());
			}
			
			// Ensures there is at least one term to build on.
			if (constants.isEmpty()) {
				constants.add(new AnonymousSymbol(skolemC));
			}
			
			for (Symbol sy : constants) {
				super.add(new Constant(sy));
			}
		}
		
		public void expand() {
			// Takes a snapshot, so terms added in this round are not used as arguments until the
			// next round. Each call raises the maximum depth by at most one.
			Term[] domainArray = this.toArray(new Term[this.size()]);
			
			for (Map.Entry<Symbol,Integer> entry : functions.entrySet()) {
				TupleEnumerator<Term> argIt = new TupleEnumerator<Term>(domainArray, entry.getValue());
				while (argIt.hasNext()) {
					Term[] pattern = argIt.next();
					// Each new term gets its own array, because the varargs constructor keeps
					// whatever array it is given.
					pattern = Arrays.copyOf(pattern, pattern.length);
					super.add(new FunctionTerm(entry.getKey(), pattern));
				}
			}
		}
		
	}
	
	
}
