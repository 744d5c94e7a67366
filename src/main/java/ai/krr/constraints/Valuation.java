package ai.krr.constraints;

import ai.krr.Symbol;
import ai.krr.fol.Variable;

import inf.util.SingletonSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//##############################################################################
//##############################################################################

/**
 * Representation of one possible allocation of values from the
 * allowable {@link Domain} to be assigned to each {@link Variable}
 * in a {@link ConstraintNetwork}.
 */

public class Valuation
//------------------------------------------------------------------------------
{
  //##########################################################################
  // Local Variables

  protected ConstraintNetwork network;
  /**
   * Each variable maps to its remaining candidate values, and a size of 1 means the variable is
   * assigned. At first these are the network's own sets.
   */
  protected Map<Variable,Set<Symbol>> assignments;

  //##########################################################################
  // Constructors

  /**
   * All variables in a ConstraintNetwork start with the full set of
   * values defined for them in the network.
   */
  public Valuation (ConstraintNetwork network)
  //----------------------------------------------------------------------------
  {
    this.network = network;
    // Doubling the capacity avoids rehashing while the entries are copied.
    assignments = new HashMap<Variable,Set<Symbol>>(network.varValues.size()*2);
    // The map is new but the value sets are shared with the network, so neither changes the
    // other's map.
    assignments.putAll(network.varValues);
  }

  protected Valuation (ConstraintNetwork network, Map<Variable,Set<Symbol>> assignments)
  //----------------------------------------------------------------------------
  {
    this.network = network;
    // The map is taken without copying; assign always passes in a fresh one.
    this.assignments = assignments;
  }

  //##########################################################################
  // Methods

  public Valuation assign (Variable variable, Symbol value)
  //------------------------------------------------------------------------
  {
    assert assignments.get(variable).contains(value);
    // Copy-on-assign leaves this valuation unchanged, which backtracking relies on. Only the
    // assigned variable's set is replaced; the others stay shared.
    Valuation result = new Valuation(network,new HashMap<Variable,Set<Symbol>>(assignments.size()*2));
    result.assignments.putAll(assignments);
    result.assignments.put(variable,new SingletonSet<Symbol>(value));
    return result;
  }

  /**
   * Returns whether the given variable currently has a single value
   * assigned to it.
   */
  public boolean isAssigned (Variable variable)
  //------------------------------------------------------------------------
  {
    // A variable that is not in the network yields null here and throws NullPointerException.
    if (assignments.get(variable).size() == 1)
      return true;
    else
      return false;
  }


  /**
   * returns the value associated with the given variable in this Valuation
   */
  public Symbol getValue (Variable variable)
  //--------------------------------------------------------------------------
  {
    assert isAssigned(variable);
    // For an assigned variable, the only element is its value.
    return assignments.get(variable).iterator().next();
  }

  /**
   * Returns whether this Valuation is equal to the input
   * Object. This is true if and only if the Object is also
   * a valuation over this same {@link ConstraintNetwork}, and
   * assigns identical values to all the same {@link Variable}s.
   */
  public boolean equals (Object obj)
  //----------------------------------------------------------------------------
  {
    // Comparing with a non-Valuation throws ClassCastException.
    Valuation other = (Valuation)obj;
    // ConstraintNetwork does not override equals, so only valuations over the same network object
    // can be equal.
    if (network.equals(other.network)  &&  assignments.equals(other.assignments))
      return true;
    else
      return false;
  }

  public String toString ()
  //----------------------------------------------------------------------------
  {
    return assignments.toString();
  }
}
