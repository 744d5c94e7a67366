/*
 * Holds a truth assignment as a map from named symbols to boolean values, against which sentences
 * are evaluated. satisfies and falsifies assert that every proposition of the sentence is assigned
 * before evaluating it. The nested iterator enumerates all assignments of a fixed symbol set by
 * mutating one shared Interpretation in place. Each next call therefore returns the same object,
 * so a caller that keeps a result across calls needs to clone it.
 */
package ai.krr.propositions;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Interpretation
{
  // -------------------------  inner classes
  
  public static class InterpretationIterator implements Iterator<Interpretation>
  { private Interpretation current= new Interpretation();
    /**
     * Number of assignments still to return; starts at 2^n for n symbols.
     */
    private int iCount;
    private NamedSymbol[] sys;
    
    public InterpretationIterator(Set<NamedSymbol> sys)
    { this.sys= sys.toArray(new NamedSymbol[sys.size()]);
      // Starting from all TRUE makes the first next call wrap every value to FALSE, so the
      // sequence begins at the all-FALSE assignment.
      for (int si= this.sys.length-1; si >= 0; si--)
        current.setValue(this.sys[si], BooleanSymbol.TRUE);
      // An empty symbol set gives a count of 1, so exactly one empty interpretation is produced.
      iCount= 1 << this.sys.length; 
    }

    public boolean hasNext()
    { if (iCount > 0)
        return true;
      return false;
    }

    /**
     * Acts as a binary counter with FALSE as 0, TRUE as 1 and the last symbol as the lowest digit:
     * TRUE digits become FALSE until a FALSE one is set to TRUE. For two symbols the results are
     * FF, FT, TF, TT; the first call carries through every digit without breaking.
     */
    public Interpretation next()
    { iCount--;
      for (int si= sys.length - 1; si >= 0; si--)
      { NamedSymbol sy= sys[si];
        BooleanSymbol val= current.getValue(sy);
        if (val == BooleanSymbol.FALSE)
        { current.setValue(sy,BooleanSymbol.TRUE);
          break;
        }
        assert val == BooleanSymbol.TRUE;
        current.setValue(sy,BooleanSymbol.FALSE);
      }
      // The same instance is returned on every call and is changed by the next one.
      return current;
    }

    public void remove()
    { throw new UnsupportedOperationException();
    }
  }  
  // ----------------- instance variables
  
  protected HashMap<NamedSymbol,BooleanSymbol> values;

  // -------------------- constructor methods
  
  /**
   * An empty interpretation.
   */

  public Interpretation()
  { values= new HashMap<NamedSymbol,BooleanSymbol>();
  }
  
  private Interpretation(HashMap<NamedSymbol,BooleanSymbol> values)
  { this.values= values;
  }

  // -------------------- instance methods

  public Interpretation clone()
  { HashMap<NamedSymbol,BooleanSymbol> result=
                    new HashMap<NamedSymbol,BooleanSymbol>(values.size() + 1);
    // Copying the entries into a new map lets the clone and the original be changed independently.
    result.putAll(values);
    return new Interpretation(result);
  }

  /**
   * Makes val the new value of prop.
   * @param prop
   * @param val
   */

  public void setValue(NamedSymbol prop, BooleanSymbol val)
  { assert val != null;
    values.put(prop, val);
  }

  /**
   * @param prop the proposition to evaluate
   * @return value assigned to prop
   */

  public BooleanSymbol getValue(NamedSymbol prop)
  { assert prop != null;
    return values.get(prop);
  }
  
  /**
   * @param stmt
   * @return true iff stmt is true in this Interpretation.
   */
  
  public boolean satisfies(Sentence stmt)
  { assert assignsAll(stmt);
    // Any result other than TRUE, including null, counts as not satisfied.
    if (stmt.evaluate(this) == BooleanSymbol.TRUE)
      return true;
    return false;
  }

  /**
   * @param stmt
   * @return true iff stmt is false in this Interpretation.
   */

  public boolean falsifies(Sentence stmt)
  { assert assignsAll(stmt);
    if (stmt.evaluate(this) == BooleanSymbol.FALSE)
      return true;
    return false;
  }

  /**
   * @param stmt
   * @return true iff values maps each proposition of stmt.
   */

  public boolean assignsAll(Sentence stmt)
  { TreeSet<NamedSymbol> sySet= new TreeSet<NamedSymbol>();
    stmt.addPropositions(sySet);
    for (NamedSymbol sy : sySet)
    { if (!values.containsKey(sy))
        return false;
    }
    return true;
  }

  /**
   * @return a high-level representation of this Interpretation
   */

  public String toString()
  { String result= "{";
    Iterator<Map.Entry<NamedSymbol,BooleanSymbol>> enti=
                                   values.entrySet().iterator();
    if (enti.hasNext())
    { Map.Entry<NamedSymbol,BooleanSymbol> asgn= enti.next();
      result += (asgn.getKey().toString() + '=' + asgn.getValue());
    }
    while (enti.hasNext())
    { Map.Entry<NamedSymbol,BooleanSymbol> asgn= enti.next();
      result += (", " + asgn.getKey().toString() +
                 '=' + asgn.getValue());
    }
    return result + '}';
  }

  public boolean equals(Object obj)
  { if (obj instanceof Interpretation)
      return equals((Interpretation) obj);
    return false;
  }

  public boolean equals(Interpretation ipt)
  { return values.equals(ipt.values);
  }

  public int hashCode()
  { return Math.abs(values.hashCode());
  }
}
