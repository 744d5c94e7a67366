/*
 * Represents an AND or OR of two or more first-order sentences and supports three-valued
 * evaluation, order-sensitive comparison, equality and hashing, and conversion to CNF and DNF.
 * toCNF and toDNF pass a negation flag downward; wherever it is set, deMorgan swaps AND and OR. A
 * node whose children all have class order index at most 2 is handled by toLiterals. Otherwise
 * liftNFSentences converts each child and merges the results into one list, using addLiteralToNF
 * and addAOSentenceToNF to drop duplicates and subsumed clauses. When the merged connective is the
 * opposite of the one wanted, cnfDnfConvert distributes it over lists of literal lists and
 * toSentence rebuilds the sentence.
 */
package ai.krr.fol;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;
import ai.krr.Symbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectedSentence extends Sentence {
	/**
	 * Multipliers for hashCode, picked by child position with i&7; the static assertion keeps the
	 * length at 8 so that index stays in range.
	 */
	private static int[] primes={61,67,71,73,79,83,89,97};
	/**
	 * Rank of this class when compareTo orders sentences of different classes.
	 */
	private static final int ORDERING_INDEX=4;

	static{
		assert(primes.length==8);
	}
	
	public static enum Connective{
		AND,
		OR,
		IMPLIES,
		IFF,
		XOR;
		/**
		 * Only AND and OR can be swapped; negating a sentence built with any other connective
		 * through skolemize, toLiterals or toSentence throws here.
		 */
		private static Connective deMorgan(Connective c){
			switch(c){
			case AND:
				return Connective.OR;
			case OR:
				return Connective.AND;
			default:
				throw new IllegalArgumentException();
			}
		}
	};
	
	
	protected final Connective connective;
	protected final Sentence[] sentences;
	
 
	/**
	 * The public constructors assert AND or OR and at least two children; this one copies the list
	 * into a fresh array.
	 */
	public ConnectedSentence(Connective connective, List<Sentence> sents){
		assert(connective==Connective.AND||connective==Connective.OR);
		this.connective=connective;
		assert(sents.size()>=2);
		this.sentences=sents.toArray(new Sentence[sents.size()]);
		
	}
	/**
	 * Keeps the given array itself rather than a copy, so clone passes in its own copied array.
	 */
	public ConnectedSentence(Connective connective, Sentence ... sentences){
		assert(connective==Connective.AND||connective==Connective.OR);
		this.connective=connective;
		assert(sentences.length>=2);
		this.sentences=sentences;
	}
	/**
	 * Skips the assertions, so subclasses may use any connective with exactly two children.
	 */
	protected ConnectedSentence(Sentence s1, Connective connective, Sentence s2){
		this.connective=connective;
		this.sentences=new Sentence[]{s1,s2};
	}
	@Override
	public ConnectedSentence clone(){
		// Copies only the array; the child sentences are shared with the original.
		return new ConnectedSentence(connective, Arrays.copyOf(sentences, sentences.length));
	}
	@Override
	public ConnectedSentence clone(Substitution s){
		assert(s!=null);
		Sentence[] cSubs=new Sentence[sentences.length];
		for(int i=sentences.length-1; i>=0; i--)
			cSubs[i]=sentences[i].clone(s);
		return new ConnectedSentence(connective, cSubs);
	}
	@Override
	public int getDepth(){
		assert(connective==Connective.AND||connective==Connective.OR);
		// Result is the deepest child's depth plus one, e.g. children of depth 0 and 2 give 3; the
		// starting -1 is always replaced because there are at least two children.
		int maxDepth=-1;
		for (Sentence s : sentences) {
			int d=s.getDepth();
			if (d>maxDepth) maxDepth=d;
		}
		return maxDepth+1;
	}
	@Override
	public boolean exceedsDepth(int depth){
		assert(connective==Connective.AND||connective==Connective.OR);
		// A negative budget means the limit is already passed; each child gets one less, so a
		// budget of 0 fails as soon as any child is checked with -1.
		if (depth<0) return true;
		for (Sentence s : sentences) {
			if(s.exceedsDepth(depth-1)) return true;		
		}
		return false;
	}

	@Override
	public final int getClassOrderIndex(){
		return ORDERING_INDEX;
	}
	@Override
	public int compareTo(Sentence stmt){
		assert(stmt!=null);
		if (stmt instanceof ConnectedSentence)
			return compareTo((ConnectedSentence) stmt);
		assert(ORDERING_INDEX!=stmt.getClassOrderIndex());
		// Different classes compare by the difference of their class order indexes; the assertion
		// checks that no other class shares index 4.
		return ORDERING_INDEX-stmt.getClassOrderIndex();
	}
	
	@Override
	public BooleanSymbol evaluate(Interpretation ipt, Substitution s){
		assert(ipt!=null && s!=null);
		// Null stands for an unknown value. A decisive child wins even after unknowns, so (AND
		// unknown FALSE) is FALSE, while (AND unknown TRUE) is unknown; OR mirrors this with TRUE.
		boolean hasNull=false;
		switch(connective){
		case AND:
			for(Sentence subS : sentences){
				BooleanSymbol tvS=subS.evaluate(ipt, s);
				if (tvS==BooleanSymbol.FALSE) return BooleanSymbol.FALSE;
				if(tvS==null) hasNull=true;
			}
			return hasNull?null:BooleanSymbol.TRUE;
		case OR:
			for(Sentence subS : sentences){
				BooleanSymbol tvS=subS.evaluate(ipt, s);
				if (tvS==BooleanSymbol.TRUE) return BooleanSymbol.TRUE;
				if(tvS==null) hasNull=true;
			}
			return hasNull?null:BooleanSymbol.FALSE;
		default:
			// Reached only for connectives other than AND and OR.
			throw new UnknownError();
				
		}
	}
	
	public final Connective getConnective() {
		return this.connective;
	}
	/**
	 * Returns the internal array, so writes through it change this sentence.
	 */
	public final Sentence[] getSubSentences(){
		return sentences;
	}
	
	public boolean isConjunction(){
		if (connective==ConnectedSentence.Connective.AND) return true;
		else return false;
	}
	public boolean isDisjunction(){
		if (connective==ConnectedSentence.Connective.OR) return true;
		else return false;
	}
	
	/**
	 * Orders by connective, then child by child, then by length, so (AND p q) comes before (AND p
	 * q r) when the shared children are equal.
	 */
	public int compareTo(ConnectedSentence other){
		assert(other!=null);
		if (this==other) return 0;
		int cmpResult=connective.compareTo(other.connective);
		if (cmpResult!=0) return cmpResult;
		int clength=Math.min(this.sentences.length, other.sentences.length);
		for(int cidx=0; cidx<clength; cidx++){
			cmpResult=this.sentences[cidx].compareTo(other.sentences[cidx]);
			if (cmpResult!=0) return cmpResult;
		}
		return this.sentences.length-other.sentences.length;
	}

	// ************above are dealing with general sentence*****************
	
	@Override
	protected void addConstants(Set<Symbol> sys){
		// Each add method hands the same collection to every child, so results from all children
		// accumulate in it.
		for(Sentence s : sentences){
			s.addConstants(sys);
		}
	}
	@Override
	protected void addFunctions(Map<Symbol, Integer> sys){
		for(Sentence s : sentences){
			s.addFunctions(sys);
		}
	}
	@Override
	protected void addPredicates(Map<NamedSymbol, Integer> sys){
		for(Sentence s : sentences){
			s.addPredicates(sys);
		}
	}
	@Override
	protected void addFreeVariables(Set<Variable> free, Set<Variable> bound){
		for(Sentence s : sentences){
			s.addFreeVariables(free, bound);
		}
	}
	@Override
	protected void addBoundVariables(Set<Variable> bound){
		for(Sentence s : sentences){
			s.addBoundVariables(bound);
		}
	}
	@Override
	protected Sentence skolemize(boolean isNegated, Term[] uqVars, Substitution s){
		assert(uqVars!=null && s!=null);
		Sentence[] cSubs=new Sentence[sentences.length];
		for(int i=sentences.length-1; i>=0; i--)
			cSubs[i]=sentences[i].skolemize(isNegated, uqVars, s);
		// Every child is skolemized under the same flag; when negated, the connective is swapped
		// so the negation moves inside.
		Connective rCon = isNegated?Connective.deMorgan(connective) : connective;
		return new ConnectedSentence(rCon, cSubs);
	}
	@Override
	protected Sentence toCNF(boolean isNegated){
		// An AND, or a negated OR, is already a conjunction, so the children's CNFs are merged
		// directly. Otherwise the children's DNFs are merged into a disjunction, and unless that
		// is already a truth value, a literal or a single flat clause, it is distributed into CNF.
		if (isFlat())
			return toLiterals(this, isNegated);
		
		if (connective==Connective.AND && !isNegated || connective==Connective.OR && isNegated)
			return liftNFSentences(Connective.AND, sentences, isNegated);
		
		Sentence dnf=liftNFSentences(Connective.OR, sentences, isNegated);
		if (dnf instanceof TruthValue || dnf instanceof Literal || ((ConnectedSentence) dnf).isFlat())
			return dnf;
		else{
			return cnfDnfConvert((ConnectedSentence)dnf);
		}
	}
	
	@Override
	protected Sentence toDNF(boolean isNegated){
		// Mirror of toCNF with the roles of AND and OR exchanged.
		if (isFlat())
			return toLiterals(this, isNegated);
		
		if (connective==Connective.OR && !isNegated || connective==Connective.AND && isNegated)
			return liftNFSentences(Connective.OR, sentences, isNegated);
		
		Sentence cnf=liftNFSentences(Connective.AND, sentences, isNegated);
		if (cnf instanceof TruthValue || cnf instanceof Literal || ((ConnectedSentence) cnf).isFlat()){
			return cnf;
		}else{
			return cnfDnfConvert((ConnectedSentence) cnf);
		}
	}
	
	private boolean isFlat(){
		for (Sentence s:sentences)
			if (s.getClassOrderIndex()>2) return false;
		return true;
	}
	
	@Override
	public String toString(){
		// Prefix form, e.g. (AND p q).
		String result="(";
		result+=connective.toString();
		for(Sentence s : sentences) result+=" "+s.toString();
		result+=')';
		return result;
	}
	
	@Override
	public boolean equals(Object obj){
		if(obj instanceof ConnectedSentence) return equals((ConnectedSentence)obj);
		else return false;
	}
	
	public boolean equals(ConnectedSentence other){
		if(other==this) return true;
		// Children are compared position by position, so (AND p q) and (AND q p) are unequal,
		// matching compareTo and hashCode.
		if(this.connective!=other.connective || this.sentences.length!=other.sentences.length) return false;
		for(int cidx=this.sentences.length-1; cidx>=0; cidx--)
			if(!this.sentences[cidx].equals(other.sentences[cidx]))return false;
		return true;
	}
	
	@Override
	public int hashCode(){
		// Connective ordinal plus each child hash times the prime for its position, e.g. AND with
		// child hashes 1 and 2 gives 0+1*61+2*67=195; the mask keeps the result non-negative.
		int result=connective.ordinal();
		int hv;
		for(int i=sentences.length-1; i>=0;i--){
			hv=sentences[i].hashCode();
			result+=hv*primes[i&7];
		}
		return result&0x7FFFFFFF;
	}
	
	//static helpers
	private static Sentence toLiterals(ConnectedSentence stmt, boolean isNegated){
		assert(stmt.isFlat());
		// Each child becomes a literal or truth value under the negation flag. A neutral truth
		// value (TRUE in AND, FALSE in OR) is skipped and a dominating one is returned at once. A
		// complementary pair collapses the whole node, and a duplicate is dropped by taking back
		// its slot.
		Connective rCon=isNegated?Connective.deMorgan(stmt.connective):stmt.connective;
		Literal[] rLits=new Literal[stmt.sentences.length];
		int lidx=0;
		for(Sentence s:stmt.sentences){
			Sentence snf=s.toCNF(isNegated);
			if (!(snf instanceof TruthValue)){
				Literal lit=(Literal)snf;
				rLits[lidx++]=lit;
				// The new literal sits at lidx-1, so the scan starts one below it; decrementing
				// lidx lets the next literal overwrite the duplicate.
				for(int i=lidx-2; i>=0; i--){
					Literal iLit=rLits[i];
					if(lit.complements(iLit))
						return rCon==Connective.AND ? TruthValue.FALSE : TruthValue.TRUE;
					if(lit.equals(iLit)){
						lidx--;
						break;
					}
				}
			}
			else{
				boolean isTrue=((TruthValue)snf).booleanValue();
				if ((isTrue && rCon==Connective.AND) || (!isTrue && rCon==Connective.OR))
					continue;					
				else return snf;
			}
		}
		// With no literals left the result is the identity value, TRUE for AND and FALSE for OR;
		// with one left, that literal itself is returned.
		if (lidx==0)
			return rCon==Connective.AND ? TruthValue.TRUE : TruthValue.FALSE;
		else if (lidx==1){
			return rLits[0];
		}else{
			if(lidx!=rLits.length) rLits=Arrays.copyOf(rLits, lidx);
			return new ConnectedSentence(rCon, rLits);
		}
	}
	
	
	/**
	 * Converts each child to CNF for a conjunction or DNF for a disjunction and merges the pieces
	 * into one flat list. A truth value that decides the connective ends the work at once; a
	 * contradiction found while merging gives FALSE for AND and TRUE for OR.
	 */
	private static Sentence liftNFSentences(Connective rCon, Sentence[] sents, boolean negated){
		List<Sentence> result=new LinkedList<Sentence>();
		boolean isConjunction=(rCon==Connective.AND);
		
		for(Sentence s: sents){
			Sentence snf= isConjunction ? s.toCNF(negated) : s.toDNF(negated);
			
			if (snf instanceof TruthValue){
				boolean isTrue=((TruthValue)snf).booleanValue();
				if ((!isTrue && isConjunction) || (isTrue && !isConjunction))
					return snf;
				else continue;
			}else if (snf instanceof Literal){
				if(!addLiteralToNF(result, (Literal)snf))
					return (isConjunction) ? TruthValue.FALSE : TruthValue.TRUE;
			}else{
				if(!addAOSentenceToNF(rCon, result, (ConnectedSentence)snf))
					return (isConjunction) ? TruthValue.FALSE : TruthValue.TRUE;
			}
		}
		//finished
		if (result.isEmpty())
			return isConjunction ? TruthValue.TRUE : TruthValue.FALSE;
		else if (result.size()==1)
			return result.get(0);
		else
			return new ConnectedSentence(rCon, result);
		
	}
	
	
	/**
	 * Returns false when the complement of lit is already a top-level member. A duplicate leaves
	 * the list unchanged. Otherwise lit absorbs every clause containing it, e.g. adding p to [(OR
	 * p q), r] leaves [r, p].
	 */
	private static boolean addLiteralToNF(List<Sentence> sents, Literal lit){
		if (sents.isEmpty())
			return sents.add(lit);
		
		for (Sentence s : sents){
			if (s.equals(lit))
				return true;
			else if (s instanceof Literal){
				if(lit.complements((Literal)s))
					return false; //FALSE or TRUE
			}
		}
		//lit is new and has no complement, check whether any literal subsumed
		for (Iterator<Sentence> si=sents.iterator(); si.hasNext();){
			Sentence s=si.next();
			if (!(s instanceof ConnectedSentence)) continue;
			for(Sentence subs : ((ConnectedSentence)s).sentences){
				if (lit.equals(subs)){
					si.remove();
					break;
				}
			}
		}
		return sents.add(lit);
	}
	private static boolean addAOSentenceToNF(Connective con, List<Sentence> sents, ConnectedSentence aoS){
		// A child with the opposite connective is one clause: it is skipped if something already
		// present subsumes it, and otherwise it removes the clauses it subsumes. A child with the
		// same connective has its own children spliced in one by one.
		if(aoS.connective!=con){ 
		// aoS is already flat.
			assert(aoS.isFlat());
			if (!subsumesLS(sents, aoS)){
				removeSubsumedSS(aoS, sents);
				sents.add(aoS);
			}
			return true;
		}
		
		assert(aoS.connective==con);
		for(Sentence s : aoS.sentences){
			if (s instanceof Literal){
				if(!addLiteralToNF(sents, (Literal)s)) return false; //something conflicting, quick return
			}
			else{ // s must be a connected sentence
				assert(s instanceof ConnectedSentence);
				// Reuses aoS for the inner clause; the outer sentence is not needed after the loop
				// has started.
				aoS=(ConnectedSentence)s;
				assert(aoS.isFlat());
				assert(aoS.connective!=con);
				if(!subsumesLS(sents, aoS)){
					removeSubsumedSS(aoS, sents);
					sents.add(aoS);
				}
			}
		}
		return true;
	}
	
	/**
	 * Distributes inNF's connective over its clauses, e.g. (OR (AND a b) c) starts as [[a],[b]],
	 * becomes [[a,c],[b,c]] after multiplying by c, and is rebuilt as (AND (OR a c) (OR b c)).
	 */
	private static Sentence cnfDnfConvert(ConnectedSentence inNF){
		List<List<Literal>> result=new LinkedList<List<Literal>>();
		int s1idx=0;
		Sentence s1Next=inNF.sentences[s1idx++];
		if (!(s1Next instanceof Literal)){
			for(Sentence s : ((ConnectedSentence)s1Next).sentences){
				List<Literal> lits=new LinkedList<Literal>();
				lits.add((Literal)s);
				result.add(lits);
			}
		}else{
			List<Literal> lits=new LinkedList<Literal>();
			lits.add((Literal) s1Next);
			result.add(lits);
		}
		while(s1idx<inNF.sentences.length){
			// multiply
			s1Next=inNF.sentences[s1idx++];
			if (s1Next instanceof Literal){
				ConnectedSentence.multiplyL(result, (Literal) s1Next);
			}else{
				result=ConnectedSentence.multiplyS(result,(ConnectedSentence)s1Next);
			}
			// An empty list means every product held a complementary pair, so the whole sentence
			// is FALSE for an AND input and TRUE for an OR input.
			if (result.isEmpty())  return ((inNF.isConjunction()) ? TruthValue.FALSE:TruthValue.TRUE);
		}
		return ConnectedSentence.toSentence(inNF.connective, result);
	}
	
	/**
	 * Works in place: each list gets a copy of lit, unless it already holds lit, and a list that
	 * holds its complement is removed.
	 */
	private static void multiplyL(List<List<Literal>> nf, Literal lit){
		for(Iterator<List<Literal>> litsi=nf.iterator(); litsi.hasNext();){
			List<Literal> lits=litsi.next();
			if (litsContainComplement(lits, lit))
				litsi.remove();
			else if(!lits.contains(lit))
				lits.add(lit.clone());
		}
	}
	
	/**
	 * Builds a new list holding every existing list extended by each literal of lits, at most
	 * |nf|×|lits| entries. Products containing a complementary pair are skipped, and subsumed
	 * products are kept out or removed.
	 */
	static List<List<Literal>> multiplyS(List<List<Literal>> nf, ConnectedSentence lits){
		List<List<Literal>> result=new LinkedList<List<Literal>>();
		for(Sentence litS:lits.sentences){
			Literal lit=(Literal)litS;
			for(List<Literal> clause : nf){
				if (litsContainComplement(clause, lit))
					continue;
				ArrayList<Literal> ccopy=new ArrayList<Literal>(clause.size()+1);
				ccopy.addAll(clause);
				if(!ccopy.contains(lit)){
					ccopy.add(lit);
					
				}
				if (!subsumesLL(result, ccopy)){
					ConnectedSentence.removeSubsumedLL(ccopy, result);
					result.add(ccopy);
				}
			}
		}
		
		return result;
	}
	/**
	 * Each literal list becomes a single literal or an inner-connective clause, and two or more of
	 * them are joined with the opposite connective.
	 */
	private static Sentence toSentence(Connective inner, List<List<Literal>> litsList){
		assert(!litsList.isEmpty());
		if(litsList.size()==1){
			List<Literal> lits=litsList.get(0);
			assert(!lits.isEmpty());
			if (lits.size()==1)
				return lits.get(0);
			return new ConnectedSentence(inner, lits.toArray(new Sentence[lits.size()]));
		}
		Sentence[] subs=new Sentence[litsList.size()];
		int subsIdx=0;
		for(List<Literal> lits : litsList){
			assert(!lits.isEmpty());
			if (lits.size()==1)
				subs[subsIdx++]=lits.get(0);
			else
				subs[subsIdx++]=new ConnectedSentence(inner, lits.toArray(new Sentence[lits.size()]));
		}
		return new ConnectedSentence(Connective.deMorgan(inner), subs);
	}
	private static boolean litsContainComplement(List<Literal> lits, Literal lit){
		for(Literal l : lits)
			if(lit.complements(l))
				return true;
		return false;
	}
	
	/**
	 * Removes each clause whose literals include all of aoS's literals, since aoS makes it
	 * redundant; plain literals are left alone.
	 */
	private static void removeSubsumedSS(ConnectedSentence aoS, List<Sentence> sents){
		assert(aoS.isFlat());
		if (sents.isEmpty())
			return;
		for(Iterator<Sentence> si=sents.iterator(); si.hasNext();){
			Sentence s=si.next();
			assert(s instanceof Literal || s instanceof ConnectedSentence);
			if(s instanceof Literal) continue;
			if (subsumesS(aoS, (ConnectedSentence)s))
					si.remove();
				
		}
		return;
	}
	
	private static void removeSubsumedLL(List<Literal> aoS, List<List<Literal>> sents){
		if (sents.isEmpty()) return;
		for(Iterator<List<Literal>> si=sents.iterator(); si.hasNext();){
			List<Literal> s=si.next();
			if (subsumesL(aoS, s))
				si.remove();
		}
	}
	
	/**
	 * True when an existing literal occurs in see, or when every literal of an existing clause
	 * occurs in see.
	 */
	private static boolean subsumesLS(List<Sentence> sents, ConnectedSentence see){
		if (sents.isEmpty())
			return false;
		for(Sentence s:sents){
			if (s instanceof Literal){
				if (contains(see, s))
					return true;
			}else{
				assert(s instanceof ConnectedSentence);
				assert(((ConnectedSentence)s).isFlat());
				if(subsumesS((ConnectedSentence)s, see)) 
					return true;
			}
		}
		return false;
	}
	
	private static boolean subsumesLL(List<List<Literal>> sents, List<Literal> see){
		if (sents.isEmpty())
			return false;
		for(List<Literal> s:sents){
			assert(!s.isEmpty());
			if(subsumesL(s, see)) 
				return true;
		}
		return false;
	}
	
	private static boolean subsumesS(ConnectedSentence ser, ConnectedSentence see){
		assert(ser.isFlat() && see.isFlat());
		assert(ser.connective==see.connective);
		// A longer clause cannot be contained in a shorter one, so length alone rejects it early.
		if (ser.sentences.length > see.sentences.length)
			return false;
		for (Sentence lit : ser.sentences){
			assert(lit instanceof Literal);
			if(!contains(see, lit))
				return false;
		}
		return true;
	}
	
	private static boolean subsumesL(List<Literal> ser, List<Literal> see){
		// Same containment test on plain lists, using List.contains and so equals.
		if (ser.size()>see.size()) return false;
		for (Literal lit: ser)
			if (!see.contains(lit)) return false;
		return true;
	}

	private static boolean contains(ConnectedSentence cs, Sentence lit){
		assert(lit instanceof Literal);
		// Matches lit against the direct children only, by equals.
		for(Sentence subs : cs.sentences)
			if(lit.equals(subs))
				return true;
		return false;		
	}
}
