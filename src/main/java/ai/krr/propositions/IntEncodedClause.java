package ai.krr.propositions;

import ai.krr.NamedSymbol;

import inf.compilers.ExpressivenessException;
import inf.compilers.LexicalAnalyzer;
import inf.compilers.SyntaxAdaptable;
import inf.compilers.SyntaxAdaptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * An immutable IntEncodedClause is a disjunction of propositions
 * that is encoded in the form 
 * of an array of nonzero int's, where Sign(num) == sign(num_wff),
 * and num denotes a WFF containing Prop(num_wff)=Int(num) --- as 
 * returned by a IntEncoding. 
 * 
 * The ordering of an IntEncodedClause is determined by the order of its 
 * literals, in the order as returned.
 */

public class IntEncodedClause implements Cloneable,Comparable<IntEncodedClause>
{
  private static final int NRSORT= 12;

  /**
   * Reads and writes lists of int-encoded clauses in the cnf format.
   */

  protected static class CnfIntEncodedClauseListAdaptor implements SyntaxAdaptor<IntEncodedClauseList>
  { private static final int MAXTOKLEN= 256;
    private static final String WHITESPACE= "[\\\t\\\n\\\f\\\r\\ ]+";
    private static final String NEWLINE= "\\u000d\\u000a|\\u000a|\\u000d";
    private static final String COMMENT= "c[\\u0020-\\u007f]*" + NEWLINE;
    private static final String IGNOREABLE= "(" + WHITESPACE + "|" + COMMENT + ")+";
    private static final String POSINT= "[1-9][0-9]*";

    protected static LexicalAnalyzer.TokenType ignorableTT;
    protected static LexicalAnalyzer.TokenType pTT;
    protected static LexicalAnalyzer.TokenType cnfTT;
    protected static LexicalAnalyzer.TokenType posintTT;
    protected static LexicalAnalyzer.TokenType minusTT;
    protected static LexicalAnalyzer.TokenType zeroTT;

    protected LexicalAnalyzer scanner= new LexicalAnalyzer(MAXTOKLEN);
    protected Properties props= new Properties();

    static
    { try
      { ignorableTT= LexicalAnalyzer.createTokenType("comment",IGNOREABLE);
        pTT= LexicalAnalyzer.createTokenType("p");
        cnfTT= LexicalAnalyzer.createTokenType("cnf");
        posintTT= LexicalAnalyzer.createTokenType("posint",POSINT);
        minusTT= LexicalAnalyzer.createTokenType("-");
        zeroTT= LexicalAnalyzer.createTokenType("0");
      }
      catch (ParseException pe)
      { pe.printStackTrace();
        throw new UnknownError();
      }
    }

    public CnfIntEncodedClauseListAdaptor()
    {
    }

    protected Object clone() throws CloneNotSupportedException
    { throw new CloneNotSupportedException();
    }

    public Class<IntEncodedClauseList> getInternalClass()
    { return IntEncodedClauseList.class;
    }

    public String getSyntaxName()
    { return "http://www.satcompetition.org/cnf/";
    }

    public void write(IntEncodedClauseList iecls, Writer w)
      throws ExpressivenessException, IOException
    { writeClauseList(iecls,w,props);
    }

    public void prettyPrint(int indent, IntEncodedClauseList iecls, Writer w)
      throws ExpressivenessException, IOException
    { writeClauseList(iecls,w,props);
    }

    public IntEncodedClauseList read(Reader r)
      throws ExpressivenessException, ParseException, IOException
    { return parseClauseList(r,props);
    }

    public String getProperty(String key)
    { assert key != null;
      return props.getProperty(key);
    }

    public void setProperty(String key, String value)
    { assert key != null;
      props.setProperty(key,value);
    }

    public static void writeClauseList(IntEncodedClauseList iecls, Writer w, Properties props)
      throws ExpressivenessException, IOException
    { w.write("p cnf ");
      w.write(Integer.toString(iecls.getMaxProposition()));
      w.write(' ');
      w.write(Integer.toString(iecls.size()));
      w.write('\n');
      for (IntEncodedClause iecl : iecls)
        writeClause(iecl,w,props);
    }

