package ai.krr.constraints;

import java.util.Iterator;

//##############################################################################
//##############################################################################

/**
 * This is the base class for the engines able to search through the
 * space of alternative solutions to a particular {@link ConstraintNetwork}
 * encoding a CSP.
 */

public abstract class CspSolver
//------------------------------------------------------------------------------
{
  //##########################################################################
  // Local Variables

  protected ConstraintNetwork network;

  //##########################################################################
  // Constructors

  public CspSolver (ConstraintNetwork network)
  //--------------------------------------------------------------------------
  {
    // The network is stored by reference. BacktrackSolver builds its variable list and constraint
    // index at construction, so later additions to the network are not seen by that solver.
    this.network = network;
  }

  //##########################################################################
  // Methods
  
  public ConstraintNetwork getNetwork() {
    return this.network;
  }
  
  /**
   * BacktrackSolver returns itself here, so all callers share one cursor.
   */
  public abstract Iterator<Valuation> solutions ();

}
