package ai.krr.constraints;

import ai.krr.Symbol;

import java.util.Set;

//##############################################################################
//##############################################################################

/**
 * A domain is a set of values that can be used to instantiate the argument of a
 * relation.
 */

public interface Domain
//------------------------------------------------------------------------------
{
  //##########################################################################
  // Methods

  /**
   * Return whether this value is a member of this Domain.
   */
  public boolean contains (Symbol value);

  /**
   * returns the set of values used to instantiate
   * variables defined over this Domain
   */
  public Set<Symbol> getValues();
}
