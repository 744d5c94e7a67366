package ai.krr;

import inf.compilers.ExpressivenessException;
import inf.compilers.LexicalAnalyzer;
import inf.compilers.SyntaxAdaptor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * An adaptor for the syntax of KIF using the InferenceWebKRR atoms.
 *
 */
public class KifSymbolAdaptor implements SyntaxAdaptor<SyntaxAdaptableSymbol> {


    private static final int MAXTOKLEN  = 256;
    private static final String ESCCH     = "\\\\[\\u0000-\\u007f]";
    private static final String CHARREF   = "\\#\\\\[\\u0000-\\u007f]";
    private static final String STRCHAR   = "[\\u0000-\\!\\#-\\[\\]-\\u007f]";
    private static final String STRING    = "\\\"(" + STRCHAR + "|" + ESCCH + ")*\\\"";
    private static final String INTEGER   = "(\\+|\\-)?[0-9]+";
    private static final String REALNUM   = "(\\+|\\-)?[0-9]+\\.[0-9]+((e|E)(\\+|\\-)?[0-9]+)?";
    private static final String BLOCK     = "\\#[0-9]+(q|Q)";
    private static final String WORDCH    = "[a-zA-Z0-9\\!\\$\\%\\&\\*\\+\\-\\.\\/\\<-\\@\\_\\~]";
    private static final String WORD      = WORDCH+"("+WORDCH+"|"+ESCCH+")*";
    // ends a token that could also start a longer word: no word character may follow
    private static final String WORDEND   = "(?!"+WORDCH+"|\\\\)";

    private static final String[] reservedWords = {
            "value",
            "listof",
            "quote",
            "if",
            "holds",
            "=",
            "/=",
            "not",
            "and",
            "or",
            "=>",
            "<=",
            "<=>",
            "forall",
            "exists",
            "defobject",
            "defunction",
            "defrelation",
            "deflogical",
            ":=",
            ":->",
            ":<=",
            ":=>",
    };

    protected static Set<String> reservedSet = new HashSet<String>();

    static {
        for( int i= reservedWords.length-1; i >= 0; i-- ) {
            reservedSet.add(reservedWords[i]);
        }
    }

    public static LexicalAnalyzer.TokenType trueTT;
    public static LexicalAnalyzer.TokenType falseTT;
    public static LexicalAnalyzer.TokenType charrefTT;
    public static LexicalAnalyzer.TokenType stringTT;
    public static LexicalAnalyzer.TokenType integerTT;
    public static LexicalAnalyzer.TokenType realnumTT;
    public static LexicalAnalyzer.TokenType blockTT;
    public static LexicalAnalyzer.TokenType wordTT;

    static {
        try {
            trueTT = LexicalAnalyzer.createTokenType("TRUE","TRUE"+WORDEND);
            falseTT = LexicalAnalyzer.createTokenType("FALSE","FALSE"+WORDEND);
            charrefTT = LexicalAnalyzer.createTokenType("charref",CHARREF);
            stringTT = LexicalAnalyzer.createTokenType("string",STRING);
            integerTT = LexicalAnalyzer.createTokenType("integer",INTEGER+WORDEND);
            realnumTT = LexicalAnalyzer.createTokenType("realnum",REALNUM+WORDEND);
            blockTT = LexicalAnalyzer.createTokenType("block",BLOCK);
            wordTT = LexicalAnalyzer.createTokenType("word",WORD);
        } catch ( ParseException pe ) {
            pe.printStackTrace();
            throw new UnknownError();
        }
    }

    /**
     * Properties used in variants of symbolic formulas.
     * By default, the implementation operates case-insensitive, and not namespace-aware.
     */
    protected Properties props;
    {
        props = new Properties();
        props.setProperty("case-sensitive","false");
        props.setProperty("namespace-aware","false");
        props.setProperty("indent-string","  ");
    }

    /**
     * Components used in other methods.
     */
    protected LexicalAnalyzer scanner = new LexicalAnalyzer(MAXTOKLEN);

    protected KifSymbolAdaptor clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * {@inheritDoc}
     */
    public Class<SyntaxAdaptableSymbol> getInternalClass() {
        return SyntaxAdaptableSymbol.class;
    }

    /**
     * {@inheritDoc}
     */
    public String getSyntaxName() {
        return "http://logic.stanford.edu/kif/";
    }

    /**
     * {@inheritDoc}
     */
    public void write(SyntaxAdaptableSymbol sy, Writer w) throws ExpressivenessException, IOException {
        assert(null!=sy&&null!=w);
        writeSymbol(sy,w,props);
    }

