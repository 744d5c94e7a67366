/*
 * Finds the solutions of a constraint network by depth-first search over valuations and hands them
 * out one at a time through the Iterator interface. Each search state wraps a Valuation that maps
 * every variable to a set of candidate values, and a variable counts as assigned once its set has
 * exactly one element. Successors fix the first variable in allVars order that still has several
 * candidates, trying each value and keeping only states whose fully assigned constraints on that
 * variable hold. A goal state has a single value for every variable. hasNext runs the engine's
 * doSearch once and keeps that result until next() consumes it, so hasNext and next must alternate
 * in that order.
 */
package ai.krr.constraints;

import ai.krr.Symbol;
import ai.krr.fol.Variable;
import ai.search.IntCostAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;
import ai.search.uninformed.DepthFirstSearcherForIntCostFn;

import inf.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//##############################################################################
//##############################################################################

public class BacktrackSolver
       extends CspSolver
       implements Iterator<Valuation>
//------------------------------------------------------------------------------
{
  //##########################################################################
  // Nested Classes

  class ValuationState
        implements SearchStateForIntCostFn
  //----------------------------------------------------------------------------
  {
    //========================================================================
    // Nested Classes

    class ValuationSuccessorIterator
          implements Iterator<Pair<IntCostAction,SearchStateForIntCostFn>>
    //--------------------------------------------------------------------------
    {
      //======================================================================
      // Local Variables
      private Variable variable;
      /**
       * Candidates of the chosen variable, drawn lazily in the iteration order of its value set;
       * one successor is built per value only as the engine asks for it.
       */
      private Iterator<Symbol> values;
      /**
       * The successor prepared in advance, or null once every remaining value has been tried;
       * hasNext and next rely only on this field.
       */
      private  Pair<IntCostAction,SearchStateForIntCostFn> nextSucc;

      //======================================================================
      // Constructors

      public ValuationSuccessorIterator ()
      //------------------------------------------------------------------------
      {
        nextSucc = null;
        assert !ValuationState.this.assignsVariableToEmptySet();
        // Picks the first variable in allVars order whose candidate set still has more than one
        // value, so every branch of the search fixes variables in the same fixed order.
        for (int vi = 0;  vi < allVars.length;  vi++)
          if (valuation.assignments.get(allVars[vi]).size() > 1) {
            variable = allVars[vi];
            break;
          }
        values = valuation.assignments.get(variable).iterator();
        // Prepares the first successor at once so that hasNext can answer without further work.
        findNextSuccessor();
      }

      //======================================================================
      // Methods

      public boolean hasNext ()
      //------------------------------------------------------------------------
      {
        if (nextSucc != null)
          return true;
        else
          return false;
      }

      public Pair<IntCostAction,SearchStateForIntCostFn> next ()
      //------------------------------------------------------------------------
      {
        if (nextSucc == null)
          throw new IllegalStateException();
        Pair<IntCostAction,SearchStateForIntCostFn> result = nextSucc;
        // Advances before returning so the following hasNext already reflects whether another
        // consistent value exists.
        findNextSuccessor();
        return result;
      }

      /**
       * @throws UnsupportedOperationException
       */
      public void remove ()
      //------------------------------------------------------------------------
      {
        throw new UnsupportedOperationException();
      }

      private void findNextSuccessor ()
      //------------------------------------------------------------------------
      {
        // Cleared first so that running out of values leaves null, which is how hasNext detects
        // the end.
        nextSucc = null;
        while (values.hasNext()) {
          AssignValueAction ava = new AssignValueAction(variable,values.next());
          ValuationState nextState = ValuationState.this.apply(ava);
          // Inconsistent values are skipped, which prunes their whole subtree; e.g. with X having
          // {a, b}, Y already fixed to a and an Equality constraint on (X, Y), only [X->a] is
          // produced.
          if (nextState.isConsistent(variable)) {
            nextSucc = new Pair<IntCostAction,SearchStateForIntCostFn>(ava,nextState);
            return;
          }
        }
      }
    }

    //========================================================================
    // Local Variables

    private Valuation valuation;

    //========================================================================
    // Constructors

    public ValuationState (Valuation valuation)
    //--------------------------------------------------------------------------
    {
      this.valuation = valuation;
    }

    //========================================================================
    // Methods

    public Class<? extends IntCostAction> getActionClass ()
    //--------------------------------------------------------------------------
    {
      return AssignValueAction.class;
    }

    public boolean isApplicable (IntCostAction action)
    //------------------------------------------------------------------------
    {
      AssignValueAction ava = (AssignValueAction)action;
      // The action must target a variable that is not yet fixed, and it applies only while its
      // value is still among that variable's candidates.
      assert valuation.assignments.get(ava.variable).size() > 1;
      return valuation.assignments.get(ava.variable).contains(ava.value);
    }

    public ValuationState apply (IntCostAction action)
    //------------------------------------------------------------------------
    {
      AssignValueAction ava = (AssignValueAction)action;
      // Builds a new state and leaves this one unchanged, because Valuation.assign copies the map
      // and puts a singleton set for the variable; earlier states stay intact for backtracking.
      return new ValuationState(valuation.assign(ava.variable,ava.value));
    }

    public boolean isGoalState ()
    //------------------------------------------------------------------------
    {
      // A variable with an empty candidate set also fails this test, so only complete single-value
      // valuations count as goals.
      for (int vi = allVars.length-1;  vi >= 0;  vi--)
        if (valuation.assignments.get(allVars[vi]).size() != 1)
          return false;
      return true;
    }

    public Iterator<Pair<IntCostAction,SearchStateForIntCostFn>> successors ()
    //------------------------------------------------------------------------
    {
      // Each call returns a fresh iterator that starts over from the first candidate value.
      return new ValuationSuccessorIterator();
    }

    public boolean equals (Object obj)
    //------------------------------------------------------------------------
    {
      return valuation.equals(((ValuationState)obj).valuation);
    }

    public String toString ()
    //------------------------------------------------------------------------
    {
      return valuation.toString();
    }

    /**
     * Only used in the successor iterator's assertion, so it does nothing when assertions are off.
     */
    private boolean assignsVariableToEmptySet ()
    //------------------------------------------------------------------------
    {
      for (int vi = allVars.length-1; vi >= 0; vi--)
        if (valuation.assignments.get(allVars[vi]).isEmpty())
          return true;
      return false;
    }

    private boolean isConsistent (Variable var)
    //------------------------------------------------------------------------
    {
      assert valuation.isAssigned(var);
      // A null list means the variable occurs in no constraint, so any value it takes is
      // consistent.
      List<Constraint> cList = varConstrs.get(var);
      if (cList == null)
        return true;
      for (Constraint constr : cList) {
        Symbol[] tuple = new Symbol[constr.variables.length];
        int ti;
        // Fills the tuple from the last argument down and stops at the first unassigned variable;
        // ti falls below zero only when every argument has a value. For R(X, Y, Z) checked for Y
        // with Z unassigned, the loop breaks at ti = 2 and the constraint is skipped.
        for (ti = tuple.length-1; ti >= 0; ti--) {
          Variable cVar = constr.variables[ti];
          if (cVar != var  &&  !valuation.isAssigned(cVar))
            break;
          else
            tuple[ti] = valuation.getValue(cVar);
        }
        // constraints over still unassigned variables are not checked yet
        if (ti < 0  &&  !constr.relation.contains(tuple))
          return false;
      }
      // Reached only when every fully assigned constraint on the variable holds.
      return true;
    }

  }

  //##########################################################################
  // Local Variables
  private SearchEngineForIntCostFn<ValuationState> searchEngine;
  /**
   * True when the next hasNext must run a new search; false while the result of the last search
   * still waits for next().
   */
  private boolean searchBeforeNext;
  /**
   * Fixed variable order taken from the key iteration order of the network's map; it decides which
   * variable each successor step fixes.
   */
  private Variable[] allVars;
  /**
   * Index from each variable to every constraint mentioning it, so a new assignment checks only
   * those constraints; a constraint naming a variable twice is listed twice for it.
   */
  private Map<Variable,List<Constraint>> varConstrs;

  //##########################################################################
  // Constructors

  public BacktrackSolver (ConstraintNetwork network)
  //----------------------------------------------------------------------------
  {
    super(network);
    allVars = new Variable[network.varValues.size()];
    int vi = 0;
    for (Variable var : network.varValues.keySet())
      allVars[vi++] = var;
    varConstrs = new HashMap<Variable,List<Constraint>>();
    for (Constraint constr : network.constraints)
      for (vi = constr.variables.length-1; vi >= 0; vi--) {
        List<Constraint> cList = varConstrs.get(constr.variables[vi]);
        if (cList == null) {
          cList = new LinkedList<Constraint>();
          varConstrs.put(constr.variables[vi],cList);
        }
        cList.add(constr);
      }
    // The initial state holds each variable's full value set, and the assertion checks constraints
    // whose variables already have single-valued sets, such as those defined from one value.
    ValuationState iState = new ValuationState(new Valuation(network));
    assert isConsistent(iState);
    searchEngine = new DepthFirstSearcherForIntCostFn<ValuationState>
                              (iState,Long.MAX_VALUE,SearchEngine.GraphType.TREE);
    // Makes the first hasNext or next run a search.
    searchBeforeNext = true;
  }

  //##########################################################################
  // Methods

  /**
   * {@inheritDoc}
   */
  public Iterator<Valuation> solutions ()
  //----------------------------------------------------------------------------
  {
    // The solver is its own iterator, so repeated calls return the same object and continue from
    // where it stands.
    return this;
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasNext ()
  //----------------------------------------------------------------------------
  {
    // a search already done and not yet consumed by next() is not repeated
    if (!searchBeforeNext)
      return searchEngine.foundGoalState();
    // Once the engine reports that it cannot continue, no further solutions are produced.
    if (!searchEngine.continuable())
      return false;
    searchEngine.doSearch();
    searchBeforeNext = false;
    return searchEngine.foundGoalState();
  }

  /**
   * {@inheritDoc}
   */
  public Valuation next ()
  //----------------------------------------------------------------------------
  {
    // Calling next without hasNext runs the search here; if nothing is found it throws
    // IllegalStateException.
    if (searchBeforeNext  &&  !hasNext())
      throw new IllegalStateException();
    assert searchEngine.foundGoalState();
    // Marks the found goal as consumed so the following hasNext searches again instead of
    // repeating it.
    searchBeforeNext = true;
    // The returned valuation maps every variable to a one-element set; getValue reads the value
    // from it.
    return searchEngine.getGoalState().valuation;
  }

  /**
   * @throws UnsupportedOperationException
   */
  public void remove ()
  //----------------------------------------------------------------------------
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Rechecks each variable that already has a single value, using the same partial check as
   * successor generation.
   */
  private boolean isConsistent (ValuationState vs)
  //----------------------------------------------------------------------------
  {
    for (int vi = allVars.length-1; vi >= 0; vi--)
      if (vs.valuation.isAssigned(allVars[vi]))
        if (!vs.isConsistent(allVars[vi]))
          return false;
    return true;
  }

  //##########################################################################
  // Inner Classes

  static class AssignValueAction
         implements IntCostAction
  //----------------------------------------------------------------------------
  {
    //========================================================================
    // Local Variables

    protected Variable variable;
    protected Symbol value;

    //========================================================================
    // Constructors

    public AssignValueAction (Variable variable, Symbol value)
    //--------------------------------------------------------------------------
    {
      this.variable = variable;
      this.value = value;
    }

    //========================================================================
    // Methods

    public Class<? extends SearchStateForIntCostFn> getStateClass ()
    //--------------------------------------------------------------------------
    {
      return ValuationState.class;
    }

    public int getCost (SearchStateForIntCostFn state)
    //--------------------------------------------------------------------------
    {
      // Every assignment costs one, so a path's cost equals the number of variables fixed along
      // it.
      return 1;
    }

    public String toString ()
    //--------------------------------------------------------------------------
    {
      // Prints as [variable->value], e.g. [X->a].
      return "[" + variable + "->" + value + "]";
    }
  }
}
