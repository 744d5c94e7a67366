/*
 * Defines a finite domain by listing its values in a set that answers membership, size and
 * iteration. One constructor shares a given set, the other builds a HashSet from the symbols
 * given, so repeated symbols appear once.
 */
package ai.krr.constraints;

import ai.krr.Symbol;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

//##############################################################################
//##############################################################################

/**
 * Implements a domain defined by extensionally listing all the applicable
 * values in it.
 */

public class EnumeratedDomain
       implements FiniteDomain
//------------------------------------------------------------------------------
{
  //##########################################################################
  // Local Variables

  protected Set<Symbol> elements;

  //##########################################################################
  // Constructors

  /**
   * Constructor using a pre-existing {@link Set}
   * of elements, from which this Object will share references.
   */
  public EnumeratedDomain (Set<Symbol> elements)
  //--------------------------------------------------------------------------
  {
    // The set is shared, not copied, so later changes to it by the caller change this domain too.
    this.elements = elements;
  }

  /**
   * Constructor listing the symbols directly.
   */
  public EnumeratedDomain (Symbol... symbols)
  //--------------------------------------------------------------------------
  {
    // The capacity is set to twice the symbol count; duplicate symbols collapse, so size() can be
    // smaller than the number passed in.
    elements = new HashSet<Symbol>(symbols.length*2);
    for (int i = symbols.length-1; i >= 0; i--)
      elements.add(symbols[i]);
  }

  //##########################################################################
  // Methods

  public int size ()
  //--------------------------------------------------------------------------
  {
    return elements.size();
  }

  public boolean contains (Symbol value)
  //--------------------------------------------------------------------------
  {
    return elements.contains(value);
  }

  /**
   * Returns the live set; ConstraintNetwork.defineVariable stores it as given, so any variable
   * defined over this domain shares it too.
   */
  public Set<Symbol> getValues ()  {  return elements;  }

  public Iterator<Symbol> iterator ()
  //--------------------------------------------------------------------------
  {
    // Iterates the underlying set directly, in the order that set provides.
    return elements.iterator();
  }

  public String toString()
  {
    return elements.toString();
  }
}
