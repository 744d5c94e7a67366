/*
 * Decides validity, inconsistency, model existence, equivalence and entailment by evaluating the
 * sentences under every assignment of the propositions they contain. Each method collects the
 * symbols into a sorted set, builds an Interpretation.InterpretationIterator over them and stops
 * at the first deciding assignment, so the cost grows as 2^n evaluations for n propositions.
 */
package ai.krr.propositions;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;

import java.util.Collection;
import java.util.TreeSet;

/**
 * A very straight forward implementation of a prover,  based on the evaluation method
 * of Sentences and iterating over all interpretations.
 */

public class InterpretationEnumerator implements TheoremProver
{
  public InterpretationEnumerator()
  {
  }

  /**
   * Valid means no assignment falsifies it; a sentence without propositions is checked once, under
   * the empty interpretation.
   */
  public boolean isValid(Sentence stmt)
  { TreeSet<NamedSymbol> sySet= new TreeSet<NamedSymbol>();
    stmt.addPropositions(sySet);
    Interpretation.InterpretationIterator iit= new Interpretation.InterpretationIterator(sySet);
    while (iit.hasNext())
    { if (iit.next().falsifies(stmt))
        return false;
    }
    return true;
  }

  public boolean isInconsistent(Sentence stmt)
  { TreeSet<NamedSymbol> sySet= new TreeSet<NamedSymbol>();
    stmt.addPropositions(sySet);
    Interpretation.InterpretationIterator iit= new Interpretation.InterpretationIterator(sySet);
    while (iit.hasNext())
    { if (iit.next().satisfies(stmt))
        return false;
    }
    return true;
  }

  /**
   * Returns the iterator's shared instance; it stays fixed once returned because the iterator is
   * no longer advanced.
   */
  public Interpretation getModel(Sentence stmt)
  { TreeSet<NamedSymbol> sySet= new TreeSet<NamedSymbol>();
    stmt.addPropositions(sySet);
    Interpretation.InterpretationIterator iit= new Interpretation.InterpretationIterator(sySet);
    while (iit.hasNext())
    { Interpretation ipt= iit.next();
      if (ipt.satisfies(stmt))
        return ipt;
    }
    return null;
  }

  public boolean equivalent(Sentence stmt1, Sentence stmt2)
  { TreeSet<NamedSymbol> sySet= new TreeSet<NamedSymbol>();
    stmt1.addPropositions(sySet);
    stmt2.addPropositions(sySet);
    Interpretation.InterpretationIterator iit= new Interpretation.InterpretationIterator(sySet);
    while (iit.hasNext())
    { Interpretation ipt= iit.next();
      // Both sentences are fully assigned because the propositions of both were collected.
      if (stmt1.evaluate(ipt) != stmt2.evaluate(ipt))
        return false;
    }
    return true;
  }

  /**
   * Entailment holds when every assignment that falsifies no axiom makes stmt TRUE; with an empty
   * axiom collection this reduces to validity of stmt.
   */
  public boolean follows(Sentence stmt, Collection<Sentence> axioms)
  { TreeSet<NamedSymbol> sySet= new TreeSet<NamedSymbol>();
    // The statement's propositions are enumerated too, so it is fully assigned in every
    // interpretation, as in equivalent.
    stmt.addPropositions(sySet);
    for (Sentence s : axioms)
      s.addPropositions(sySet);
    Interpretation.InterpretationIterator iit= new Interpretation.InterpretationIterator(sySet);
    while (iit.hasNext())
    { Interpretation ipt= iit.next();
      // only interpretations in which no axiom is false must satisfy stmt
      axiomsCheck:
      { for (Sentence s : axioms)
        { if (ipt.falsifies(s))
            break axiomsCheck;
        }
        if (stmt.evaluate(ipt) != BooleanSymbol.TRUE)
          return false;
      }
    }
    return true;
  }
}