    private static void writeClause(IntEncodedClause iecl, Writer w, Properties props)
      throws ExpressivenessException, IOException
    { for (int i= 0; i < iecl.literals.length; i++)
      { w.write(Integer.toString(iecl.literals[i]));
        w.write(' ');
      }
      w.write("0\n");
    }

    /**
     * Reads a header line "p cnf <maxP> <nrCls>" followed by clauses,
     * one per line, each terminated by 0. Lines starting with c are comments.
     */

    public static IntEncodedClauseList parseClauseList(Reader r, Properties props)
      throws ExpressivenessException, ParseException, IOException
    { BufferedReader br= new BufferedReader(r);
      int maxP= -1;
      int nrCls= -1;
      int linenum= 0;
      IntEncodedClauseList result= null;
      String line;
      while ((line= br.readLine()) != null)
      { linenum++;
        if (line.length() == 0 || line.charAt(0) == 'c')
          continue;
        if (line.charAt(0) == 'p')
        { if (result != null)
            throw new ParseException("duplicate p cnf header",linenum);
          StringTokenizer st= new StringTokenizer(line);
          if (!st.hasMoreTokens() || !st.nextToken().equals("p"))
            throw new ParseException("p expected",linenum);
          if (!st.hasMoreTokens() || !st.nextToken().equals("cnf"))
            throw new ParseException("cnf expected",linenum);
          maxP= readInt(st,linenum);
          nrCls= readInt(st,linenum);
          if (maxP < 0 || nrCls < 0)
            throw new ParseException("nonnegative number expected",linenum);
          result= new IntEncodedClauseList(0);
          continue;
        }
        if (result == null)
          throw new ParseException("p cnf header expected",linenum);
        StringTokenizer st= new StringTokenizer(line);
        LinkedList<Integer> lits= new LinkedList<Integer>();
        while (true)
        { int prop= readInt(st,linenum);
          if (prop == 0)
          { result.add(new IntEncodedClause(lits));
            break;
          }
          if (prop < -maxP || prop > maxP)
            throw new ParseException("literal out of range: " + prop,linenum);
          lits.add(Integer.valueOf(prop));
        }
      }
      assert result.size() == nrCls;
      return result;
    }

    private static int readInt(StringTokenizer st, int linenum)
      throws ParseException
    { if (!st.hasMoreTokens())
        throw new ParseException("number expected",linenum);
      try
      { return Integer.parseInt(st.nextToken());
      }
      catch (NumberFormatException nfe)
      { throw new ParseException("number expected",linenum);
      }
    }
  }

  /**
   * A list of int-encoded clauses that keeps track of the largest
   * proposition code occurring in it.
   */

  protected static class IntEncodedClauseList extends ArrayList<IntEncodedClause> implements SyntaxAdaptable
  { private static final long serialVersionUID= 1L;

    protected int maxProp= 0;

    public IntEncodedClauseList(int initialCapacity)
    { super(initialCapacity);
    }

    public void write(Writer w, SyntaxAdaptor sa) throws ExpressivenessException, IOException
    { sa.write(this,w);
    }

    public void prettyPrint(int indent, Writer w, SyntaxAdaptor sa) throws ExpressivenessException, IOException
    { sa.prettyPrint(indent,this,w);
    }

    public int getMaxProposition()
    { return maxProp;
    }

    public boolean add(IntEncodedClause iecl)
    { super.add(iecl);
      for (int i= iecl.literals.length - 1; i >= 0; i--)
      { if (Math.abs(iecl.literals[i]) > maxProp)
          maxProp= Math.abs(iecl.literals[i]);
      }
      return true;
    }

    public static IntEncodedClauseList read(Reader r, SyntaxAdaptor<IntEncodedClauseList> sa)
      throws ExpressivenessException, ParseException, IOException
    { return sa.read(r);
    }
  }
  
  protected final int[] literals;      // nonzero (positive or negative) 
  
  protected final int hValue;
    
  /**
   * Returns an int-encoded IntEncodedClause using IntEncoding encoder
   * to encode the given set of literals.
   * @param enc
   * @param lits must all be positive or negative literals.
   */
  
