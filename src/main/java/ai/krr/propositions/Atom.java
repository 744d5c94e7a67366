/*
 * Represents a propositional sentence made of a single symbol. An Atom is immutable, so clone
 * returns the same object. Equality compares the symbol reference. Ordering sorts atoms by symbol,
 * and sorts them against other sentence kinds by class index. CNF and DNF conversion both yield
 * one Literal whose first argument is the inverse of the negation flag.
 */
package ai.krr.propositions;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;

import java.util.Set;

public class Atom extends Sentence {
  
  /**
   * This is the class rank used when an atom is compared with a non-atom sentence.
   */
  private static final int ORDERING_INDEX = 1;
  
  protected final NamedSymbol theSy;

  public Atom(NamedSymbol prop) {
    assert prop != null;
    this.theSy = prop;
  }

  @Override
  public Atom clone() {
    // Sharing is fine because the only field is final.
    return this;
  }

  @Override
  public final boolean isAtom() {
    return true; 
  }

  @Override
  public void addPropositions(Set<NamedSymbol> props) {
    assert props != null;
    
    props.add(theSy);
  }
  
  @Override
  public BooleanSymbol evaluate(Interpretation ipt) {
    assert ipt != null;
    
    return ipt.getValue(theSy);
  }

  @Override
  public final int getClassOrderIndex() {
    return ORDERING_INDEX;
  }

  @Override
  public int compareTo(Sentence stmt) {
    assert stmt != null;
    
    if (stmt instanceof Atom)
      return compareTo((Atom)stmt);

    // Any other sentence kind must use a different index, so the difference is never zero. For
    // example, a kind with index 3 gives 1 - 3 = -2, which places the atom first.
    assert ORDERING_INDEX != stmt.getClassOrderIndex();
    return ORDERING_INDEX - stmt.getClassOrderIndex();
  }
  
  public final NamedSymbol getSymbol() {
    return theSy;
  }

  public int compareTo(Atom other) {
    assert other != null;
    
    return theSy.compareTo(other.theSy);
  }

  @Override
  protected Sentence toCNF(boolean isNegated) {
    return new Literal(!isNegated, theSy);
  }

  @Override
  protected Sentence toDNF(boolean isNegated) {
    return new Literal(!isNegated, theSy);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    
    if (obj instanceof Atom)
      return equals((Atom)obj);
    else
      return false;
  }
  
  public boolean equals(Atom other) {
    assert other != null;
    
    // Compares symbols by reference, matching the reference-based checks elsewhere.
    if (theSy == other.theSy)
      return true;
    else
      return false;
  }
  
  @Override
  public final int hashCode() {
    return theSy.hashCode();
  }

  @Override
  public String toString() {
    return theSy.toString();
  }
}
