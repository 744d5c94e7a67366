/*
 * Decides whether a set of propositional clauses can be satisfied by running an A* tree search
 * over simplified clause sets. Each search state holds the clauses of two or more literals that
 * remain, a set of unit literals and a contradiction flag. Sentences are put into clause form and
 * each literal becomes a signed integer. The root state is simplified by unit propagation and the
 * pure literal rule. Each open state branches on one proposition, true and then false, and apply
 * builds and propagates each child. A consistent state with no clauses left is a goal, and the
 * assignments and unit literals along the path to it form the model, while validity, equivalence
 * and entailment are reduced to finding no model.
 */
package ai.krr.propositions;

import ai.krr.BooleanSymbol;
import ai.search.IntCostAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;
import ai.search.informed.AStarSearcherForIntCostFn;
import ai.search.informed.IntCostHeuristic;

import inf.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Implements TheoremProver by reducing every query to a satisfiability search; each getModel call
 * overwrites the searcher and encoding fields of the instance.
 */
public class DPSolverIE implements TheoremProver {
    
    /**
     * Holds the engine of the latest getModel call; volatile so that terminate, which may run on
     * another thread, sees the engine assigned here. It stays null until getModel has run once.
     */
    protected volatile SearchEngineForIntCostFn<DPState> searcher;
    
    private static class ClauseCountHeuristic extends IntCostHeuristic<DPState> {
        /**
         * Estimates the distance to a goal as the number of remaining clauses of two or more
         * literals, e.g. 3 for a state holding three such clauses; a state flagged with the empty
         * clause gets 0.
         */
        public int goalDistance(DPState state) {
            if (state.emptyClause)
                return 0;
            else
                return state.nClauses.size();
        }
        public boolean isConsistent() {
            return false;
        }
    }
    
    /**
     * Search node of the solver. Its clause list holds only clauses of at least two literals,
     * while forced literals are kept in unitCls; once emptyClause is set the clause list may be
     * incomplete and no successors are produced. A child starts with an empty unit set rather than
     * its parent's, which is why getModel reads the units of every state along the path.
     */
    private class DPState implements SearchStateForIntCostFn {
        
        /**
         * Highest proposition number; propositions run from 1 to nrProps and a literal is a
         * proposition with a sign for its polarity, so arrays indexed by proposition get nrProps +
         * 1 slots.
         */
        protected int nrProps;
        protected LinkedList<IntEncodedClause> nClauses;
        protected IntEncodedClause.LiteralSet unitCls;
        protected boolean emptyClause = false;
        
        /**
         * Returned for goal states and contradicted states, which are not expanded.
         */
        private class NoSuccessorIterator
            implements Iterator<Pair<IntCostAction,SearchStateForIntCostFn>> {
            
            public boolean hasNext() {
                return false;
            }
            public Pair<IntCostAction,SearchStateForIntCostFn> next() {
                throw new NoSuchElementException();
            }
            public void remove() {
                throw new UnsupportedOperationException();
            }
        }
        
        /**
         * Yields two children for the chosen proposition: first the assignment true, then false.
         */
        private class SplitIterator
            implements Iterator<Pair<IntCostAction,SearchStateForIntCostFn>> {
            
            /**
             * Last assignment handed out; null before the first call to next, and it drives both
             * hasNext and next.
             */
            private DPAssign action = null;
            private int sProp;
            
            public SplitIterator() {
                assert !emptyClause;
                sProp = selectSplitter();
            }
            
            /**
             * True while no assignment, or only the true one, has been returned, so the iterator
             * ends after the false branch.
             */
            public boolean hasNext() {
                return (action == null || action.value == BooleanSymbol.TRUE)? true : false;
            }
            
            /**
             * The child state is built at once through apply, so each call costs a full pass over
             * the clauses plus propagation.
             */
            public Pair<IntCostAction,SearchStateForIntCostFn> next() {
                
                if (action == null)
                    action = new DPAssign(sProp, BooleanSymbol.TRUE);
                else
                    action = new DPAssign(sProp, BooleanSymbol.FALSE);
                
                return new Pair<IntCostAction,SearchStateForIntCostFn>(action,
                                                                       apply(action));
            }
            
            public void remove() {
                throw new UnsupportedOperationException();
            }
            
            /**
             * Counts each proposition in either polarity over all clauses. E.g. with clauses {1,2}
             * and {-2,3}, scanned from the last literal of each, proposition 2 reaches count 1
             * first and later count 2, so 2 is chosen with 2 occurrences. Since splitting only
             * happens when clauses of two or more literals remain, maxProp is always replaced from
             * its -1 start.
             */
            private int selectSplitter() {
                
                // select the proposition that occurs most often
                // (and if there are several: the first one to reach that count)
                
                int propCount[] = new int[nrProps + 1];
                
                int maxCount = 0;
                int maxProp = -1;
                
                Iterator<IntEncodedClause> clauseIt = nClauses.iterator();
                while (clauseIt.hasNext()) {
                    
                    IntEncodedClause clause = clauseIt.next();
                    
                    for (int i = clause.literals.length - 1; i >= 0; i--) {
                        
                        int prop = Math.abs(clause.literals[i]);
                        
                        if (++propCount[prop] > maxCount) {
                            maxCount = propCount[prop];
                            maxProp = prop;
                        }
                    }
                }
                
                if (traceStream != null)
                    printTrace("splitting on " + DPSolverIE.this.tracedecode(maxProp)
                        + " (" + maxCount + " occurrances)");
                
                return maxProp;
            }
        }
        
