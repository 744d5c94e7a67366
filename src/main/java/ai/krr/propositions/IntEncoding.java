package ai.krr.propositions;

import ai.krr.NamedSymbol;

/**
 * IntEncoding represents an invertible encoding of the proposition's of LC 
 * set of wff's. This IntEncoding cannot be cleared, but needs to be simply discarded.
 */

public class IntEncoding
{
  /**
   * Hash table keyed by symbol identity: props[i] holds a symbol and encInts[i] its code, probed
   * downward with wrap-around.
   */
  protected NamedSymbol[] props;  // to encode
  protected int[] encInts;   // the encoding intcodes

  // if props[i] == decode[encInts[i]] and encInts[i] != 0
  // then both are a unique pair
  protected NamedSymbol[] decode;   // to decode
  
  /**
   * Codes run from 1 upward, so 0 never denotes a proposition and decode[0] stays null.
   */
  private int codeCount= 0;  
  
  /**
   * Creates a new IntEncoding with internal capacity initialized to minimum
   * capacity (<number of propositions> * 2 + 1), which is dynamically increased
   * if needed.
   */
  
  public IntEncoding(int capacity)
  { assert capacity > 1;
    // For capacity 4 the table gets 9 slots and decode 5 entries, enough for codes 1 to 4 before
    // the first rehash.
    props=   new NamedSymbol[capacity * 2 + 1];
    encInts= new int[capacity * 2 + 1];
    decode=  new NamedSymbol[capacity + 1];
  }
  
  // -------------------- instance methods 
  
  /**
   * Cloning is not supported.
   * @throws CloneNotSupportedException always
   */

  protected Object clone() throws CloneNotSupportedException
  { throw new CloneNotSupportedException();
  }
  
  /**
   * Encodes a (positive or negative) Literal to an int (positive
   * or negative) code. If this Literal was not already encoded, a new 
   * encoding is added to the IntEncoding and returned.
   * @param lit the Literal to encode.
   * @return its (positive or negative) code.
   */
  
  public int encode(Literal lit)
  { int idx= lit.theSy.hashCode() % props.length;
    // The probe ends because rehash keeps the table at most half full, so an empty slot always
    // exists.
    while (props[idx] != null)
    { if (props[idx] == lit.theSy)
        return (lit.isPositive())?encInts[idx]:-encInts[idx];
      if (--idx < 0)
        idx= props.length - 1;
    }
    codeCount++;
    decode[codeCount]= lit.theSy;
    props[idx]= lit.theSy;
    encInts[idx]= codeCount;
    assert inValidState();
    // With 9 slots the fourth code triggers growth to 14 slots and a decode array of 8.
    if (codeCount >= props.length / 2)
      rehash();
    return (lit.isPositive())?codeCount:-codeCount;
  }

  /**
   * Decodes an int (positive or negative) to its original literal.
   * @param enci Int to be decoded, must have been encoded.
   * @return its corresponding literal.
   */
  
  public Literal decode(int enci)
  { assert enci != 0 && Math.abs(enci) <= codeCount;
    return new Literal(enci > 0,decode[Math.abs(enci)]); 
  }
  
  /**
   * @return the number of ints in use
   */
  
  public int nrEncoded()
  { return codeCount;
  }

  /**
   * @return a high-level representation of this IntEncoding
   */

  public String toString()
  { String result= "{";
    for (int i= 1; i <= codeCount; i++)
    { result += ((" " + Integer.toString(i)) +
                  '=' + decode[i]);
    }
    return result + '}';
  }

  // -------- internal methods

  private void rehash()
  { int len= props.length * 3 / 2 + 1;
    NamedSymbol[] longerdc= new NamedSymbol[len/2 + 1];
    System.arraycopy(decode,0,longerdc,0,decode.length);
    decode= longerdc;
    props= new NamedSymbol[len];
    encInts= new int[len];
    // Codes stay the same; only slot positions are recomputed for the new length.
    for (int code= codeCount; code > 0; code--)
    { int idx= decode[code].hashCode() % props.length ;
      while (props[idx] != null)
      { assert props[idx] != decode[code];
        if (--idx < 0)
          idx= props.length - 1;
      }
      props[idx]= decode[code];
      encInts[idx]= code;
    }
    assert inValidState();
  }
  
  /**
   * Calls encode only with symbols already present, so it never adds codes.
   */
  private boolean inValidState()
  { assert decode[0] == null;
    for (int code= codeCount; code > 0; code--)
    { assert encode(new Literal(true,decode[code])) == code;
    }
    return true;
  }
}
