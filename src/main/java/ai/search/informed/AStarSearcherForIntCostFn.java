package ai.search.informed;

import ai.search.IntCostAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;

import inf.util.Pair;

import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * A* search: takes the open node of least path cost plus estimated goal distance, and tests for
 * the goal when it takes a node. Among equal estimates the node generated last is taken first.
 */
public class AStarSearcherForIntCostFn<S extends SearchStateForIntCostFn>
    extends SearchEngineForIntCostFn<S> {
    
    /**
     * An open node with its estimate of the total cost.
     */
    private class OpenNode implements Comparable<OpenNode> {
        
        private final Node node;
        private final long estimate;
        private final long order = generated++;
        
        private OpenNode(Node node) {
            this.node = node;
            this.estimate = node.cost + heuristic.goalDistance(node.state);
        }
        
        public int compareTo(OpenNode other) {
            if (estimate != other.estimate)
                return (estimate < other.estimate)? -1 : +1;
            return Long.compare(other.order, order);
        }
    }
    
    private final IntCostHeuristic<S> heuristic;
    
    private final PriorityQueue<OpenNode> open = new PriorityQueue<OpenNode>();
    
    private long generated = 0;
    
    /**
     * Only GraphType.TREE is offered, so the graph type needs no keeping.
     */
    public AStarSearcherForIntCostFn(S initial, IntCostHeuristic<S> heuristic, long maxCost,
                                     SearchEngine.GraphType type) {
        super(maxCost);
        this.heuristic = heuristic;
        open.add(new OpenNode(new Node(initial, null, null, 0)));
    }
    
    public void doSearch() {
        goalNode = null;
        while (!interrupted && !open.isEmpty()) {
            Node node = open.poll().node;
            if (node.state.isGoalState()) {
                goalNode = node;
                return;
            }
            Iterator<Pair<IntCostAction,SearchStateForIntCostFn>> succIt = expand(node);
            while (succIt.hasNext()) {
                Node child = node.child(succIt.next());
                if (child.cost <= maxCost)
                    open.add(new OpenNode(child));
            }
        }
    }
    
    public boolean continuable() {
        return !interrupted && !open.isEmpty();
    }
}