        /**
         * Creates an empty, consistent state whose unit set is built for nrProps propositions.
         */
        public DPState(int nrProps) {
            this.nrProps = nrProps;
            this.nClauses = new LinkedList<IntEncodedClause>();
            this.unitCls = new IntEncodedClause.LiteralSet(nrProps);
        }
        
        protected Object clone() throws CloneNotSupportedException {
            throw new CloneNotSupportedException();
        }
        
        public Class<? extends IntCostAction> getActionClass() {
            return DPAssign.class;
        }
        
        /**
         * Applicability is only checked under assertions, where assignable must hold; otherwise
         * every action is accepted.
         */
        public boolean isApplicable(IntCostAction action) {
            assert assignable((DPAssign)action);
            return true;
        }
        
        /**
         * Holds when the proposition is not yet a unit in either polarity and appears, in either
         * polarity, in at least one remaining clause; the scan stops at the first such clause.
         */
        private boolean assignable(DPAssign assmt) {
            assert !emptyClause;
            
            assert assmt.proposition > 0;
            assert !unitCls.contains(assmt.proposition)
                && !unitCls.contains(-assmt.proposition);
            
            Iterator<IntEncodedClause> clauseIt = nClauses.iterator();
            while (clauseIt.hasNext()) {
                IntEncodedClause clause = clauseIt.next();
                
                if (clause.contains(assmt.proposition) || clause.contains(-assmt.proposition))
                    return true;
            }
            
            return false;
        }
        
        /**
         * Builds the child for one assignment from this state's clauses alone. Taking true on 3
         * gives splitter 3: a clause holding 3 is dropped, a longer clause holding -3 loses that
         * literal, a binary clause {-3,5} becomes unit 5, and all others are copied. A clash
         * between new units stops the copy at once, leaving a child flagged with the empty clause.
         */
        public SearchStateForIntCostFn apply(IntCostAction action) {
            assert !emptyClause;
            
            if (traceStream != null)
                printTrace("generating successor for " + action);
            
            DPAssign assmt = (DPAssign)action;
            
            int splitter = (assmt.value.booleanValue())?
                assmt.proposition : -assmt.proposition;
            
            DPState result = new DPState(nrProps);
            
            Iterator<IntEncodedClause> clauseIt = nClauses.iterator();
            while (clauseIt.hasNext()) {
                
                IntEncodedClause clause = clauseIt.next();
                
                assert clause.size() >= 2;
                
                if (clause.contains(splitter)) {
                    if (traceStream != null)
                        printTrace("deleting clause: " + DPSolverIE.this.tracedecode(clause));
                    // delete clause
                } else if (clause.size() > 2) {
                    
                    // Clauses of three or more literals cannot become unit here, so removing
                    // -splitter only shortens them; a null result is taken as the literal being
                    // absent and the clause is reused unchanged.
                    IntEncodedClause reduced = clause.remove(-splitter);
                    if (reduced == null)
                        result.nClauses.add(clause);
                    else {
                        result.nClauses.add(reduced);
                        if (traceStream != null)
                            printTrace("deleting " + DPSolverIE.this.tracedecode(-splitter) +
                                " from " + DPSolverIE.this.tracedecode(clause));
                    }
                    
                } else {
                    
                    assert clause.size() == 2;
                    
                    // A binary clause containing -splitter reduces to its other literal, which
                    // must then hold in the child.
                    if (clause.literals[0] == -splitter) {
                        
                        // A false return means the child now holds complementary units; the loop
                        // stops because that child is a dead end.
                        if (!result.addUnitClause(clause.literals[1]))
                            break;
                        
                    } else if (clause.literals[1] == -splitter) {
                        
                        if (!result.addUnitClause(clause.literals[0]))
                            break;
                        
                    } else {
                        result.nClauses.add(clause);
                    }
                }
            }
            
            // Propagation runs only for a consistent child that still has clauses, matching the
            // precondition asserted in propagate.
            if (!result.emptyClause && !result.nClauses.isEmpty())
                result.propagate();
            
            return result;
        }
        
