package ai.krr.fol;

import inf.compilers.ExpressivenessException;
import inf.compilers.SyntaxAdaptable;
import inf.compilers.SyntaxAdaptor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * An ordered list of sentences that can be written or printed through a syntax adaptor.
 */
public class KnowledgeBase implements SyntaxAdaptable {
	
	protected List<Sentence> beliefs;
	
	
	/**
	 * Constructor
	 */
	public KnowledgeBase() {
		super();
		// Insertion order is kept, and it is the order in which sentences are written out.
		beliefs = new LinkedList<Sentence>();
	}
	
	/**
	 * @see inf.compilers.SyntaxAdaptable#write(Writer, SyntaxAdaptor)
	 */
	public void write(Writer w, SyntaxAdaptor sa) throws ExpressivenessException, IOException {
		sa.write(this,w);
	}
	
	/**
	 * @see inf.compilers.SyntaxAdaptable#prettyPrint(int, Writer, SyntaxAdaptor)
	 */
	public void prettyPrint(int indent, Writer w, SyntaxAdaptor sa) throws ExpressivenessException, IOException {
		sa.prettyPrint(indent, this, w);
	}
	
	/**
	 * Adds a new sentence, specified as a basic logical sentence, to this knowledge base
	 * and thereby to the stored belief set.
	 * @param stmt a non-null sentence to be added to the knowledge base.
	 */
	public void add(Sentence stmt) {
		assert stmt != null;
		// Duplicates are kept; null is rejected only when assertions are enabled.
		beliefs.add(stmt);
	}
	
	/**
	 * Removes the specified sentence (one occurrence, by equals) from the stored belief set.
	 * @param stmt a non-null sentence which is to be removed from this knowledge base.
	 */
	public void retract(Sentence stmt) {
		beliefs.remove(stmt);
	}

	/**
	 * Evaluation whether the specified statement is a logical consequence
	 * of this knowledge base's beliefs, proved by a HerbrandGenerator.
	 * @param stmt any non-null logical statement.
	 */
	public boolean entails(Sentence stmt) {
		return new HerbrandGenerator().follows(stmt, beliefs);
	}
	
	/**
	 * Evaluation whether the specified statement is inconsistent with the beliefs, that is whether
	 * its negation is entailed.
	 * @param stmt any non-null logical statement.
	 */
	public boolean falsifies(Sentence stmt) {
		return entails(new NegatedSentence(stmt));
	}
	
	
	public static KnowledgeBase read(Reader r, SyntaxAdaptor<KnowledgeBase> sa) throws ExpressivenessException, ParseException, IOException {
		// Parsing is left entirely to the adaptor.
		return sa.read(r);
	}
	
}
