/*
 * Applies a relation to a list of variables position by position; the solver checks it by building
 * the variables' values in this same order and asking the relation whether it contains that tuple.
 */
package ai.krr.constraints;

import ai.krr.fol.Variable;

//##############################################################################
//##############################################################################

public class Constraint
//------------------------------------------------------------------------------
{
  //##########################################################################
  // Local Variables

  protected Relation relation;
  protected Variable[] variables;

  //##########################################################################
  // Constructors

  public Constraint (Relation relation, Variable[] variables)
  //--------------------------------------------------------------------------
  {
    // The variable count must equal the relation's arity, but this is checked only when assertions
    // are on.
    assert relation.arity() == variables.length;
    this.relation = relation;
    // The array is stored as given, so later changes by the caller show through.
    this.variables = variables;
  }

  //##########################################################################
  // Methods

  public Relation getRelation ()  {  return relation;  }

  public Variable[] getVariables ()  {  return variables;  }

  public String toString ()
  //--------------------------------------------------------------------------
  {
    // Expects at least one variable; a relation named R over X and Y prints as R(X, Y).
    String args = variables[0].toString();
    for (int i = 1; i < variables.length; i++)
      args += ", " + variables[i].toString();
    return relation.getName().toString() + '(' + args + ')';
  }
}