    /**
     * {@inheritDoc}
     */
    public void prettyPrint(int indent, SyntaxAdaptableSymbol sy, Writer w) throws ExpressivenessException, IOException  {
        assert(indent>-1&&null!=sy&&null!=w);
        writeIndent(indent,props.getProperty("indent-string"),w);
        writeSymbol(sy,w,props);
    }

    /**
     * {@inheritDoc}
     */
    public SyntaxAdaptableSymbol read(Reader r) throws ExpressivenessException, ParseException, IOException {
        assert(null!=r);
	    SyntaxAdaptableSymbol result=null;
        // an ExpressivenessException is thrown when symbol atom
	    // cannot be mapped onto an internal symbol
	    try {
            scanner.setInput(r);
            result=parseSymbol(scanner,props);
        } finally {
            scanner.close();
        }
	    return result;
    }

    /**
     * {@inheritDoc}
     */
    public String getProperty(String key) {
        assert(null!=key);
        return props.getProperty(key);
    }

    /**
     * {@inheritDoc}
     */
    public void setProperty(String key, String value) {
        assert(null!=key);
        props.setProperty(key,value);

    }

    /**
     * {@inheritDoc}
     */
    public Properties getProperties() {
        return props;
    }

    //------
    // Helper methods
    //------

    public static void writeSymbol(Symbol sy,Writer w,Properties props) throws ExpressivenessException, IOException {
	assert( sy!=null && w!=null && props!=null );
	if( sy.isBooleanSymbol() )
	    w.write(sy.toString());
	else if( sy instanceof CharacterSymbol ) {
	    w.write("#\\");w.write(((CharacterSymbol) sy).charValue());
	} else if( sy instanceof StringSymbol ) {
	    w.write('"'); w.write(escapeString(((StringSymbol) sy).stringValue()));; w.write('"');
	} else if( sy instanceof IntegerSymbol )
	    w.write(Long.toString(((IntegerSymbol) sy).intValue()));
	else if( sy instanceof RealNumberSymbol )
	    w.write(Double.toString(((RealNumberSymbol) sy).doubleValue()));
	else if( sy instanceof AnonymousSymbol )
	    w.write(escapeWord(sy.toString(),props.getProperty("case-sensitive").equals("true"),true));
	else if( sy.isNamedSymbol() )
	    writeNamedSymbol((NamedSymbol) sy,w,props);
	else {
	    throw new ExpressivenessException("unknown Symbol type");
	}
    }

    public static void writeNamedSymbol(NamedSymbol nSy,Writer w,Properties props) throws ExpressivenessException, IOException {
	assert( nSy!=null && w!=null && props!=null );
	boolean nsAware = props.getProperty("namespace-aware").equals("true");
	boolean caseSensitive = props.getProperty("case-sensitive").equals("true");
	if( nsAware ) {
	    if( nSy.isInternal())
		throw new ExpressivenessException("Attempt to write internal Symbol.");
	    String nsString = nSy.getNameSpace().toString();
	    w.write(escapeWord(nsString,caseSensitive,true));
	    w.write("\\#");
	    w.write(escapeWord(nSy.getName(),caseSensitive,false));
	} else {
	    w.write(escapeWord(nSy.getName(),caseSensitive,true));
	}

    }

    public static void writeIndent(int indent, String indentStr, Writer w) throws IOException {
	assert(indent>-1&&indentStr!=null&&w!=null);
	for( ;indent>0;indent-- )
	    w.write(indentStr);
    }

    public static SyntaxAdaptableSymbol parseSymbol(LexicalAnalyzer scanner,Properties props) throws ExpressivenessException, ParseException, IOException {
	assert( scanner!=null&&props!=null );
	if( scanner.matchesNext(trueTT)) {
	    scanner.getMatchedString(trueTT);
	    return BooleanSymbol.TRUE;
	} else if( scanner.matchesNext(falseTT)) {
	    scanner.getMatchedString(falseTT);
	    return BooleanSymbol.FALSE;
	} else if( scanner.matchesNext(realnumTT)) {
	    String value = scanner.getMatchedString(realnumTT);
	    return new RealNumberSymbol(Double.parseDouble(value));
	} else if( scanner.matchesNext(integerTT)) {
	    String value = scanner.getMatchedString(integerTT);
	    return new IntegerSymbol(Long.parseLong(value));
	} else if( scanner.matchesNext(charrefTT)) {
	    String value = scanner.getMatchedString(charrefTT);
	    return new CharacterSymbol(value.charAt(2));
	} else if( scanner.matchesNext(stringTT)) {
	    String value = scanner.getMatchedString(stringTT);
	    return new StringSymbol(unescapeString
				    (value.substring(1,value.length()-1)));
	} else if( scanner.matchesNext(wordTT) ) {
	    return parseNamedSymbol(scanner,props);
	} else if( scanner.matchesNext(blockTT) ) {
	    throw new ExpressivenessException
		("character blocks not supported");
	} else
	    throw new ParseException("unrecognized token type",
				     scanner.getLineNr());
    }

