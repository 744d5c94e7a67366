package ai.krr.fol;

import inf.compilers.ExpressivenessException;
import inf.compilers.LexicalAnalyzer;
import inf.compilers.SyntaxAdaptor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.Properties;

/**
 * Reads and writes a knowledge base as a sequence of KIF sentences.
 */
public class KifKnowledgeBaseAdaptor implements SyntaxAdaptor<KnowledgeBase> {
	
	/**
	 * Token length limit passed to the scanner.
	 */
	private static final int MAXTOKLEN = 1024; //max token length
	
	protected LexicalAnalyzer scanner;
	protected Properties props;
	
	
	
	/**
	 * Constructor
	 */
	public KifKnowledgeBaseAdaptor() {
		super();
		// A single scanner is reused by every read on this adaptor.
		scanner = new LexicalAnalyzer(MAXTOKLEN);
		props = new Properties();
		
		// These defaults are passed to every sentence read and write, and can be changed through
		// setProperty.
		props.setProperty("case-sensitive", "false");
		props.setProperty("namespace-aware", "false");
		props.setProperty("indent-string", "  ");
		props.setProperty("max-line-width","80");
		props.setProperty("index-variables", "true");
	}
	
	
	/**
	 * Cloning is not supported for this adaptor.
	 */
	@Override
	protected KifKnowledgeBaseAdaptor clone() throws CloneNotSupportedException {
		// Always throws.
		throw new CloneNotSupportedException();
	}
	
	
	/**
	 * @see inf.compilers.SyntaxAdaptor#getInternalClass()
	 */
	@Override
	public Class<KnowledgeBase> getInternalClass() {
		return KnowledgeBase.class;
	}

	/**
	 * @see inf.compilers.SyntaxAdaptor#getSyntaxName()
	 */
	@Override
	public String getSyntaxName() {
		return "http://logic.stanford.edu/kif/";
	}

	/**
	 * @see inf.compilers.SyntaxAdaptor#write(Object, Writer)
	 */
	public void write(KnowledgeBase kb, Writer w) throws ExpressivenessException, IOException {
		writeKnowledgeBase(kb, w, props);
	}

	/**
	 * @see inf.compilers.SyntaxAdaptor#prettyPrint(int, Object, Writer)
	 */
	public void prettyPrint(int indent, KnowledgeBase kb, Writer w) throws ExpressivenessException, IOException {
		prettyPrintKnowledgeBase(indent, kb, w, props);
	}

	/**
	 * @see inf.compilers.SyntaxAdaptor#read(Reader)
	 */
	public KnowledgeBase read(Reader r) throws ExpressivenessException, ParseException, IOException {
		KnowledgeBase result = null;
		
		try {
			scanner.setInput(r);
			scanner.ignoreToken(KifSentenceAdaptor.ignorableTT);
			result = parseKnowledgeBase(scanner, props);
			
		} finally {
			scanner.close();
		}
		
		return result;
	}

	/**
	 * Returns the value of a property related to this syntax adaptor.
	 * The following property names are recognized:<br>
	 * <ol>
	 * <li>indent-string: e.g. a string of 2 spaces, used to generate the indentation for pretty printing formulas.</li>
	 * <li>max-line-width: e.g. a non-negative integer, used to define the maximum length (printing width) of printing a KIF formula.</li>
	 * </ol>
	 * @param key a property name.
	 * @return a String value for this property.
	 */
	public String getProperty(String key) {
		assert key != null;
		return props.getProperty(key);
	}

	/**
	 * Sets the value for a property related to this syntax adaptor.
	 * The following property names are recognized:<br>
	 * <ol>
	 * <li>indent-string: e.g. a string of 2 spaces, used to generate the indentation for pretty printing formulas.</li>
	 * <li>max-line-width: e.g. a non-negative integer, used to define the maximum length (printing width) of printing a KIF formula.</li>
	 * </ol>
	 * @param key a property name.
	 * @param value the String value to be set for the specified property name.
	 */
	public void setProperty(String key, String value) {
		assert key != null;
		props.setProperty(key,value);
	}
	
	
	public static void writeKnowledgeBase(KnowledgeBase kb, Writer w, Properties props) throws ExpressivenessException, IOException {
		for (Sentence stmt : kb.beliefs) {
			// No separator is written between sentences, unlike pretty printing, which ends each
			// one with a newline.
			KifSentenceAdaptor.writeSentence(stmt, w, props);
		}
	}
	
	
	public static void prettyPrintKnowledgeBase(int indent, KnowledgeBase kb, Writer w, Properties props) throws ExpressivenessException, IOException {
		for (Sentence stmt : kb.beliefs) {
			KifSentenceAdaptor.prettyPrintSentence(indent, stmt, w, props);
			w.write('\n');
		}
	}
	
	public static KnowledgeBase parseKnowledgeBase(LexicalAnalyzer scanner, Properties props) throws ExpressivenessException, ParseException, IOException {
		// The input must not be empty.
		assert scanner.hasMore();
		KnowledgeBase result = new KnowledgeBase();
		
		// Every top-level sentence starts with an opening bracket. Parsing stops at the first
		// token that is not one, and the rest is left unread.
		while (scanner.matchesNext(KifSentenceAdaptor.openbracketTT)) {
			// A fresh variable stack per sentence keeps variable scopes from carrying over between
			// sentences.
			result.add(KifSentenceAdaptor.parseSentence(scanner, props, new KifSentenceAdaptor.VariableStack()));
			//Skip over white space tokens
			scanner.ignoreToken(KifSentenceAdaptor.ignorableTT);
		}
		
		return result;
	}
	
}