        public boolean isGoalState() {
            if (!emptyClause && nClauses.isEmpty())
                return true;
            else
                return false;
        }
        
        /**
         * Contradicted states and goal states have no successors; every other state splits on one
         * proposition.
         */
        public Iterator<Pair<IntCostAction,SearchStateForIntCostFn>> successors() {
            
            if (emptyClause || nClauses.isEmpty()) {
                return new NoSuccessorIterator();
            } else {
                return new SplitIterator();
            }
        }
        
        /**
         * Records a unit literal and returns false, setting emptyClause, when its complement is
         * already a unit; a literal already present changes nothing and returns true. E.g. with
         * unit 4 recorded, adding -4 flags the state.
         */
        private boolean addUnitClause(int lit) {
            
            if (unitCls.contains(lit)) { // avoid clause redundancies
                return true;
            }
            
            if (traceStream != null)
                printTrace("new unit clause: " + DPSolverIE.this.tracedecode(lit));
            
            unitCls.add(lit);
            
            if (unitCls.contains(-lit)) {
                if (traceStream != null)
                    printTrace("complementary unit clauses!");
                emptyClause = true;
                return false;
            }
            
            return true;
        }
        
        /**
         * Alternates the one-literal rule and the pure literal rule until the pure rule finds
         * nothing new, stopping early once the state is contradicted or has no clauses left. The
         * loop returns to the one-literal rule because pure literals are only recorded as units,
         * and the clauses containing them are removed on the next pass.
         */
        private void propagate() {
            
            assert !emptyClause && !nClauses.isEmpty();
            
            if (traceStream != null)
                printTrace("propagating ...");
            
            int newUnits;
            do {
                applyOneLiteralRule();
                if (emptyClause || nClauses.isEmpty())
                    return;
                newUnits = applyPureLiteralRule();
            } while (newUnits > 0);
        }
        
