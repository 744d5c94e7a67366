/*
 * Wraps one sentence and negates it. evaluate flips a known truth value. skolemize, toCNF and
 * toDNF drop this node and pass the negation down as a flipped isNegated flag. The collector
 * methods delegate to the contained sentence.
 */
package ai.krr.fol;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;
import ai.krr.Symbol;

import java.util.Map;
import java.util.Set;

public class NegatedSentence extends Sentence
{
    private static final int ORDERING_INDEX = 3;
    protected final Sentence contained;
    
    public NegatedSentence(Sentence stmt)
    {
        assert (stmt != null);
        contained = stmt;
    }
    
    @Override
    public final NegatedSentence clone()
    {
        // Shares the contained sentence rather than copying it.
        return new NegatedSentence(contained);
    }
    
    @Override
    public NegatedSentence clone(Substitution s)
    {
        return new NegatedSentence(contained.clone(s));
    }
    
    @Override
    public final int getDepth()
    {
        return contained.getDepth() + 1;
    }
    
    @Override
    public final boolean exceedsDepth(int depth)
    {
        // The negation uses one level of the budget, matching getDepth.
        return contained.exceedsDepth(depth-1);
    }
    
    @Override
    public final int getClassOrderIndex()
    {
        return ORDERING_INDEX;
    }
    
    @Override
    public int compareTo(Sentence other)
    {
        assert (other != null);
        if(other instanceof NegatedSentence)
            return compareTo((NegatedSentence)other);
        else
        {
            assert (ORDERING_INDEX != other.getClassOrderIndex());
            // Orders by kind rank: against a literal this gives 3-2 = 1, so negations sort after
            // literals.
            return ORDERING_INDEX - other.getClassOrderIndex();
        }
    }
    
    @Override
    public BooleanSymbol evaluate(Interpretation ipt, Substitution s)
    {
        // Unlike Literal.evaluate, this requires a non-null s even when the content is ground.
        assert ((ipt != null) && (s != null));
        BooleanSymbol val = contained.evaluate(ipt, s);
        // An unknown (null) value stays unknown, and only a known value is negated.
        return (val==null)?val:BooleanSymbol.not(val);        
    }
    
    public final Sentence getContainedSentence()
    {
        return contained;
    }
    
    public int compareTo(NegatedSentence other)
    {
        // Two negations order as their contents do.
        return contained.compareTo(other.contained);
    }
    
    @Override
    protected void addConstants(Set<Symbol> sys)
    {
        contained.addConstants(sys);
    }
    
    @Override
    protected void addFunctions(Map<Symbol, Integer> sys)
    {
        contained.addFunctions(sys);
    }
    
    @Override
    protected void addPredicates(Map<NamedSymbol, Integer> sys)
    {
        contained.addPredicates(sys);
    }
    
    @Override
    protected void addFreeVariables(Set<Variable> free, Set<Variable> bound)
    {
        contained.addFreeVariables(free, bound);
    }
    
    @Override
    protected void addBoundVariables(Set<Variable> bound)
    {                
        contained.addBoundVariables(bound);
    }
    
    @Override
    protected Sentence skolemize(boolean isNegated, Term[] uqVars, Substitution s)
    {
        assert ((uqVars != null) && (s != null));
        // The flipped flag makes a nested literal change sign and a nested EXISTS act as FORALL
        // and vice versa. Two nested negations cancel.
        return contained.skolemize(!isNegated, uqVars, s);
    }
    
    @Override
    protected Sentence toCNF(boolean isNegated)
    {
        return contained.toCNF(!isNegated);
    }
    
    @Override
    protected Sentence toDNF(boolean isNegated)
    {
        return contained.toDNF(!isNegated);
    }
    
    @Override
    public String toString()
    {                
        return "~" + contained.toString();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof NegatedSentence)
            return equals((NegatedSentence)obj);
        return false;
    }
    
    public boolean equals(NegatedSentence other)
    {
        return contained.equals(other.contained);
    }
    
    @Override
    public int hashCode()
    {
        // XOR with 1 flips the low bit, so a negation usually hashes differently from its content
        // while equal contents still give equal hashes.
        return contained.hashCode()^1;
    }
}
