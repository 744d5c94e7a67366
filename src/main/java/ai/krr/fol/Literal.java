/*
 * Represents a signed predicate applied to an array of terms, the atomic sentence of this logic,
 * and implements each Sentence operation on it. Both constructors compute a hash once from the
 * predicate, the sign and the arguments. equals uses that hash as a quick reject and hashCode
 * returns it, so the argument array must not change after construction. Conversions never wrap a
 * literal in another node: a pending negation is folded into the sign. unify, complements and
 * equals first require the same predicate object and the same argument count.
 */
package ai.krr.fol;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;
import ai.krr.Symbol;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Literal extends Sentence
{
    /**
     * Multipliers for argument hashes, picked by position i&7, so arguments eight places apart
     * (positions 0 and 8) share one.
     */
    private static int[] primes = new int[] {947, 953, 967, 971, 977, 983, 991, 997};
    private static final int ORDERING_INDEX = 2;
    
    private final boolean sign;
    private final NamedSymbol predicate;
    private final Term[] arguments;
    private final int hValue;
    
    static
    {
        // The hash loops index this array with i&7, which stays in range only while there are
        // exactly eight entries.
        assert (primes.length == 8);
    }
    
    public Literal(boolean sign, NamedSymbol pSymbol, List<Term> someTerms)
    {
        assert ((pSymbol != null) && (someTerms != null));
        this.sign = sign;        
        predicate = pSymbol;
        // Copies the list into a fresh array, whereas the varargs constructor keeps the caller's
        // array.
        arguments = someTerms.toArray(new Term[someTerms.size()]);
        
        // The sign adds one of two different constants, so P(a) and its negation usually hash
        // differently. Each argument then adds its hash times its position's multiplier, and the
        // sum wraps on overflow.
        int hv = predicate.hashCode() + (sign? 7823: 7829);
        for(int i=arguments.length-1; i>=0; i--)
            hv+=primes[i&7]*arguments[i].hashCode();
        
        // Clears the sign bit, so the stored hash is never negative.
        hValue = hv&0x7FFFFFFF;
    }
    
    public Literal(boolean sign, NamedSymbol pSymbol, Term... someTerms)
    {
        assert ((pSymbol != null) && (someTerms != null));
        this.sign = sign;
        predicate = pSymbol;
        // Keeps the caller's array itself, and getArguments hands it out. Changing it later would
        // leave hValue stale.
        arguments = someTerms;
        
        int hv = predicate.hashCode() + (sign? 7823: 7829);
        for(int i=arguments.length-1; i>=0; i--)
            hv+=primes[i&7]*arguments[i].hashCode();
        
        hValue = hv&0x7FFFFFFF;
    }
    
    @Override
    public Literal clone()
    {
        return new Literal(sign, predicate, Arrays.copyOf(arguments, arguments.length));
    }
    
    @Override
    public Literal clone(Substitution s)
    {
        assert (s != null);
        Term[] terms = new Term[arguments.length];
        for(int i=arguments.length-1; i>=0; i--)
            terms[i] = arguments[i].clone(s);
        return new Literal(sign, predicate, terms);
    }
    
    @Override
    public int getDepth()
    {
        int maxDepth = 0;
        for(Term arg: arguments)
        {
            int d = arg.getDepth();
            if(d>maxDepth)
                maxDepth = d;
        }
        // A negative literal counts its negation as an extra level: if the deepest argument has
        // depth 1, the result is 3 for a negative literal and 2 for a positive one.
        return maxDepth + (sign?1:2);
    }
    
    @Override
    public boolean exceedsDepth(int depth)
    {
        // Mirrors getDepth without computing it fully. With depth 1 a negative literal exceeds at
        // once; otherwise each argument is checked against the remaining budget.
        int localD = sign?1:2;
        if(depth < localD)
            return true;     
        for(Term arg: arguments)
            if(arg.exceedsDepth(depth-localD))
                return true;
        return false;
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
        if(other instanceof Literal)
            return compareTo((Literal)other);
        else
        {
            assert (ORDERING_INDEX != other.getClassOrderIndex());
            // Orders by kind rank: against a negated sentence this gives 2-3 = -1, so literals
            // sort first.
            return ORDERING_INDEX - other.getClassOrderIndex();
        }
    }
    
    @Override
    public BooleanSymbol evaluate(Interpretation ipt, Substitution s)
    {
        // s may be null only for a ground literal, whose arguments need no bindings.
        assert ((ipt != null) && ((s != null) || isGround()));
        Object[] args = new Object[arguments.length];
        for(int i=arguments.length-1; i>=0; i--)
            if((args[i]=arguments[i].evaluate(ipt, s)) == null)
                return null;
        
        BooleanSymbol val = ipt.getTruthValue(predicate, args);
        // If any argument or the predicate has no value in ipt, the result is null (unknown). Only
        // a known value is flipped for a negative literal.
        return (sign||(val == null))?val:BooleanSymbol.not(val);
    }
    
    public final boolean isPositive()
    {
        return sign;
    }
    
    public final NamedSymbol getPredicate()
    {
        return predicate;
    }
    
    public final Term[] getArguments()
    {
        return arguments;
    }
    
    public boolean isFunctionFree()
    {
        for(Term arg: arguments)
            if(arg instanceof FunctionTerm)
                return false;
        return true;
    }
    
    public boolean isGround()
    {
        for(Term arg: arguments)
            if(!arg.isGround())
                return false;
        return true;
    }
    
    public boolean unify(Literal other, Substitution s)
    {
        assert ((other != null) && (s != null));
        // Predicates are compared by reference, so two distinct symbol objects are different
        // predicates here.
        if((sign != other.sign) || (predicate != other.predicate) || (arguments.length != other.arguments.length))
            return false;
        // All argument pairs unify into the one substitution s, so a variable bound by one pair
        // constrains the others.
        for(int i=arguments.length-1; i>=0; i--)
            if (!arguments[i].unify(other.arguments[i], s))
                return false;
        return true;
    }
    
    public boolean complements(Literal other)
    {
        assert (other != null);        
        // Opposite sign, the same predicate and arity, and pairwise equal arguments, with no
        // substitution applied.
        if((sign == other.sign) || (predicate != other.predicate) || (arguments.length != other.arguments.length))
            return false;
        for(int i=arguments.length-1; i>=0; i--)
            if (!arguments[i].equals(other.arguments[i]))
               return false;
        return true;
    }
    
    public boolean complements(Literal other, Substitution s)
    {
        assert ((other != null) && (s != null));
        // Like unify but requires opposite signs, so +P(x) and -P(a) complement once x and a unify
        // in s.
        if((sign == other.sign) || (predicate != other.predicate) || (arguments.length != other.arguments.length))
            return false;
        for(int i=arguments.length-1; i>=0; i--)
            if (!arguments[i].unify(other.arguments[i], s))
                return false;
        return true;
    }
    
    public int compareTo(Literal other)
    {
        assert (other != null);
        if(this == other)
            return 0;
        int compres = predicate.compareTo(other.predicate);
        if(compres != 0)
            return compres;
        // With the same predicate, the negative literal sorts before the positive one.
        if(sign != other.sign)
            return sign?1:-1;     
        int mlength = Math.min(arguments.length, other.arguments.length);
        for(int i=0; i<mlength; i++)
        {
            compres = arguments[i].compareTo(other.arguments[i]);
            if(compres != 0)
                return compres;
        }
        // When one argument list is a prefix of the other, the shorter sorts first: 1 argument
        // against 3 gives -2.
        return arguments.length - other.arguments.length;
    }
    
    @Override
    protected void addConstants(Set<Symbol> sys)
    {
        for(Term arg: arguments)
            arg.addConstants(sys);
    }
    
    @Override
    protected void addFunctions(Map<Symbol, Integer> sys)
    {
        for(Term arg: arguments)
            arg.addFunctions(sys);        
    }
    
    @Override
    protected void addPredicates(Map<NamedSymbol, Integer> sys)
    {
        Integer arity = sys.get(predicate);
        // The first occurrence records the predicate's arity, and later ones only assert the same
        // count.
        if(arity == null)
            sys.put(predicate, new Integer(arguments.length));
        else
            assert (arity.intValue() == arguments.length);
    }
    
    @Override
    protected void addFreeVariables(Set<Variable> free, Set<Variable> bound)
    {
        for(Term arg: arguments)
            arg.addFreeVariables(free, bound);
    }
    
    @Override
    protected final void addBoundVariables(Set<Variable> bound)
    {   
        return;
    }
    
    @Override
    protected Sentence skolemize(boolean isNegated, Term[] uqVars, Substitution s)
    {
        assert (s != null);
        Term[] terms = new Term[arguments.length];
        for(int i=arguments.length-1; i>=0; i--)
            terms[i] = arguments[i].clone(s);
        // Cloning under s replaces variables already bound to Skolem terms. XOR folds an enclosing
        // negation into the sign: sign true with isNegated true gives a negative literal.
        return new Literal(sign^isNegated, predicate, terms);
    }
    
    @Override
    protected Sentence toCNF(boolean isNegated)
    {
        // A literal is already in normal form. Only the pending negation is folded into the sign,
        // and the argument array is shared with this literal.
        return new Literal(sign^isNegated, predicate, arguments);
    }
    
    @Override
    protected Sentence toDNF(boolean isNegated)
    {
        return new Literal(sign^isNegated, predicate, arguments);
    }
    
    @Override
    public String toString()
    {
        if(arguments.length == 0)
            return (sign?"+":"-") + predicate.toString() + "()";
        
        String result = (sign?"+":"-") + predicate.toString() + '(' + arguments[0].toString();
        for(int i=1; i<arguments.length; i++)
            result += "," + arguments[i].toString();
        return result + ')';
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof Literal)
            return equals((Literal)obj);
        return false;
    }
    
    public boolean equals(Literal other)
    {
        if (other == this)
            return true;
        // The cached hash rejects most unequal literals before any argument is compared.
        if((hValue != other.hValue) || (sign != other.sign) || (predicate != other.predicate)
                                   || (arguments.length != other.arguments.length))
            return false;
        for(int i=arguments.length-1; i>=0; i--)
            if(!arguments[i].equals(other.arguments[i]))
                return false;
        return true;
    }
    
    @Override
    public final int hashCode()
    {
        return hValue;
    }
}