  public IntEncodedClause(IntEncoding enc, Collection<Literal> lits)
  { assert lits != null && enc != null;
    literals= new int[lits.size()];
    int li= 0;
    for (Literal lit : lits)
      literals[li++]= enc.encode(lit);
    if (literals.length >= NRSORT)
      Arrays.sort(literals);
    assert !containsDuplicates();
    hValue= hashCode(literals);
  }
  
  /**
   * Returns an int-encoded IntEncodedClause using IntEncoding encoder
   * to encode the given set of literals.
   * @param enc
   * @param lits must all be positive or negative literals.
   */
  public IntEncodedClause(IntEncoding enc, Literal ... lits)
  { assert lits != null && enc != null;
    literals= new int[lits.length];
    int li= 0;
    for (Literal lit : lits)
      literals[li++]= enc.encode(lit);
    if (literals.length >= NRSORT)
      Arrays.sort(literals);
    assert !containsDuplicates();
    hValue= hashCode(literals);
  }

  /**
   * @return a deep copy of this IntEncodedClause object.
   */

  protected IntEncodedClause clone()
  { return new IntEncodedClause(literals.clone(),hValue);
  }

  /**
   * Creates a new IntEncodedClause with the specified ints as literals.
   * @param lits the non zero ints, positive or negative.
   */
  
  protected IntEncodedClause(Collection<Integer> lits)
  { literals= new int[lits.size()];
    int li= 0;
    for (Integer lit : lits)
      this.literals[li++]= lit.intValue();
    if (literals.length >= NRSORT)
      Arrays.sort(literals);
    hValue= hashCode(literals);
  }

  /** 
   * Used for testing: immutable, also the user should make sure that
   * args contain no double literals and are sorted. No check taking place.
   * @param lits the non-zero ints, sorted if cardinality >= 12
   */

  protected IntEncodedClause(int[] lits)
  { literals= lits;
    hValue= hashCode(literals);
  }

  private IntEncodedClause(int[] lits, int hv)
  { literals= lits;
    hValue= hv;
  }

  /**
   * This enables sorting on a collection.
   */

  public int compareTo(IntEncodedClause other)
  { assert other != null;
    int cmpResult= literals.length - other.literals.length;
    if (cmpResult != 0)
      return cmpResult;
    for (int cidx= 0; cidx < literals.length; cidx++)
    { cmpResult= literals[cidx] - other.literals[cidx];
      if (cmpResult != 0)
        return cmpResult;
    }
    return 0;
  }

  /**
   * Enumerates the literals in this IntEncodedClause.
   * @return the set of non-zero int's, positive or negative, but no duplicates.
   */

  public final int[] getLiterals()
  { return literals;
  }

  public int size()
  { return literals.length;
  }

  /**
   * @return true iff literal occurs in literals
   */

  public boolean contains(int literal)
  { if (getIndex(literal) >= 0)
      return true;
    return false;
  }

  /**
   * Returns the set of propositions in this IntEncodedClause
   * @param encoding the IntEncoding used to encode the literals.
   * @return the propositions of the decoded literals.
   */

  public Set<NamedSymbol> getPropositions(IntEncoding encoding)
  { Set<NamedSymbol> result= new HashSet<NamedSymbol>();
    for (int i= literals.length - 1; i >= 0; i--)
      encoding.decode(literals[i]).addPropositions(result);
    return result;
  }

  /**
   * Tests whether two (int-encoded) literals are each others complements
   * in this IntEncodedClause, implying this IntEncodedClause is a tautology.
   * @return a literal occuring in this int-encoded IntEncodedClause
   * twice, in positive and negative form, or 0 if there is none.
   */

  public int isTautology()
  { if (literals.length < NRSORT)
    { for (int i= literals.length - 1; i > 0; i--)
      { for (int j= i-1; j >= 0; j--)
        { if (literals[i] == -literals[j])
            return Math.abs(literals[i]);
        }
      }
      return 0;
    }
    for (int i= literals.length-1; i > 0 && literals[i] > 0; i--)
    { if (Arrays.binarySearch(literals,-literals[i]) >= 0)
        return literals[i];
    }
    return 0;
  }

  /**
   * @return a string (L1 ... Ln), where each Li is a
   * positive or negative literal.
   */