        /**
         * Applies the unit literals to the clause list in place: a clause containing a unit is
         * deleted, complements of units are removed, and a clause shrunk to one literal becomes a
         * new unit. Returns the number of new units, stopping early when a clause becomes empty or
         * new units clash.
         */
        private int applyOneLiteralRule() {
            
            if (unitCls.isEmpty())
                return 0;
            
            // When a new unit appears the scan restarts from the front, but clauses before the
            // removed one were already tested against all older units. testAllLitsFrom marks the
            // clause that followed it, and until the scan reaches that clause only the new literal
            // in testOnlyLit is checked; from there on the full unit set, which now includes it,
            // is used again.
            IntEncodedClause testAllLitsFrom = nClauses.getFirst();
            
            // Zero means no single literal is pending, so clauses are tested against the whole
            // unit set.
            int testOnlyLit = 0;
            
            ListIterator<IntEncodedClause> clauseIt = nClauses.listIterator();
            
            int newUnits = 0;
            
            while (clauseIt.hasNext()) {
                
                IntEncodedClause clause = clauseIt.next();
                
                // With testAllLitsFrom null the removed clause was last, so the shortcut lasts to
                // the end because every other clause had been fully tested.
                if (clause == testAllLitsFrom)
                    testOnlyLit = 0;
                
                assert clause.size() >= 2;
                boolean delClause;
                
                if (testOnlyLit == 0)
                    delClause = unitCls.containedIn(clause);
                else
                    delClause = clause.contains(testOnlyLit);
                
                if (delClause) {
                    if (traceStream != null)
                        printTrace("deleting clause: " + DPSolverIE.this.tracedecode(clause));
                    clauseIt.remove();
                    continue;
                }
                
                IntEncodedClause reduced;
                
                if (testOnlyLit == 0)
                    reduced = unitCls.removeComplements(clause);
                else
                    reduced = clause.remove(-testOnlyLit);
                
                // A null result means no complement occurred, so the clause stays as it is.
                if (reduced == null)
                    continue;
                
                else if (reduced.size() >= 2) {
                    
                    if (traceStream != null)
                        printTrace("reducing: " + DPSolverIE.this.tracedecode(clause)
                            + " to " + DPSolverIE.this.tracedecode(reduced));
                    // set replaces the clause in place without disturbing the iterator.
                    clauseIt.set(reduced);
                    
                } else if (reduced.size() == 1) {
                    
                    int lit = reduced.literals[0];
                    
                    if (!addUnitClause(lit)) {
                        return newUnits;
                    } else {
                        // The clause leaves the list because its literal now lives in unitCls, and
                        // counting it lets callers see that propagation made progress.
                        clauseIt.remove();
                        ++newUnits;
                        testOnlyLit = lit;
                        // The next clause is taken from the old iterator before it is replaced,
                        // marking where full testing must resume; the new iterator rescans from
                        // the front since earlier clauses may hold the new literal or its
                        // complement.
                        testAllLitsFrom = (clauseIt.hasNext())? clauseIt.next() : null;
                        clauseIt = nClauses.listIterator();
                        continue;
                    }
                    
                } else {
                    assert reduced.size() == 0;
                    if (traceStream != null)
                        printTrace("reduced to empty clause: " + DPSolverIE.this.tracedecode(clause));
                    // An empty clause makes the state unsatisfiable; the rest of the list is left
                    // untouched.
                    emptyClause = true;
                    return newUnits;
                }
            }
            
            return newUnits;
        }
        
        /**
         * Marks for each proposition whether it occurs positively and whether negatively, then
         * records each one seen in a single polarity as a unit. E.g. for {1,-2} and {1,3} it adds
         * 3, -2 and 1 in that order and returns 3; propositions absent from every clause have both
         * flags false and are skipped.
         */
        private int applyPureLiteralRule() {
            
            if (traceStream != null)
                printTrace("searching for pure literal ...");
            
            boolean usedPos[] = new boolean[nrProps + 1];
            boolean usedNeg[] = new boolean[nrProps + 1];
            
            Iterator<IntEncodedClause> clauseIt = nClauses.iterator();
            while (clauseIt.hasNext()) {
                IntEncodedClause clause = clauseIt.next();
                for (int i = clause.literals.length - 1; i >= 0; i--) {
                    int lit = clause.literals[i];
                    if (lit > 0)
                        usedPos[lit] = true;
                    else
                        usedNeg[-lit] = true;
                }
            }
            
            int newUnits = 0;
            for (int i = nrProps; i > 0; i--)
                if (usedPos[i] != usedNeg[i]) {
                    ++newUnits;
                    addUnitClause(usedPos[i]? i : -i);
                }
            
            if (traceStream != null) {
                if (newUnits == 0)
                    printTrace("no pure literal");
                else
                    printTrace(Integer.toString(newUnits) + " pure literals found");
            }
            
            return newUnits;
        }
        
        public String toString() {
            if (emptyClause)
                return "[]";
            else
                return "[clauses: " + nClauses.size() + "]";
        }
        
        /**
         * Two states are equal when they agree on the contradiction flag and hold equal clause
         * lists in the same order; unit literals and nrProps are not compared.
         */
        public boolean equals(Object obj) {
            DPState other = (DPState)obj;
            if (emptyClause == other.emptyClause
                && nClauses.equals(other.nClauses))
                return true;
            else
                return false;
        }
        
