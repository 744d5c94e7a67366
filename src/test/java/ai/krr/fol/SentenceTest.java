package ai.krr.fol;

import static org.junit.Assert.*;

import ai.krr.NamedSymbol;
import ai.krr.fol.ConnectedSentence.Connective;
import ai.krr.fol.QuantifiedSentence.Quantifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SentenceTest {

  private static final NamedSymbol P = NamedSymbol.getInternalSymbol("P");
  private static final NamedSymbol Q = NamedSymbol.getInternalSymbol("Q");
  private static final NamedSymbol R = NamedSymbol.getInternalSymbol("R");
  private static final NamedSymbol LOVES = NamedSymbol.getInternalSymbol("Loves");
  private final Variable x = new Variable("x"), y = new Variable("y");

  /** FORALL x (P(x) => EXISTS y Loves(x,y)): y becomes a Skolem function of x. */
  @Test
  public void skolemizeAndClauseForm() {
    Sentence s = new QuantifiedSentence(Quantifier.FORALL, x, new BinaryConnectedSentence(new Atom(P, x),
        Connective.IMPLIES, new QuantifiedSentence(Quantifier.EXISTS, y, new Atom(LOVES, x, y))));
    Set<Clause> clauses = s.skolemize().toClauseForm();
    assertEquals(1, clauses.size());
    Literal[] lits = clauses.iterator().next().getLiterals();
    assertEquals(2, lits.length);
    Literal notP = lits[0].getPredicate() == P ? lits[0] : lits[1];
    Literal loves = lits[0].getPredicate() == P ? lits[1] : lits[0];
    assertFalse(notP.isPositive());
    assertTrue(loves.isPositive());
    // the clause's variable is a fresh copy of x, shared by both literals and the Skolem function
    Variable xr = (Variable) notP.getArguments()[0];
    assertNotSame(x, xr);
    assertSame(xr, loves.getArguments()[0]);
    FunctionTerm sk = (FunctionTerm) loves.getArguments()[1];
    assertArrayEquals(new Term[] {xr}, sk.arguments);
  }

  @Test
  public void skolemizeRules() {
    // an existential outside every universal becomes a Skolem constant
    Literal l = (Literal) new QuantifiedSentence(Quantifier.EXISTS, y,
        new QuantifiedSentence(Quantifier.FORALL, x, new Atom(LOVES, x, y))).skolemize();
    assertSame(x, l.getArguments()[0]);
    assertTrue(l.getArguments()[1] instanceof Constant);
    // a negated universal is existential; a free variable acts as universal
    l = (Literal) new NegatedSentence(
        new QuantifiedSentence(Quantifier.FORALL, y, new Atom(LOVES, x, y))).skolemize();
    assertFalse(l.isPositive());
    assertArrayEquals(new Term[] {x}, ((FunctionTerm) l.getArguments()[1]).arguments);
    // De Morgan under negation: NOT (P(x) AND EXISTS y Q(y)) is NOT P(x) OR NOT Q(y)
    ConnectedSentence c = (ConnectedSentence) new NegatedSentence(new ConnectedSentence(Connective.AND,
        new Atom(P, x), new QuantifiedSentence(Quantifier.EXISTS, y, new Atom(Q, y)))).skolemize();
    assertTrue(c.isDisjunction());
    assertEquals(new Literal(false, Q, y), c.getSubSentences()[1]);
  }

  /** P(x) OR (Q(x) AND R(x)) in CNF, DNF and clause form; TRUE and FALSE as clause sets. */
  @Test
  public void normalForms() {
    Sentence s = new ConnectedSentence(Connective.OR, new Atom(P, x),
        new ConnectedSentence(Connective.AND, new Atom(Q, x), new Atom(R, x)));
    ConnectedSentence cnf = (ConnectedSentence) s.toCNF();
    assertTrue(cnf.isConjunction());
    assertEquals(new HashSet<Sentence>(Arrays.<Sentence>asList(
        new ConnectedSentence(Connective.OR, new Literal(true, P, x), new Literal(true, Q, x)),
        new ConnectedSentence(Connective.OR, new Literal(true, P, x), new Literal(true, R, x)))),
        new HashSet<Sentence>(Arrays.asList(cnf.getSubSentences())));
    ConnectedSentence dnf = (ConnectedSentence) s.toDNF();
    assertTrue(dnf.isDisjunction());
    assertEquals(new HashSet<Sentence>(Arrays.<Sentence>asList(new Literal(true, P, x),
        new ConnectedSentence(Connective.AND, new Literal(true, Q, x), new Literal(true, R, x)))),
        new HashSet<Sentence>(Arrays.asList(dnf.getSubSentences())));
    // each clause gets its own copy of x
    Iterator<Clause> ci = s.toClauseForm().iterator();
    Set<Variable> vars1 = ci.next().getVariables(), vars2 = ci.next().getVariables();
    assertFalse(ci.hasNext());
    assertEquals(1, vars1.size());
    assertFalse(vars1.contains(x) || vars2.contains(x) || vars1.equals(vars2));
    assertTrue(TruthValue.TRUE.toClauseForm().isEmpty());
    assertEquals(0, TruthValue.FALSE.toClauseForm().iterator().next().size());
    try {
      new QuantifiedSentence(Quantifier.FORALL, x, new Atom(P, x)).toCNF();
      fail();
    } catch (IllegalStateException ise) {
    }
  }

  /** (NOT P(x)) AND FORALL x Loves(x,y): walked in post-order; x is both free and bound. */
  @Test
  public void variablesAndSubSentences() {
    Sentence notP = new NegatedSentence(new Atom(P, x));
    Sentence all = new QuantifiedSentence(Quantifier.FORALL, x, new Atom(LOVES, x, y));
    Sentence s = new ConnectedSentence(Connective.AND, notP, all);
    assertEquals(new HashSet<Variable>(Arrays.asList(x, y)), s.getFreeVariables());
    assertEquals(new HashSet<Variable>(Arrays.asList(y)), all.getFreeVariables());
    assertEquals(new HashSet<Variable>(Arrays.asList(x)), s.getBoundVariables());
    List<Sentence> walk = new ArrayList<Sentence>();
    for (Iterator<Sentence> it = s.allSubSentences(); it.hasNext();) walk.add(it.next());
    assertEquals(Arrays.asList(new Atom(P, x), notP, new Atom(LOVES, x, y), all, s), walk);
  }
}
