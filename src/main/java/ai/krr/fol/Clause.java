/*
 * Represents a first-order clause as a sorted array of literals read as their disjunction, with a
 * hash computed once at construction. Sorting in each constructor lets equality, ordering and
 * membership walk or binary-search the arrays by position. The symbol accessors create a fresh
 * collection and let each literal add its own symbols to it. Evaluation is three-valued, with null
 * meaning undetermined.
 */
package ai.krr.fol;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;
import ai.krr.Symbol;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Clause
implements Cloneable, Comparable<Clause>
{
  /**
   * Weights are picked by position modulo 8, so literal 9 reuses primes[1].
   */
  private final static int[] primes = new int[]{ 7867, 7873, 7877, 7879, 7883, 7901, 7907, 7919 };
  static { assert primes.length == 8; }

	protected final Literal[] literals;
	private final int hValue;

	public Clause(Collection<Literal> lits)
    { assert lits != null;
      literals = lits.toArray(new Literal[lits.size()]);
			// Sorting here is what equals, compareTo, contains and containsDuplicates rely on.
			Arrays.sort(literals);
			assert !containsDuplicates();

      int hv = 0;

      for (int i = literals.length - 1; i >= 0; --i)
        { hv += primes[i & 7] * literals[i].hashCode(); }

      // Clearing the sign bit keeps the hash non-negative even after int overflow in the sum.
      hValue = hv & Integer.MAX_VALUE;
    }

		public Clause(Literal... lits)
    { assert lits != null;

      // The given array is kept and sorted in place, so the caller's array is reordered.
      literals = lits;
			Arrays.sort(literals);
			assert !containsDuplicates();

      int hv = 0;

      for (int i = literals.length - 1; i >= 0; --i)
        { hv += primes[i & 7] * literals[i].hashCode(); }

      hValue = hv & Integer.MAX_VALUE;
    }

	@Override
	protected Clause clone()
    { return new Clause(Arrays.copyOf(literals, literals.length)); }

	public int compareTo(Clause other)
		{
		assert other != null;

		// Shorter clauses order first; equal-length clauses compare literal by literal in sorted
		// order.
		int cmpResult = literals.length - other.literals.length;

		if (cmpResult != 0) return cmpResult;

		for (int cidx = 0; cidx < literals.length; ++cidx)
			{
			cmpResult = literals[cidx].compareTo(other.literals[cidx]);

			if (cmpResult != 0) return cmpResult;
			}

		return 0;
		}

	public final Literal[] getLiterals() { return literals; }

	public int size()
		{ return literals.length; }

	public boolean contains(Literal literal)
		{
		// Binary search is valid only because the constructors sorted the literals.
		if (Arrays.binarySearch(literals, literal) >= 0) return true;

		return false;
		}

	public Set<Symbol> getConstants()
    { Set<Symbol> result = new HashSet<Symbol>();

      for (Literal lit : literals)
        { lit.addConstants(result); }

      return result;
    }

	public Set<Variable> getVariables()
    { Set<Variable> result = new HashSet<Variable>();

      for (Literal lit : literals)
        { lit.addFreeVariables(result, result); }

      return result;
    }

	public Map<Symbol, Integer> getFunctions()
    { Map<Symbol, Integer> result = new HashMap<Symbol, Integer>();

      for (Literal lit : literals)
        { lit.addFunctions(result); }

      return result;
    }

	public Map<NamedSymbol, Integer> getPredicates()
    { Map<NamedSymbol, Integer> result = new HashMap<NamedSymbol, Integer>();

      for (Literal lit : literals)
        { lit.addPredicates(result); }

      return result;
    }

	public Sentence toSentence()
    { switch (literals.length)
        { case 0: return TruthValue.FALSE;
          case 1: return literals[0];

          default:
            return new ConnectedSentence(ConnectedSentence.Connective.OR, literals);
        }
    }

	/**
	 * Returns TRUE as soon as any literal is true; otherwise null if some literal was
	 * undetermined, else FALSE. For example, results FALSE and null give null.
	 */
	public BooleanSymbol evaluate(Interpretation ipt, Substitution s)
		{
    assert ipt != null;

    boolean hasNull = false;

		for (Literal lit : literals)
			{ BooleanSymbol tvL = lit.evaluate(ipt, s);

        if (tvL == BooleanSymbol.TRUE) return BooleanSymbol.TRUE;
        if (tvL == null) hasNull = true;
      }

    return hasNull ? null : BooleanSymbol.FALSE;
		}

	@Override
	public String toString()
		{
		String result = "(";

		for (Literal lit : literals)
			{ result = result + " " + lit.toString(); }

		return result + ')';
		}

	@Override
	public boolean equals(Object obj)
    {
    if (obj instanceof Clause)
      { return equals((Clause)obj); }

    return false;
    }

	public boolean equals(Clause other)
		{
		if (other == this) return true;

		// The cached hash and the length are compared first, which cheaply rejects most unequal
		// clauses before any literal is checked.
		if (hValue != other.hValue || literals.length != other.literals.length)
      return false;

		for (int i = literals.length - 1; i >= 0; --i)
			{ if (!literals[i].equals(other.literals[i])) return false; }

		return true;
		}

	@Override
	public final int hashCode()
    { return hValue; }

	private boolean containsDuplicates()
		{
		// Checking only neighbours suffices because sorting places equal literals next to each
		// other.
		for (int i = literals.length - 1; i > 0; --i)
			{ if (literals[i].equals(literals[i - 1])) return true; }

		return false;
		}
	}