        /**
         * Hashing is not supported, so states cannot serve as keys in hashed collections.
         */
        public int hashCode() {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Search action assigning a truth value to one proposition; every assignment costs 1, so the
     * path cost of a state is the number of splits leading to it.
     */
    private class DPAssign implements IntCostAction {
        
        protected int proposition;
        protected BooleanSymbol value;
        
        public DPAssign(int proposition, BooleanSymbol value) {
            assert proposition > 0;
            this.proposition = proposition;
            this.value = value;
        }
        
        protected Object clone() throws CloneNotSupportedException {
            throw new CloneNotSupportedException();
        }
        
        public Class<? extends SearchStateForIntCostFn> getStateClass() {
            return DPState.class;
        }
        
        public int getCost(SearchStateForIntCostFn state) {
            return 1;
        }
        
        public String toString() {
            return DPSolverIE.this.tracedecode(proposition) + " = " + value;
        }
        
        public boolean equals(Object obj) {
            DPAssign other = (DPAssign)obj;
            if (proposition == other.proposition && value == other.value)
                return true;
            else
                return false;
        }
        
        /**
         * Agrees with equals, which requires both the same proposition and the same value.
         */
        public int hashCode() {
            return proposition + value.hashCode();
        }
    }
    
    /**
     * Null disables tracing; every trace call is guarded by a null check because printTrace writes
     * to this stream without one.
     */
    protected OutputStream traceStream = null;
    
    /**
     * Set only while getModel over Clause objects runs, so tracedecode can show literals in
     * sentence form; at other times literals are traced as integers.
     */
    private IntEncoding encoding = null;
    
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
    
    /**
     * A sentence is valid exactly when its negation has no model.
     */
    public boolean isValid(Sentence stmt) {
        return isInconsistent(new NegatedSentence(stmt));
    }
    
    public boolean isInconsistent(Sentence stmt) {
        
        Interpretation model = getModel(stmt);
        
        if (model == null)
            return true;
        else
            return false;
    }
    
    public Interpretation getModel(Sentence stmt) {
        return getModel(stmt.toClauseForm());
    }
    
    /**
     * Two sentences are equivalent when their biconditional is valid.
     */
    public boolean equivalent(Sentence stmt1, Sentence stmt2) {
        return isValid(new BinaryConnectedSentence(stmt1, ConnectedSentence.Connective.IFF, stmt2));
    }
    
    /**
     * Entailment is checked as validity of the conjunction of all axioms implying the statement.
     */
    public boolean follows(Sentence stmt, Collection<Sentence> axioms) {
        return isValid(new BinaryConnectedSentence(
                new ConnectedSentence(ConnectedSentence.Connective.AND, axioms),
                ConnectedSentence.Connective.IMPLIES, stmt));
    }
    
    public void setTraceStream(OutputStream stream) {
        traceStream = stream;
    }
    
    /**
     * Encodes the literals of each clause as integers through a fresh encoding, solves the integer
     * problem with the number of encoded propositions as its bound, and maps each integer key back
     * to its symbol. Propositions never fixed on the solution path are not set in the returned
     * interpretation; null means no model.
     */
    public Interpretation getModel(List<Clause> clauses) {
        
        encoding = new IntEncoding(29);
        
        List<IntEncodedClause> iecls = new ArrayList<IntEncodedClause>(clauses.size());
        
        Iterator<Clause> clsIt = clauses.iterator();
        while (clsIt.hasNext()) {
            Clause cl = clsIt.next();
            iecls.add(new IntEncodedClause(encoding, cl.literals));
        }
        
        Map<Integer, BooleanSymbol> iModel = getModel(iecls, encoding.nrEncoded());
        
        if (iModel == null) {
            encoding = null;
            return null;
        }
        
        Interpretation result = new Interpretation();
        
        for (Map.Entry<Integer, BooleanSymbol> ival : iModel.entrySet()) {
            // Keys of the integer model are propositions, not negated literals, so decoding yields
            // positive literals.
            Literal lit = encoding.decode(ival.getKey().intValue());
            assert lit.isPositive();
            result.setValue(lit.getSymbol(), ival.getValue());
        }
        
        // The encoding is dropped on both exits so later traces fall back to plain integers.
        encoding = null;
        return result;
    }
    
    /**
     * Runs the search over the integer clauses and, on success, builds the assignment from the
     * solution path: each action adds its proposition and value, and each state adds its unit
     * literals, with later entries overwriting earlier ones. Returns null when the search ends
     * without a goal.
     */
    public Map<Integer, BooleanSymbol> getModel(List<IntEncodedClause> clauses, int maxPropInt) {
        
        DPState iState = generateInitialState(clauses, maxPropInt);
        
        // The engine is stored in the field before the search starts so terminate can interrupt it
        // while doSearch runs.
        searcher = new AStarSearcherForIntCostFn<DPState>(iState, new ClauseCountHeuristic(),
                                                          Long.MAX_VALUE, SearchEngine.GraphType.TREE);
                                                          
                                                          searcher.setTraceStream(traceStream);
                                                          
                                                          searcher.doSearch();
                                                          
                                                          if (!searcher.foundGoalState())
                                                              return null;
                                                          
                                                          Map<Integer, BooleanSymbol> result = new HashMap<Integer, BooleanSymbol>();
                                                          
                                                          Iterator<Pair<IntCostAction,DPState>> sit = searcher.getSolutionPath().iterator();
                                                          while (sit.hasNext()) {
                                                              Pair<IntCostAction, DPState> amt = sit.next();
                                                              
                                                              // A pair without an action contributes only the unit
                                                              // literals of its state.
                                                              if (amt.comp1 != null) {
                                                                  DPAssign dpa = (DPAssign) amt.comp1;
                                                                  result.put(new Integer(dpa.proposition), dpa.value);
                                                              }
                                                              
                                                              // Propositions are scanned from nrProps down to 1,
                                                              // and both polarities are tested in each state.
                                                              for (int i = amt.comp2.nrProps; i > 0; i--) {
                                                                  if (amt.comp2.unitCls.contains(i))
                                                                      result.put(new Integer(i), BooleanSymbol.TRUE);
                                                                  if (amt.comp2.unitCls.contains(-i))
                                                                      result.put(new Integer(i), BooleanSymbol.FALSE);
                                                              }
                                                          }
                                                          
                                                          return result;
    }
    
    /**
     * Interrupts the running search and yields so the search thread can react; it needs getModel
     * to have created the searcher first.
     */
    public void terminate() {
        
        searcher.interrupt();
        Thread.yield();
        
        if (traceStream != null)
            printTrace("terminating search ...");
    }
    
    /**
     * Writes one line per message using the platform default charset; a failed write is printed
     * and otherwise ignored, so it does not stop the solver.
     */
    protected void printTrace(String msg) {
        try {
            traceStream.write((msg + '\n').getBytes());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    /**
     * Builds the root state: clauses for which isTautology returns nonzero are skipped, an empty
     * clause or clashing unit clauses give a contradicted root at once, unit clauses go to unitCls
     * and the rest to the clause list, which is then propagated.
     */
    private DPState generateInitialState(List<IntEncodedClause> clauses, int maxPropInt) {
        
        DPState result = new DPState(maxPropInt);
        
        Iterator<IntEncodedClause> clsIt = clauses.iterator();
        while (clsIt.hasNext()) {
            
            IntEncodedClause cl = clsIt.next();
            
            if (cl.isTautology() == 0) {
                
                switch (cl.size()) {
                    
                    case 0:
                        if (traceStream != null)
                            printTrace("input contains empty clause.");
                        result.emptyClause = true;
                        return result;
                        
                    case 1:
                        // A clash between unit clauses ends construction early, with emptyClause
                        // already set by addUnitClause.
                        if (!result.addUnitClause(cl.literals[0]))
                            return result;
                        continue;
                        
                    default:
                        if (traceStream != null)
                            printTrace("input clause: " + tracedecode(cl));
                        result.nClauses.add(cl);
                }
            } else if (traceStream != null) {
                printTrace("ignoring tautology: " + tracedecode(cl));
            }
        }
        
        // Propagation is skipped when only units remained, since a root with no clauses is already
        // a goal.
        if (!result.nClauses.isEmpty())
            result.propagate();
        
        return result;
    }
    
    /**
     * Renders an integer literal for trace output, as a plain number when no encoding is active.
     */
    private String tracedecode(int ielit) {
        if (encoding == null)
            return Integer.toString(ielit);
        else
            return encoding.decode(ielit).toString();
    }
    
    /**
     * Decodes every literal and reuses the formatting of Clause so traced clauses read like the
     * input.
     */
    private String tracedecode(IntEncodedClause iecl) {
        if (encoding == null)
            return iecl.toString();
        
        List<Literal> lits = new ArrayList<Literal>(iecl.literals.length);
        
        for (int ielit : iecl.literals)
            lits.add(encoding.decode(ielit));
        
        return new Clause(lits).toString();
    }
}
