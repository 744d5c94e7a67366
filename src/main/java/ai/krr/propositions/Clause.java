/*
 * Represents a disjunction of literals held in a fixed array whose order matters. The hash is
 * computed once at construction and cached. Evaluation is three-valued: TRUE, FALSE, or null when
 * unknown. remove and removeAll return this when nothing changes, and otherwise build a new
 * clause. Equality, hashing and compareTo all depend on literal positions, so the same literals in
 * a different order form a different clause.
 */
package ai.krr.propositions;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Clause implements Cloneable, Comparable<Clause> {
  
  /**
   * The array must hold exactly eight primes, because hashCode selects one with i & 7.
   */
  private static final int[] primes = { 7867, 7873, 7877, 7879, 7883, 7901, 7907, 7919 };
  
  static {
    assert primes.length == 8;
  }

  protected final Literal[] literals;
  private final int hValue;
  
  public Clause(Collection<Literal> lits) {
    assert lits != null;
    
    this.literals = lits.toArray(new Literal[lits.size()]);
    assert !containsDuplicates();
    
    this.hValue = hashCode(literals);
  }
  
  public Clause(Literal... lits) {
    assert lits != null;
    
    // Stores the caller's array itself. The cached hash is computed once, so that array must not
    // change afterwards.
    this.literals = lits;
    assert !containsDuplicates();

    this.hValue = hashCode(literals);
  }
  
  @Override
  protected Clause clone() {
    // Copies the array but reuses the cached hash, because the contents are identical.
    return new Clause(literals.clone(), hValue);
  }
  
  private Clause(Literal[] lits, int hv) {
    this.literals = lits;
    this.hValue = hv;
  }
  
  //note: implementation depends on literals to be ordered in Clause!!
  public int compareTo(Clause other) {
    assert other != null;
    
    // Shorter clauses sort first. Clauses of equal length then compare literal by literal.
    int cmpResult = literals.length - other.literals.length;
    if (cmpResult != 0)
      return cmpResult;
    
    for (int cidx = 0; cidx < literals.length; cidx++) {
      cmpResult = literals[cidx].compareTo(other.literals[cidx]);
      if (cmpResult != 0)
        return cmpResult;
    }
    
    return 0;
  }

  public final Literal[] getLiterals() {
    // Returns the internal array rather than a copy.
    return literals;
  }
  
  public int size() {
    return literals.length;
  }
  
  public boolean contains(Literal literal) {
    if (getIndex(literal) >= 0)
      return true;
    else
      return false;
  }
  
  public Set<NamedSymbol> getPropositions() {
    Set<NamedSymbol> result = new HashSet<NamedSymbol>();

    for (Literal lit : literals)
      lit.addPropositions(result);
    
    return result;
  }
  
  /**
   * Returns the symbol of the first pair found, scanning from the end, whose two literals share a
   * symbol. Otherwise it returns null.
   */
  public NamedSymbol isTautology() {
    for (int i = literals.length - 1; i > 0; i--)
      for (int j = i - 1; j >= 0; j--) {
        if (literals[i].theSy.equals(literals[j].theSy)) 
          return literals[i].theSy;
        }
    
    return null;
  }

  public BooleanSymbol evaluate(Interpretation ipt) {
    assert ipt != null;
    
    boolean hasNull = false;
    
    // evaluate literals one at a time.
    // if there was a proposition with unassigned value, hasNull is set.
    // the result is as follows:
    // - if at least one positive outcome of a literal, the clause is true.
    // - the clause result is null iff there's a null outcome and no positive outcome.
    // - the clause result is false iff all literals are evaluate to negative values.
    for (Literal lit : literals) {
      BooleanSymbol tvL = lit.evaluate(ipt);
      
      if (tvL == BooleanSymbol.TRUE)
        return BooleanSymbol.TRUE; // by definition, a single disjunction being true makes the entire clause true.
      if (tvL == null)
        hasNull = true;
    }
    
    // An empty clause has no literal to satisfy it, so it evaluates to FALSE.
    return hasNull ? null : BooleanSymbol.FALSE;
  }

  @Override
  public String toString()  {
    String result = "(";
    for (Literal lit : literals) {
      result = result + " " + lit.toString();
    }
    
    // Each literal is preceded by a space, so the result looks like "( a b)".
    return result + ')';
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Clause)
      return equals((Clause)obj);
    else
      return false;
  }
  
  public boolean equals(Clause other) {
    if (other == this)
      return true;
    
    // The cached hash and the length give a cheap early rejection before the literal-by-literal
    // check.
    if (hValue != other.hValue ||
        literals.length != other.literals.length)
      return false;
    
    for (int i = literals.length - 1; i >= 0; i--)
      if (!literals[i].equals(other.literals[i]))
        return false;
    
    return true;
  }
  

  @Override
  public final int hashCode() {
    return hValue;
  }

  protected Clause remove(Literal lit) {
    int lPos = getIndex(lit);
    if (lPos < 0)
      return this;
    
    // Copies around the removed position. With four literals and lPos 1, result is lit0, lit2,
    // lit3.
    Literal[] result = new Literal[literals.length - 1];
    for (int i = literals.length - 1; i > lPos; i--)
      result[i - 1] = literals[i];
    for (int i = lPos - 1; i >= 0; i--)
      result[i] = literals[i];
    
    return new Clause(result, hashCode(result));
  }
  
  protected Clause removeAll(Set<Literal> lits) {
    int ridx = 0;
    for (Literal cll : literals) {
      if (lits.contains(cll))
        ridx++;
    }
    
    if (ridx == 0)
      return this;
    
    Literal[] result = new Literal[literals.length - ridx];
    ridx = 0;
    for (Literal cll : literals) {
      if (!lits.contains(cll))
          result[ridx++] = cll;
    }
    
    // Uses the public constructor, so the hash is recomputed and the no-duplicates assertion is
    // rechecked.
    return new Clause(result);
  }
  
  private int getIndex(Literal lit) {
    // Scans from the end and returns -1 if no literal is equal.
    for (int i = literals.length - 1; i >= 0; i--)
      if (literals[i].equals(lit))
        return i;
    
    return -1;
  }
  
  private boolean containsDuplicates() {
    for (int i = literals.length - 1; i > 0; i--)
      for (int j = i - 1; j >= 0; j--)
        if (literals[i].equals(literals[j]))
          return true;
    
    return false;
  }

  private static final int hashCode(Literal[] literals) {
    int result = 0;
    // Weights each literal's hash by the prime for its position, cycling every eight positions.
    // For example, hashes 2 and 3 give 7867*2 + 7873*3 = 39353.
    for (int i = literals.length - 1; i >= 0; i--)
      result += primes[i & 7] * literals[i].hashCode();
    
    // Clearing the sign bit keeps the hash non-negative after overflow.
    return result & Integer.MAX_VALUE;
  }
}
