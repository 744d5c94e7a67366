package ai.krr.constraints;

import ai.krr.NamedSymbol;
import ai.krr.Symbol;

//##############################################################################
//##############################################################################

/**
 * A relation is a predicate that can be instantiated onto a specific
 * set of arguments from a specified set of Domains.
 */

public interface Relation
//------------------------------------------------------------------------------
{
  //##########################################################################
  // Methods

  /**
   * returns the {@link Symbol} naming this relation.
   */
  public NamedSymbol getName ();

  /**
   * Returns the number of arguments permitted
   * for this relation
   */
  public int arity ();

  /**
   * returns the list of argument types specifying
   * the {@link Domain} associated with each argument
   */
  public Domain[] signature ();

  /**
   * Returns whether this relation holds among these arguments,
   * @param args The objects over which the relation is evaluated
   */
  public boolean contains (Symbol[] args);
}
