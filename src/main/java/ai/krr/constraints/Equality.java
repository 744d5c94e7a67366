package ai.krr.constraints;

import ai.krr.NamedSymbol;
import ai.krr.Symbol;

//##############################################################################
//##############################################################################

public class Equality
       implements Relation
//------------------------------------------------------------------------------
{
  //##########################################################################
  // Local Constants

  private static final NamedSymbol equalSy = NamedSymbol.getInternalSymbol("=");

  //##########################################################################
  // Methods

  /**
   * returns the {@link Symbol} naming this relation, i.e., the
   * equality symbol "=".
   */
  public NamedSymbol getName ()  {  return equalSy;  }

  /**
   * constant 2
   */
  public int arity ()
  //--------------------------------------------------------------------------
  {
    // Constraint and ConstraintNetwork assert that exactly two variables are given.
    return 2;
  }

  /**
   * returns an array of two unset (null) domains, since the equality
   * relation is not restricted to particular argument types.
   */
  public Domain[] signature ()
  //--------------------------------------------------------------------------
  {
    // This returns a fresh array of two nulls on every call, so callers must cope with null
    // domains.
    return new Domain[2];
  }

  /**
   * Since the type of both arguments is identical, this method does not
   * require examining either the argument value or type.
   *
   * @param arg Unused
   * @param type Irrelevant: since the equality relation is homogeneous
   *             all applicable Domains are identical
   * @return constant true.
   */
  public boolean allows (int arg, Domain type)
  //--------------------------------------------------------------------------
  {
    // This holds for every argument position and domain, including null.
    return true;
  }

  /**
   * Returns whether both arguments are equal.
   */
  public boolean contains (Symbol[] tuple)
  //--------------------------------------------------------------------------
  {
    assert tuple.length == 2;
    // This uses Symbol.equals; a null first component throws NullPointerException.
    return tuple[0].equals(tuple[1]);
  }
}
