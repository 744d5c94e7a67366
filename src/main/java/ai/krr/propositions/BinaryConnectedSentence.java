/*
 * Represents a sentence joining two sides with IMPLIES, IFF or XOR. Evaluation is three-valued,
 * with null meaning unknown. Each side is evaluated recursively. CNF and DNF conversion first
 * rewrites the connective in terms of AND, OR and negation. It then passes a negation flag to the
 * rebuilt ConnectedSentence instead of wrapping it in a NegatedSentence. Ordering, equality and
 * hashing consider the connective first and then the left and right sides in that order.
 */
package ai.krr.propositions;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;

import java.util.Set;

public class BinaryConnectedSentence extends ConnectedSentence {

  public BinaryConnectedSentence(Sentence lhs, Connective connective, Sentence rhs) {
    super(lhs, connective, rhs);
    
    // AND and OR are handled by the n-ary ConnectedSentence, so this class holds exactly the three
    // remaining connectives.
    assert connective != Connective.AND && connective != Connective.OR;
    assert lhs != null && rhs != null;
  }

  @Override
  public BinaryConnectedSentence clone() {
    // Copies deeply by cloning both sides.
    return new BinaryConnectedSentence(sentences[0].clone(), connective, sentences[1].clone());
  }
  
  @Override
  public int getDepth() {
    assert connective == Connective.IMPLIES ||
           connective == Connective.IFF ||
           connective == Connective.XOR;
    
    int subDepth = Math.max(sentences[0].getDepth(), sentences[1].getDepth());
    
    // IMPLIES costs one level and IFF and XOR cost two. For example, sides of depth 1 and 3 give 4
    // under IMPLIES and 5 under IFF.
    return subDepth + (connective == Connective.IMPLIES ? 1 : 2);
  }

  @Override
  public boolean exceedsDepth(int depth) {
    assert connective == Connective.IMPLIES ||
           connective == Connective.IFF ||
           connective == Connective.XOR;
    
    // A budget of zero or less is already exceeded, even before the children are examined.
    if (depth <= 0)
      return true;

    int localD = (connective == Connective.IMPLIES ? 1 : 2);
    
    // Subtracts the same local cost that getDepth adds, so a caller can stop early without
    // computing the full depth.
    if (sentences[0].exceedsDepth(depth - localD) || sentences[1].exceedsDepth(depth - localD))
      return true;
    else
      return false;
  }

  @Override
  public void addPropositions(Set<NamedSymbol> props) {
    assert props != null;
    
    sentences[0].addPropositions(props);
    sentences[1].addPropositions(props);
  }

  @Override
  public BooleanSymbol evaluate(Interpretation ipt) {
    assert ipt != null;

    switch (connective) {
    case IMPLIES:
      {
        BooleanSymbol lhs = sentences[0].evaluate(ipt);
        // p -> q is the same as (-p \/ q).
        // Hence, if p is false, we can return true immediately,
        // and if q is true, we return true as well.
        // If either side is unknown otherwise, the result is unknown.
        if (lhs == BooleanSymbol.FALSE)
          return BooleanSymbol.TRUE;
        
        BooleanSymbol rhs = sentences[1].evaluate(ipt);
        if (rhs == BooleanSymbol.TRUE)
          return BooleanSymbol.TRUE;
        
        // Reaching this point with both sides known means lhs was TRUE and rhs was FALSE.
        if (lhs != null && rhs != null)
          return BooleanSymbol.FALSE;

        return null;
      }
    case IFF:
      {
        BooleanSymbol lhs = sentences[0].evaluate(ipt);
        BooleanSymbol rhs = sentences[1].evaluate(ipt);
        // Any unknown side makes the equivalence unknown. No shortcut exists here because both
        // values always matter.
        if (lhs != null && rhs != null)
          return lhs == rhs ? BooleanSymbol.TRUE : BooleanSymbol.FALSE;
        
        return null;
      }

    case XOR:
      {
        BooleanSymbol lhs = sentences[0].evaluate(ipt);
        BooleanSymbol rhs = sentences[1].evaluate(ipt);
        if (lhs != null && rhs != null)
          return lhs != rhs ? BooleanSymbol.TRUE : BooleanSymbol.FALSE;
        
        return null;
      }
    }

    // This is reached only if the connective is none of the three handled cases.
    throw new UnknownError();
  }

  public final Sentence getLeftHandSide() {
    return sentences[0];
  }
  
