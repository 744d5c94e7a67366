/*
 * Represents an EXISTS or FORALL over one or more variables and a body sentence. evaluate binds
 * each variable through the substitution to an anonymous symbol. It then sets those symbols in the
 * interpretation to successive tuples of domain elements, stopping once the result is decided.
 * skolemize removes the quantifier: existentials in effect become Skolem constants or Skolem
 * function terms over the enclosing universal variables, and universals are added to that list.
 * toCNF and toDNF throw on this node.
 */
package ai.krr.fol;

import ai.krr.AnonymousSymbol;
import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;
import ai.krr.Symbol;

import inf.util.TupleEnumerator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QuantifiedSentence extends Sentence
{
    public static enum Quantifier { EXISTS, FORALL };
    
    /**
     * compareTo asserts that every other sentence kind ranks lower than this.
     */
    private static final int ORDERING_INDEX = 6;
    
    /**
     * Type given to the symbol of a variable that has no declared type during evaluation.
     */
    private static final NamedSymbol thing = NamedSymbol.getInternalSymbol("Thing");
    /**
     * Base symbols for fresh Skolem constants and Skolem function symbols.
     */
    private static final NamedSymbol skolemC = NamedSymbol.getInternalSymbol("SKC");
    private static final NamedSymbol skolemF = NamedSymbol.getInternalSymbol("SKF");
    
    protected final Quantifier quantifier;
    protected final Variable[] variables;
    protected final Sentence contained; 
    
    public QuantifiedSentence(Quantifier q, Variable var, Sentence content)
    {
        assert ((q != null) && (var != null) && (content != null));
        quantifier = q;
        variables = new Variable[] { var };
        contained = content;
    }
    
    public QuantifiedSentence(Quantifier q, Variable[] vars, Sentence content)
    {
        assert ((q != null) && (vars.length >= 1) && (content != null));
        quantifier = q;
        variables = vars;
        contained = content;
    }
    
    @Override
    public QuantifiedSentence clone()
    {
        return new QuantifiedSentence(quantifier, Arrays.copyOf(variables, variables.length), contained);
    }
    
    @Override
    public QuantifiedSentence clone(Substitution s)
    {
        assert (s != null);
        Variable[] vars = new Variable[variables.length];
        for(int i=variables.length-1; i>=0; i--)
        {
            // A bound variable is renamed only when s maps it to another term, and the cast
            // requires that term to be a Variable.
            Variable rplv = (Variable)s.getValue(variables[i]);
            vars[i] = (rplv==null)?variables[i]:rplv;
        }
        return new QuantifiedSentence(quantifier, vars, contained.clone(s));
    }
    
    @Override
    public int getDepth()
    {
        // Each variable adds one level: two variables over a body of depth 1 give 3.
        return contained.getDepth()+variables.length;
    }
    
    @Override
    public boolean exceedsDepth(int depth)
    {
        return contained.exceedsDepth(depth-variables.length);
    }
    
    @Override
    public final int getClassOrderIndex()
    {
        return ORDERING_INDEX;
    }
    
    @Override
    public int compareTo(Sentence stmt)
    {
        assert (stmt != null);
        if(stmt instanceof QuantifiedSentence)
            return compareTo((QuantifiedSentence)stmt);
        else
        {
            assert (ORDERING_INDEX > stmt.getClassOrderIndex());
            return 1;
        }
    }
    
    @Override
    public BooleanSymbol evaluate(Interpretation ipt, Substitution s)
    {
        assert ((ipt != null) && (s != null));
        
        AnonymousSymbol[] vsys = new AnonymousSymbol[variables.length];
        // Values an enclosing evaluation gave the symbols, put back before returning.
        Object[] outerValues = new Object[variables.length];
        // Each variable gets an anonymous symbol standing for its current value. If s already
        // binds the variable, from an enclosing evaluation, that symbol is reused and its value
        // saved. Otherwise a fresh symbol is made and bound in s as a Constant, and that binding
        // stays in s after return.
        for(int i=variables.length-1; i>=0; i--)
        {
            Term viTerm = s.getValue(variables[i]);
            if(viTerm == null)
            {
                vsys[i] = new AnonymousSymbol(variables[i].theType==null?thing:variables[i].theType);
                boolean unified = s.unify(variables[i], new Constant(vsys[i]));
                assert unified;
            }
            else
            {
                assert (viTerm instanceof Constant);
                vsys[i] = (AnonymousSymbol)((Constant)viTerm).theSy;
                outerValues[i] = ipt.getValue(vsys[i]);
            }
        }
         
        boolean nullEval = false;
        TupleEnumerator<Object> valEnum = new TupleEnumerator<Object>(ipt.domain.toArray(new Object[ipt.domain.size()]), vsys.length);
        while(valEnum.hasNext())
        {
            Object[] values = valEnum.next();
            // Only positions from firstChanged() onward are rewritten in ipt. Earlier ones still
            // hold their values from the previous tuple.
            for(int i=valEnum.firstChanged(); i<values.length; i++)
            {
                assert (values[i] != null);
                ipt.setValue(vsys[i], values[i]);
            }
            
            BooleanSymbol eval = contained.evaluate(ipt, s);
            // EXISTS returns TRUE at the first TRUE body value and FORALL returns FALSE at the
            // first FALSE. An unknown value only sets nullEval, because a later tuple may still
            // decide the result.
            if (eval == null)
                nullEval = true;
            else if (quantifier == Quantifier.EXISTS)
            {
                if(eval == BooleanSymbol.TRUE)
                    return restore(ipt, vsys, outerValues, BooleanSymbol.TRUE);
            }
            else if(eval == BooleanSymbol.FALSE)
                return restore(ipt, vsys, outerValues, BooleanSymbol.FALSE);
        }
        
        // With no deciding tuple, any unknown makes the result null; otherwise EXISTS gives FALSE
        // and FORALL gives TRUE. For FORALL, body values TRUE, null, TRUE give null.
        if(nullEval)
            return restore(ipt, vsys, outerValues, null);
        else
            return restore(ipt, vsys, outerValues, (quantifier==Quantifier.EXISTS)?BooleanSymbol.FALSE:BooleanSymbol.TRUE);
    }
    
    /**
     * Gives the symbols of variables that an enclosing quantifier also binds their values back,
     * so that the enclosing tuple is unchanged, and returns the result.
     */
    private static BooleanSymbol restore(Interpretation ipt, AnonymousSymbol[] vsys, Object[] outerValues, BooleanSymbol result)
    {
        // Null entries belong to fresh symbols, which keep the last tuple value they were given.
        for(int i=vsys.length-1; i>=0; i--)
            if(outerValues[i] != null)
                ipt.setValue(vsys[i], outerValues[i]);
        return result;
    }
    
    public final Quantifier getQuantifier()
    {
        return quantifier;
    }
    
    public final Variable[] getVariables()
    {
        return variables;
    }
    
    public final Sentence getContent()
    {
        return contained;
    }
    
    public int compareTo(QuantifiedSentence stmt)
    {
        assert (stmt != null);
        if (this == stmt)
            return 0;
        // Order: quantifier (EXISTS before FORALL), then variables pairwise, then the number of
        // variables, then the contents.
        int cmpResult = quantifier.compareTo(stmt.quantifier);
        if (cmpResult != 0)
            return cmpResult;
        int clength = Math.min(variables.length, stmt.variables.length);
        for(int cidx=0; cidx<clength; cidx++)
        {
            cmpResult = variables[cidx].compareTo(stmt.variables[cidx]);
            if (cmpResult != 0)
                return cmpResult;
        }
        if (variables.length != stmt.variables.length)
            return variables.length - stmt.variables.length;
        return contained.compareTo(stmt.contained);
    }
    
    @Override
    protected void addConstants(Set<Symbol> sys)
    {
        for (Variable var: variables)
            var.addConstants(sys);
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
    protected void addBoundVariables(Set<Variable> bound)
    {
        for (Variable var: variables)
            bound.add(var);
        contained.addBoundVariables(bound);
    }
    
    @Override
    protected void addFreeVariables(Set<Variable> free, Set<Variable> bound)
    {
        // Copies bound, so this quantifier's variables count as bound only inside its own body and
        // not in sibling sentences that share the caller's set.
        Set<Variable> moreBound = new HashSet<Variable>(bound);
        for (Variable var: variables)
            moreBound.add(var);
        contained.addFreeVariables(free, moreBound);
    }
    
    @Override
    protected Sentence skolemize(boolean isNegated, Term[] uqVars, Substitution s)
    {
        assert ((uqVars != null) && (s != null));
        // EXISTS, or FORALL under a pending negation, is existential in effect.
        if((!isNegated && (quantifier == Quantifier.EXISTS)) || (isNegated && (quantifier == Quantifier.FORALL)))
        {
            for(Variable evar: variables)
            {                
                // With no enclosing universal variables, each variable becomes a new Skolem
                // constant; otherwise it becomes a new Skolem function over them. For FORALL x
                // EXISTS y P(x,y), y is bound to a fresh function of x, and the literal's clone
                // under s then holds that term.
                Term skTerm = (uqVars.length == 0)?
                    new Constant(new AnonymousSymbol(skolemC)):
                    new FunctionTerm(new AnonymousSymbol(skolemF), uqVars);
                boolean unified = s.unify(evar, skTerm);
                assert unified;
            }
            // The quantifier node is dropped, and only the skolemized body is returned.
            return contained.skolemize(isNegated, uqVars, s);            
        }
        else
        {
            // Universal in effect: a copy of the list gets this quantifier's variables appended,
            // so Skolem terms deeper in the body depend on them while the caller's array stays
            // unchanged.
            Term[] moreVars = Arrays.copyOf(uqVars, uqVars.length+variables.length);
            for(int i=variables.length-1; i>=0; i--)
                moreVars[uqVars.length+i] = variables[i];
            return contained.skolemize(isNegated, moreVars, s);
        }
    }
    
    @Override
    protected Sentence toCNF(boolean isNegated)
    {   
        // quantified sentences cannot be converted directly
        throw new IllegalStateException();
    }
    
    @Override
    protected Sentence toDNF(boolean isNegated)
    {
        // quantified sentences cannot be converted directly
        throw new IllegalStateException();
    }
    
    @Override
    public String toString()
    {   
        // Prints the quantifier name and its variables in parentheses, then the body, all wrapped
        // in one more pair of parentheses.
        String result = "((" + quantifier.toString();
        for(Variable v: variables)
            result += " " + v.toString();
        return result + ')' + contained.toString() + ')';
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof QuantifiedSentence)
            return equals((QuantifiedSentence)obj);
        return false;
    }
    
    public boolean equals(QuantifiedSentence other)
    {
        if(other == this)
            return true;
        // Variables are compared by identity and position, so otherwise equal sentences with
        // renamed variables are unequal.
        if ((quantifier != other.quantifier) || (variables.length != other.variables.length))
            return false; 
        for(int cidx=variables.length-1; cidx>=0; cidx--)
            if (variables[cidx] != other.variables[cidx])
                return false;   
        return contained.equals(other.contained);
    }
    
    @Override
    public int hashCode()
    {
        int result = quantifier.ordinal()+Arrays.hashCode(variables);
        // The quantifier ordinal plus the variables' array hash is multiplied by the body hash.
        // The product wraps on overflow and is masked non-negative.
        return (result*contained.hashCode())&0x7FFFFFFF;
    }
}
