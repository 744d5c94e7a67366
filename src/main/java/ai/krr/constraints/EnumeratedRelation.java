/*
 * Defines a relation extensionally as a set of argument tuples. Each Symbol array is wrapped in a
 * Tuple whose equals and hashCode compare contents, because plain arrays only compare by identity
 * in a HashSet. contains wraps the query the same way, and iteration hands back the stored arrays
 * through TupleSetIterator.
 */
package ai.krr.constraints;

import ai.krr.NamedSymbol;
import ai.krr.Symbol;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

//##############################################################################
//##############################################################################

public class EnumeratedRelation
       implements Relation, Iterable<Symbol[]>
//------------------------------------------------------------------------------
{
  //##########################################################################
  // Nested Classes

  class TupleSetIterator
        implements Iterator<Symbol[]>
  //----------------------------------------------------------------------------
  {
    //========================================================================
    // Local Variables

    Iterator<Tuple> tupleIterator;

    //========================================================================
    // Constructors

    TupleSetIterator ()
    //------------------------------------------------------------------------
    {
      // Walks the relation's own tuple set, so it sees the tuples present when iteration proceeds.
      tupleIterator = tuples.iterator();
    }

    //========================================================================
    // Methods

    public boolean hasNext ()
    //------------------------------------------------------------------------
    {
      return tupleIterator.hasNext();
    }

    public Symbol[] next ()
    //------------------------------------------------------------------------
    {
      // Returns the stored array itself, not a copy, so changing it alters the relation's tuple
      // and its hash.
      return tupleIterator.next().components;
    }

    public void remove ()
    //------------------------------------------------------------------------
    {
      // Removal goes straight to the backing set, deleting the tuple from the relation.
      tupleIterator.remove();
    }
  }

  //##########################################################################
  // Local Variables

  protected NamedSymbol name;
  protected Domain[] signature;
  /**
   * Tuples rather than raw arrays, so equal contents count as one member.
   */
  protected Set<Tuple> tuples;

  //##########################################################################
  // Constructors

  /**
   * Creates a new {@link Relation} over the specified domains.
   * @param name The {@link Symbol} naming the relation
   * @param signature The list of {@link Domain}s specifying the types over
   *                  which this {@link Relation} holds
   */
  public EnumeratedRelation (NamedSymbol name, Domain[] signature)
  //--------------------------------------------------------------------------
  {
    this.name = name;
    this.signature = signature;
    this.tuples = new HashSet<Tuple>();
  }

  //##########################################################################
  // Methods

  /**
   * returns the {@link Symbol} naming this relation.
   */
  public NamedSymbol getName ()  {  return name;  }

  public int arity ()
  //--------------------------------------------------------------------------
  {
    return signature.length;
  }

  public Domain[] signature ()
  //--------------------------------------------------------------------------
  {
    return signature;
  }

  public boolean contains (Symbol[] tuple)
  //--------------------------------------------------------------------------
  {
    // Membership is by content; e.g. after adding <a, b>, a new array {a, b} is found.
    return tuples.contains(new Tuple(tuple));
  }

  public Domain argType (int i)  {  return signature[i];  }

  public void addTuple (Symbol[] tuple)
  //--------------------------------------------------------------------------
  {
    // The domain check runs only with assertions on; validTypes asserts per argument and always
    // returns true.
    assert validTypes (tuple);
    // Adding a tuple with the same components again leaves the set unchanged.
    tuples.add(new Tuple(tuple));
  }

  public Iterator<Symbol[]> iterator ()
  //--------------------------------------------------------------------------
  {
    return new TupleSetIterator();
  }

  private boolean validTypes (Symbol[] tuple)
  //--------------------------------------------------------------------------
  {
    // The tuple length must match the arity, and each component must belong to the domain at its
    // position.
    assert tuple.length == signature.length;
    for (int i = tuple.length-1; i >= 0; i--)
      assert signature[i].contains(tuple[i]);
    return true;
  }

  //##########################################################################
  // Inner Classes

  static class Tuple
  //----------------------------------------------------------------------------
  {
    protected Symbol[] components;

    public Tuple (Symbol[] components) {  this.components = components;  }

    public boolean equals (Object obj)
    //------------------------------------------------------------------------
    {
      // Element-by-element comparison of components; the argument is cast, so it must be a Tuple.
      return Arrays.equals(components,((Tuple)obj).components);
    }

    public int hashCode ()
    //------------------------------------------------------------------------
    {
      // Content-based hash that matches equals, which the HashSet needs in order to find equal
      // tuples.
      return Arrays.hashCode(components);
    }

    public String toString ()
    //------------------------------------------------------------------------
    {
      // Expects at least one component; prints as <a, b>.
      String result = "<" + components[0];
      for (int i = 1; i < components.length; i++)
        result += ", " + components[i];
      return result + '>';
    }
  }

}