  public final Sentence getRightHandSide() {
    return sentences[1];
  }
  
  @Override
  public int compareTo(ConnectedSentence other) {
    assert other != null;
    
    // Sentences with different connectives are ordered by the connective enum alone.
    int cmpResult = connective.compareTo(other.connective);
    if (cmpResult != 0)
      return cmpResult;
    
    // The same connective implies the other sentence is also binary, because AND and OR never
    // appear here.
    assert other instanceof BinaryConnectedSentence;
    
    cmpResult = sentences[0].compareTo(other.sentences[0]);
    if (cmpResult != 0)
      return cmpResult;
    
    return sentences[1].compareTo(other.sentences[1]);
  }

  @Override
  protected Sentence toCNF(boolean isNegated) {
    switch (connective) {
    case IMPLIES:
      {
      // (p -> q) <=> -(p /\ -q)
      Sentence conjunction = new ConnectedSentence(sentences[0],
          Connective.AND, new NegatedSentence(sentences[1])); 
      // The flag is flipped because p -> q is the negation of the built conjunction.
      return conjunction.toCNF(!isNegated);
      }
    case IFF:
      {
      // (p <=> q) <=> (-p \/ q) /\ (p \/ -q)
      Sentence conjunction = new ConnectedSentence(
          new ConnectedSentence(new NegatedSentence(sentences[0]), Connective.OR, sentences[1]),
          Connective.AND, 
          new ConnectedSentence(sentences[0], Connective.OR, new NegatedSentence(sentences[1])));
      // This is the same formula, so the flag passes through unchanged.
      return conjunction.toCNF(isNegated); 
      }
    case XOR:
      {
      // (p <~> q) <=> -((-p \/ q) /\ (p \/ -q))
      Sentence conjunction = new ConnectedSentence(
          new ConnectedSentence(new NegatedSentence(sentences[0]), Connective.OR, sentences[1]),
          Connective.AND, 
          new ConnectedSentence(sentences[0], Connective.OR, new NegatedSentence(sentences[1])));
      // XOR is the negated IFF form, so it reuses that structure with the flag flipped.
      return conjunction.toCNF(!isNegated); 
      }
    }
    
    throw new UnknownError();
  }

  @Override
  protected Sentence toDNF(boolean isNegated) {
    switch (connective) {
    case IMPLIES:
      {
      // (p -> q) <=> (-p \/ q)
      Sentence disjunction = new ConnectedSentence(new NegatedSentence(sentences[0]),
          Connective.OR, sentences[1]); 
      return disjunction.toDNF(isNegated);
      }
    case IFF:
      {
      // (p <=> q) <=> (-p /\ -q) \/ (p /\ q)
      Sentence disjunction = new ConnectedSentence(
          new ConnectedSentence(new NegatedSentence(sentences[0]), Connective.AND, new NegatedSentence(sentences[1])),
          Connective.OR, 
          new ConnectedSentence(sentences[0], Connective.AND, sentences[1]));
      // The IFF disjunction keeps the flag as given.
      return disjunction.toDNF(isNegated); 
      }
    case XOR:
      {
      // (p <~> q) <=> -((-p /\ -q) \/ (p /\ q))
      Sentence disjunction = new ConnectedSentence(
          new ConnectedSentence(new NegatedSentence(sentences[0]), Connective.AND, new NegatedSentence(sentences[1])),
          Connective.OR, 
          new ConnectedSentence(sentences[0], Connective.AND, sentences[1]));
      // The flag is flipped to express XOR as the negation of the IFF disjunction.
      return disjunction.toDNF(!isNegated); 
      }
    }
    
    throw new UnknownError();
  }

  @Override
  public boolean equals(ConnectedSentence other) {
    assert other != null;
    
    if (connective != other.connective)
      return false;
    
    assert other instanceof BinaryConnectedSentence;
    
    // Sides are compared in position, so p <=> q and q <=> p are not equal here.
    if (sentences[0].equals(other.sentences[0]) &&
        sentences[1].equals(other.sentences[1]) )
      return true;
    else
      return false;
  }
 
  @Override
  public int hashCode() {
    // Weights the left and right hashes by different primes so that swapped sides usually hash
    // differently. The connective ordinal separates otherwise equal sides.
    return Math.abs(connective.ordinal() + 
                    sentences[0].hashCode() * 7867 + 
                    sentences[1].hashCode() * 7873);
  }
}
