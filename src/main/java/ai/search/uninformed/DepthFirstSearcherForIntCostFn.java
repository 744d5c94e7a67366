package ai.search.uninformed;

import ai.search.IntCostAction;
import ai.search.SearchEngine;
import ai.search.SearchEngineForIntCostFn;
import ai.search.SearchStateForIntCostFn;

import inf.util.Pair;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Depth-first search that takes successors one at a time, in the order the states give them. A
 * goal state is handed back and never expanded, so the search resumes after it with its next
 * sibling.
 */
public class DepthFirstSearcherForIntCostFn<S extends SearchStateForIntCostFn>
    extends SearchEngineForIntCostFn<S> {
    
    /**
     * An expanded node with the successors not yet taken.
     */
    private class Frame {
        
        private final Node node;
        private final Iterator<Pair<IntCostAction,SearchStateForIntCostFn>> successors;
        
        private Frame(Node node) {
            this.node = node;
            this.successors = expand(node);
        }
    }
    
    /**
     * The initial node until the first doSearch takes it, then null.
     */
    private Node initialNode;
    
    private final Deque<Frame> stack = new ArrayDeque<Frame>();
    
    /**
     * Only GraphType.TREE is offered, so the graph type needs no keeping.
     */
    public DepthFirstSearcherForIntCostFn(S initial, long maxCost, SearchEngine.GraphType type) {
        super(maxCost);
        initialNode = new Node(initial, null, null, 0);
    }
    
    public void doSearch() {
        goalNode = null;
        if (initialNode != null) {
            Node node = initialNode;
            initialNode = null;
            if (reach(node))
                return;
        }
        while (!interrupted && !stack.isEmpty()) {
            Frame top = stack.peek();
            if (!top.successors.hasNext()) {
                stack.pop();
                continue;
            }
            Node child = top.node.child(top.successors.next());
            if (child.cost <= maxCost && reach(child))
                return;
        }
    }
    
    public boolean continuable() {
        return !interrupted && (initialNode != null || !stack.isEmpty());
    }
    
    /**
     * Returns true on a goal; any other node is expanded onto the stack.
     */
    private boolean reach(Node node) {
        if (node.state.isGoalState()) {
            goalNode = node;
            return true;
        }
        stack.push(new Frame(node));
        return false;
    }
}
