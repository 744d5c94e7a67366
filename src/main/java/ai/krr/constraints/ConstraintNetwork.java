package ai.krr.constraints;

import ai.krr.Symbol;
import ai.krr.fol.Variable;

import inf.util.SingletonSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

//##############################################################################
//##############################################################################

/**
 * <p>
 * Description: A ConstraintNetwork defines a problem to be solved
 * by a {@link BacktrackSolver} or a similar {@link CspSolver} engine.
 * The problem consists of a set of 
 * {@link Variable}s, the values they can range over, and a set of
 * {@link Constraint}s defined over them.
 * </p>
 */

public class ConstraintNetwork
//------------------------------------------------------------------------------
{
  //##########################################################################
  // Local Variables

  protected Map<Variable,Set<Symbol>> varValues;
  /**
   * Constraints keep the order in which they were added.
   */
  protected List<Constraint> constraints;

  //##########################################################################
  // Constructors

  /**
   * Creates an empty network, i.e., a network with no
   * {@link Variable}s, {@link Domain}s, values, or
   * {@link Constraint}s.  These elements of the problem are
   * added after construction by {@link #defineVariable} and
   * {@link #addConstraint}
   */
  public ConstraintNetwork ()
  //----------------------------------------------------------------------------
  {
    varValues = new HashMap<Variable,Set<Symbol>>();
    constraints = new LinkedList<Constraint>();
  }

  //##########################################################################
  // Methods

  /**
   * Add a {@link Variable} with the specified {@link Domain}
   * to this CSP instance, i.e., establishing the allowable
   * values for the {@link Variable} assuming there
   * no additional unary constraints later added between the
   * {@link Variable} and constant values, using {@link #addConstraint}.
   */
  public void defineVariable (Variable variable, Domain domain)
  //----------------------------------------------------------------------------
  {
    // Duplicate definitions are caught only when assertions are enabled; otherwise the new set
    // replaces the earlier one.
    assert !varValues.containsKey(variable);
    // The domain's value set is stored by reference, not copied. Valuations start from these same
    // sets, so later changes to the domain show up here.
    varValues.put(variable,domain.getValues());
  }
  
  /**
   * Add a {@link Variable} with a singleton set as the {@link Domain}
   * to this CSP instance, i.e., the value is the only value allowed for 
   * the Variable assuming there no additional unary constraints later 
   * added between the Variable and constant values.
   */
  public void defineVariable (Variable variable, Symbol value)
    //----------------------------------------------------------------------------
    {
      assert !varValues.containsKey(variable);
      // A singleton set makes the variable count as assigned from the start, so it is never
      // branched on.
      varValues.put(variable, new SingletonSet<Symbol>(value));
    }
  
  public void defineVariable (Variable variable, Set<Symbol> vSet)
  //----------------------------------------------------------------------------
  {
    assert !varValues.containsKey(variable);
    // The set is stored as given. An empty set leaves the network without any solution.
    varValues.put(variable, vSet);
  }

  /**
   * Appends a new {@link Constraint} onto the collection of constraints
   * defined for this instance.
   */
  public void addConstraint (Constraint constraint)
  //----------------------------------------------------------------------------
  {
    // This repeats the check in the Constraint constructor; both run only when assertions are
    // enabled.
    assert constraint.variables.length == constraint.relation.arity();
    constraints.add(constraint);
  }

  public String toString ()
  //----------------------------------------------------------------------------
  {
    // Only the constraints are listed, not the variables or their values.
    String result = "{";
    Iterator<Constraint> ci = constraints.iterator();
    if (ci.hasNext())
      result += ci.next().toString();
    while (ci.hasNext())
      result += ", " + ci.next().toString();
    return result + "}";
  }
}