    public static NamedSymbol parseNamedSymbol(LexicalAnalyzer scanner,Properties props) throws ExpressivenessException, ParseException, IOException {
	assert( scanner!=null&&props!=null );
	// match word
	if( !scanner.matchesNext(wordTT) )
	    throw new ParseException("word expected",scanner.getLineNr());
        boolean caseSensitive = props.getProperty("case-sensitive").equals("true");
	String word =
	    unescapeWord(scanner.getMatchedString(wordTT),caseSensitive);
	if( reservedSet.contains(caseSensitive?word:word.toLowerCase()))
	    throw new ParseException("reserved word identifier: "+word,scanner.getLineNr());
	// map word onto internal symbol representation
	boolean nsAware = props.getProperty("namespace-aware").equals("true");
	if( nsAware ) {
	    int firstHash = word.indexOf('#');
	    if( firstHash<0 ) {
		throw new ParseException("NameSpace missing: "+word,
					 scanner.getLineNr());
	    } else {
		try {
		    NameSpace ns = NameSpace.getNameSpace
			(new URI(word.substring(0,firstHash)));
		    return ns.getNamedSymbol(word.substring(firstHash+1));
		} catch( URISyntaxException use ) {
		    throw new ParseException
			("URI malformed ("+use.getMessage()+"): "+word,
			 scanner.getLineNr());
		}
	    }
	} else // ns not aware
	    return NamedSymbol.getInternalSymbol(word);
    }

    protected static String escapeString(String str) {
	StringBuffer result = new StringBuffer(str.length()*2);
	for( int ci=0;ci<str.length(); ci++ ) {
            char c = str.charAt(ci);
            if( c=='"'||c=='\\' ){
                result.append('\\');
            }
            result.append(c);
	}
	return result.toString();
    }

    protected static String unescapeString(String str) {
	StringBuffer result = new StringBuffer(str.length());
	for( int ci=0;ci<str.length(); ci++ ) {
            char c;
            if( (c=str.charAt(ci))=='\\' ) {
		c = str.charAt(++ci);
            }
            result.append(c);
	}
	return result.toString();
    }

	private static String escapeWord(String word, boolean caseSensitive, boolean isBegin) throws ExpressivenessException {

		StringBuffer result = new StringBuffer(word.length()*2);

		for( int ci=0;ci<word.length(); ci++ ) {
			char c = word.charAt(ci);
			if (!isKifUpper(c) && !isKifDigit(c) && !isKifAlpha(c) && !(caseSensitive && isKifLower(c))) {
				if( isBegin &&(ci==0) ) {
					throw new ExpressivenessException
							("cannot escape first word char");
				}
				result.append('\\');
			}
			result.append(c);
		}
		return result.toString();
	}

    /** Removes escapes; unescaped characters are converted to upper case unless case-sensitive. */
    private static String unescapeWord(String word,boolean caseSensitive) {
	StringBuffer result = new StringBuffer(word.length());
	for( int ci=0;ci<word.length(); ci++ ) {
            char c=word.charAt(ci);
            if ( c=='\\' ) {
		ci++;
		result.append(word.charAt(ci));
            } else {
		result.append(caseSensitive?c:Character.toUpperCase(c));
	    }
	}
	return result.toString();
    }

    /**
     * KIF specific alphabeth stuff
     */
    private static boolean isKifUpper(char c) {
		if( c>='A' && c<='Z' ) return true;
		return false;
	}

	private static boolean isKifLower(char c) {
		if( c>='a' && c<='z' ) return true;
		return false;
	}

	private static boolean isKifDigit(char c) {
	if( c>='0' && c<='9' ) return true;
	return false;
    }

	private static boolean isKifAlpha(char c) {
	if( c=='!' || c=='$' || c=='%' || c=='&' || c=='*' ||
	    c=='+' || c=='-' || c=='.' || c=='/' || c=='<' ||
	    c=='=' || c=='>' || c=='?' || c=='@' || c=='_' || c=='~'
	    ) return true;
	return false;
    }

}