  public String toString()
  { String result= "(";
    for (int i= literals.length-1; i >= 0; i--)
      result += (" " + Integer.toString(literals[i]));
    result += ')';
    return result;
  }

  /**
   * @param obj
   * @return true iff obj is an IntEncodedClause with the same literals.
   */

  public boolean equals(Object obj)
  { if (obj instanceof IntEncodedClause)
      return equals((IntEncodedClause) obj);
    return false;
  }

  /**
   * @param other
   * @return true iff other contains the same int's as this IntEncodedClause.
   */
  
  public boolean equals(IntEncodedClause other)
  { if (other == this)
      return true;
    if (hValue == other.hValue && literals.length == other.literals.length)
    { for (int i= literals.length - 1; i >= 0; i--)
      { if (literals[i] != other.literals[i])
          return false;
      }
      return true;
    }
    return false;
  }

  public final int hashCode()
  { return hValue;
  }

  /**
   * Removes lit from a clause, without side effects on
   * the input clause.
   * @param lit the int to be removed.
   * @return the resulting clause, or null if lit does not occur.
   */

  protected IntEncodedClause remove(int lit)
  { int lPos= getIndex(lit);
    if (lPos < 0)
      return null;
    int[] result= new int[literals.length - 1];
    for (int i= literals.length - 1; i > lPos; i--)
      result[i-1]= literals[i];
    for (int i= lPos - 1; i >= 0 ; i--)
      result[i]= literals[i];
    return new IntEncodedClause(result,hashCode(result));
  }
  
  private int getIndex(int lit)
  { if (literals.length >= NRSORT)
      return Arrays.binarySearch(literals,lit);;
    for (int i= literals.length - 1; i >= 0; i--)
    { if (lit == literals[i])
        return i;
    }
    return -1;
  }
  
  private boolean containsDuplicates()
  { for (int i= literals.length - 1; i > 0; i--)
    { for (int j= i-1; j >= 0; j--)
      { if (literals[i] == literals[j])
          return true;
      }
    }
    return false;
  }

  private static final int[] primes= { 7867,7873,7877,7879,7883,7901,7907,7919 };
  
  static
  { assert primes.length == 8;
  }

  private static final int hashCode(final int[] literals)
  { int result= 0;
    for (int i= literals.length-1; i >= 0; i--)
      result += (primes[i & 7]*literals[i]);
    return result & Integer.MAX_VALUE;    // makes it positive
  }

  /**
   * Tests whether clauses contain complementary literals, under the
   * restriction that all literals have integer codes smaller than or
   * equal to a given max number.
   */

  protected static class LiteralSet
  { private boolean[] negLits;
    private boolean[] posLits;
    private int size= 0;
    
    /**
     * Creates an empty set of propositions with ordinal values <= maxP.
     * @param maxP must be > 0
     */
    
    public LiteralSet(int maxP)
    { negLits= new boolean[maxP + 1];
      posLits= new boolean[maxP + 1];
    }

    public void add(int lit)
    { assert !contains(lit);
      if (lit > 0)
      posLits[lit]= true;
      else
        negLits[-lit]= true;
      size++;
    }

    public boolean isEmpty()
    { if (size == 0)
        return true;
      return false;
    }

    /**
     * @param lit
     * @return true iff lit is already in the set.
     */

    public boolean contains(int lit)
    { return (lit > 0)?posLits[lit]:negLits[-lit];
    }

    /**
     * @param clause
     * @return true iff an element of clause is in the set contained.
     */

    public boolean containedIn(IntEncodedClause clause)
    { for (int cll : clause.literals)
      { if (contains(cll))
          return true;
      }
      return false;
    }

    /**
     * @param clause
     * @return a new clause with each complement of an element in this LiteralSet
     * from the input clause removed, or null if there is none.
     */

    public IntEncodedClause removeComplements(IntEncodedClause clause)
    { int ridx= 0;
      for (int cll : clause.literals)
      { if (contains(-cll))
          ridx++;
      }
      if (ridx == 0)
        return null;
      int[] result= new int[clause.literals.length - ridx];
      ridx= 0;
      for (int cll : clause.literals)
      { if (!contains(-cll))
          result[ridx++]= cll;
      }
      return new IntEncodedClause(result);
    }
  }
}
