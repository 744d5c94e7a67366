/*
 * Represents a formula that joins two subsentences with IMPLIES, IFF or XOR, kept at index 0
 * (left) and index 1 (right) of the inherited sentences array. Evaluation is three-valued, with
 * null standing for an unknown truth value. The skolemize, toCNF and toDNF methods rewrite each
 * connective into AND, OR and negation built from ConnectedSentence and NegatedSentence, while an
 * isNegated flag carries any negation still pending from above. For IFF and XOR, each side occurs
 * twice in the rewrite, so one occurrence is a clone whose bound variables go through a
 * VariableRenaming.
 */
package ai.krr.fol;

import ai.krr.BooleanSymbol;

import java.util.Set;

/**
 * A binary connected first-order logic formula, or, in short,
 * a sentence, is a FOL formula connected by a logical connective,
 * i.e, =>, <=>, and XOR.
 */
public class BinaryConnectedSentence extends ConnectedSentence {

    /**
     * The connective must be IMPLIES, IFF or XOR. AND and OR are rejected by assertion because
     * every method below switches only over these three binary connectives.
     */
    public BinaryConnectedSentence(final Sentence lhs,
            final ConnectedSentence.Connective connective,
            final Sentence rhs) {
        // The superclass receives the arguments before the assertions run, so a null side reaches
        // the super constructor before it is rejected.
        super (lhs, connective, rhs);
        assert(connective != Connective.AND && connective != Connective.OR);
        assert(lhs != null && rhs != null);
    }


    /*
     * BEGIN overriding methods of Object
     */
    
    @Override
    public BinaryConnectedSentence clone() {
        // Each side is copied with its own no-argument clone and the connective is kept, so the
        // copy shares no subsentence objects with this one.
        return new BinaryConnectedSentence(this.sentences[0].clone(),
                this.connective, this.sentences[1].clone());
    }

    @Override
    public BinaryConnectedSentence clone(final Substitution s) {
        return new BinaryConnectedSentence(this.getLeftHandSide().clone(s),
                this.connective, this.getRightHandSide().clone(s));
    }

    @Override
    public int getDepth() {
        assert(this.connective == Connective.IMPLIES
                || this.connective == Connective.IFF
                || this.connective == Connective.XOR);
        final int subDepth = Math.max(this.sentences[0].getDepth(),
                this.sentences[1].getDepth());
        // IMPLIES adds one level and IFF or XOR add two. For example, with side depths 2 and 3,
        // IMPLIES gives 4 and XOR gives 5.
        return subDepth + ((this.connective == Connective.IMPLIES) ? 1 : 2);
    }
    
    @Override
    public boolean exceedsDepth(final int depth) {
        assert(this.connective == Connective.IMPLIES
                || this.connective == Connective.IFF
                || this.connective == Connective.XOR);
        // A negative budget is already exceeded, while a budget of zero is passed on so the sides
        // decide.
        if (depth < 0)
            return true;
        // Each side is checked against the budget minus this connective's own cost. With depth 3,
        // IMPLIES checks both sides against 2 and IFF checks them against 1, the same costs that
        // getDepth adds.
        final int localD = (this.connective == Connective.IMPLIES) ? 1 : 2;
        if (this.sentences[0].exceedsDepth(depth - localD)
        || this.sentences[1].exceedsDepth(depth - localD))
            return true;
        return false;
    }

    @Override
    public BooleanSymbol evaluate(final Interpretation ipt, final Substitution s) {
        assert(ipt != null && s != null);
        // A null result from a side means unknown. Each case returns null whenever the known
        // values cannot settle the result.
        switch (this.connective) {
        case IMPLIES:
            final BooleanSymbol lhs = this.sentences[0].evaluate(ipt, s);
            // A false antecedent settles the implication, so the right side is not evaluated at
            // all.
            if (lhs == BooleanSymbol.FALSE)
                return BooleanSymbol.TRUE;
            final BooleanSymbol rhs = this.sentences[1].evaluate(ipt, s);
            // A true consequent makes the implication TRUE even when the left side is unknown.
            // FALSE is returned only when both sides are known and neither shortcut applied.
            if (rhs == BooleanSymbol.TRUE)
                return BooleanSymbol.TRUE;
            else if (lhs != null && rhs != null)
                return BooleanSymbol.FALSE;
            return null;
        case IFF:
            final BooleanSymbol iffLhs = this.sentences[0].evaluate(ipt, s);
            final BooleanSymbol iffRhs = this.sentences[1].evaluate(ipt, s);
            // IFF and XOR need both values, so one unknown side makes the result null. IFF is TRUE
            // when the two symbols are the same, and XOR is TRUE when they differ.
            if (iffLhs != null && iffRhs != null)
                return (iffLhs == iffRhs) ? BooleanSymbol.TRUE : BooleanSymbol.FALSE;
            return null;
        case XOR:
            final BooleanSymbol xorLhs = this.sentences[0].evaluate(ipt, s);
            final BooleanSymbol xorRhs = this.sentences[1].evaluate(ipt, s);
            if (xorLhs != null && xorRhs != null)
                return (xorLhs != xorRhs) ? BooleanSymbol.TRUE : BooleanSymbol.FALSE;
            return null;
        default:
            // This case is reachable only with a connective that the constructor's assertion
            // excludes.
            throw new UnknownError();
        }
    }

    /*
     * END overriding methods of Object
     */

    /*
     * BEGIN public methods for useful accessors and mutators.
     */

    public Sentence getLeftHandSide() {
        return this.sentences[0];
    }

    public Sentence getRightHandSide() {
        return this.sentences[1];
    }

    @Override
    public int compareTo(final ConnectedSentence other) {
        // Ordering is by connective first, using the enum's declaration order, and only then by
        // the left side and then the right side.
        assert(other != null);
        if (this == other)
            return 0;
        int cmpResult = this.connective.compareTo(other.connective);
        if (cmpResult != 0)
            return cmpResult;
        // Equal connectives are taken to mean that other is also binary, so both of its sentences
        // indexes exist.
        assert(other instanceof BinaryConnectedSentence);
        cmpResult = this.sentences[0].compareTo(other.sentences[0]);
        if (cmpResult != 0)
            return cmpResult;
        return this.sentences[1].compareTo(other.sentences[1]);
    }

    /*
     * END public methods for useful accessors and mutators.
     */


    /*
     * BEGIN protected inherited methods from Sentence.
     */

    @Override
    protected Sentence skolemize(final boolean isNegated, final Term[] uqVars,
            final Substitution s) {
        // With isNegated false, A => B becomes ~A or B, so the left side is skolemized negated.
        // Under a negation it becomes A and ~B.
        if (this.connective == Connective.IMPLIES) {
            if (isNegated)
                return new ConnectedSentence(
                        this.sentences[0].skolemize(false, uqVars, s),
                        Connective.AND,
                        this.sentences[1].skolemize(true, uqVars, s));
            else
                return new ConnectedSentence(
                        this.sentences[0].skolemize(true, uqVars, s),
                        Connective.OR,
                        this.sentences[1].skolemize(false, uqVars, s));
        } else if ((!isNegated && this.connective == Connective.IFF)
                || (isNegated && this.connective == Connective.XOR)) {
            // When a side has no bound variables, the same object is reused for both occurrences.
            // Otherwise one occurrence is skolemized from a renamed clone.
            Set<Variable> boundVars = this.sentences[0].getBoundVariables();
            final Sentence leftc = boundVars.isEmpty() ? this.sentences[0] :
                this.sentences[0].clone(new VariableRenaming(boundVars));
            boundVars = this.sentences[1].getBoundVariables();
            final Sentence rightc = boundVars.isEmpty() ? this.sentences[1] :
                this.sentences[1].clone(new VariableRenaming(boundVars));
            // Builds (A' or ~B) and (~A or B'), which is equivalent to A <=> B and also to the
            // negation of A xor B. Here A' and B' are the renamed copies. All four parts share
            // uqVars and s.
            return new ConnectedSentence(
                    new ConnectedSentence(
                            leftc.skolemize(false, uqVars, s),
                            Connective.OR,
                            this.sentences[1].skolemize(true, uqVars, s)),
                    Connective.AND,
                    new ConnectedSentence(
                            this.sentences[0].skolemize(true, uqVars, s),
                            Connective.OR,
                            rightc.skolemize(false, uqVars, s)));
        } else if ((!isNegated && this.connective == Connective.XOR)
                || (isNegated && this.connective == Connective.IFF)) {
            Set<Variable> boundVars = this.sentences[0].getBoundVariables();
            final Sentence leftc = boundVars.isEmpty() ? this.sentences[0] :
                this.sentences[0].clone(new VariableRenaming(boundVars));
            boundVars = this.sentences[1].getBoundVariables();
            final Sentence rightc = boundVars.isEmpty() ? this.sentences[1] :
                this.sentences[1].clone(new VariableRenaming(boundVars));
            // Builds (~A or ~B) and (A' or B'), so exactly one side holds. This is A xor B, or
            // equivalently the negation of A <=> B.
            return new ConnectedSentence(
                    new ConnectedSentence(
                            this.sentences[0].skolemize(true, uqVars, s),
                            Connective.OR,
                            this.sentences[1].skolemize(true, uqVars, s)),
                    Connective.AND,
                    new ConnectedSentence(
                            leftc.skolemize(false, uqVars, s),
                            Connective.OR,
                            rightc.skolemize(false, uqVars, s)));
        } else
            throw new UnknownError();
    }
    
    @Override
    protected Sentence toCNF(final boolean isNegated) {
        switch (this.connective) {
        case IMPLIES:
            // A => B equals the negation of (A and ~B). The conjunction is therefore converted
            // with the flag flipped.
            final Sentence conjunction = new ConnectedSentence(this.sentences[0],
                    Connective.AND, new NegatedSentence(this.sentences[1]));
            return conjunction.toCNF(!isNegated);
        case IFF:
            /*
             * A <=> B is rewritten as (~A or B) and (A or ~B), with the
             * bound variables of the second copies renamed apart.
             */
            Set<Variable> boundVars = this.sentences[0].getBoundVariables();
            final Sentence leftc = boundVars.isEmpty() ? this.sentences[0] :
                this.sentences[0].clone(new VariableRenaming(boundVars));
            boundVars = this.sentences[1].getBoundVariables();
            final Sentence rightc = boundVars.isEmpty() ? this.sentences[1] :
                this.sentences[1].clone(new VariableRenaming(boundVars));

            final Sentence iffConjunction = new ConnectedSentence(
                    new ConnectedSentence(
                            new NegatedSentence(leftc),
                            Connective.OR,
                            this.sentences[1]),
                    Connective.AND,
                    new ConnectedSentence(
                            this.sentences[0],
                            Connective.OR,
                            new NegatedSentence(rightc)));
            // The rewrite is an equivalence, so the pending negation passes through unchanged.
            return iffConjunction.toCNF(isNegated);
        case XOR:
            // The boundVars variable assigned below is the one declared in the IFF case. The
            // switch body is a single scope, so wrapping the IFF case in braces would break this
            // case.
            final Sentence xorConjunction;
            /*
             * A xor B is the negation of A <=> B.
             */
            boundVars = this.sentences[0].getBoundVariables();
            final Sentence xorLeftc = boundVars.isEmpty() ? this.sentences[0] :
                this.sentences[0].clone(new VariableRenaming(boundVars));
            boundVars = this.sentences[1].getBoundVariables();
            final Sentence xorRightc = boundVars.isEmpty() ? this.sentences[1] :
                this.sentences[1].clone(new VariableRenaming(boundVars));
            xorConjunction = new ConnectedSentence(
                    new ConnectedSentence(
                            new NegatedSentence(xorLeftc),
                            Connective.OR,
                            this.sentences[1]),
                    Connective.AND,
                    new ConnectedSentence(
                            this.sentences[0],
                            Connective.OR,
                            new NegatedSentence(xorRightc)));
            // The conjunction has the same shape as the IFF rewrite, and flipping the flag applies
            // the extra negation that turns it into XOR.
            return xorConjunction.toCNF(!isNegated);
        default:
            throw new UnknownError();
        }
    }
    
    @Override
    protected Sentence toDNF(final boolean isNegated) {
        switch (this.connective) {
        case IMPLIES:
            // A => B is rewritten as ~A or B, an equivalence, so the flag is passed along
            // unchanged.
            final Sentence disjunction = new ConnectedSentence(
                    new NegatedSentence(this.sentences[0]),
                    Connective.OR,
                    this.sentences[1]);
            return disjunction.toDNF(isNegated);
        case IFF:
            /*
             * A <=> B is rewritten as (~A and ~B) or (A and B), with the
             * bound variables of the negated copies renamed apart.
             */
            final Set<Variable> leftBoundVars = this.sentences[0].getBoundVariables();
            // Here the renamed copies are the negated occurrences, unlike in toCNF, where only one
            // negated side per conjunct is renamed.
            final Sentence leftc = leftBoundVars.isEmpty() ? this.sentences[0] :
                this.sentences[0].clone(new VariableRenaming(leftBoundVars));
            final Set<Variable> rightBoundVars = this.sentences[1].getBoundVariables();
            final Sentence rightc = rightBoundVars.isEmpty() ? this.sentences[1] :
                this.sentences[1].clone(new VariableRenaming(rightBoundVars));

            final Sentence iffDisjunction = new ConnectedSentence(
                    new ConnectedSentence(
                            new NegatedSentence(leftc),
                            Connective.AND,
                            new NegatedSentence(rightc)),
                    Connective.OR,
                    new ConnectedSentence(
                            this.sentences[0],
                            Connective.AND,
                            this.sentences[1]));
            // The whole disjunction is equivalent to A <=> B, so isNegated is passed on as given.
            return iffDisjunction.toDNF(isNegated);
        case XOR:
            /*
             * A xor B is the negation of A <=> B.
             */
            final Set<Variable> xorLeftBoundVars = this.sentences[0].getBoundVariables();
            final Sentence xorLeftc = xorLeftBoundVars.isEmpty() ? this.sentences[0] :
                this.sentences[0].clone(new VariableRenaming(xorLeftBoundVars));
            final Set<Variable> xorRightBoundVars = this.sentences[1].getBoundVariables();
            final Sentence xorRightc = xorRightBoundVars.isEmpty() ? this.sentences[1] :
                this.sentences[1].clone(new VariableRenaming(xorRightBoundVars));
            final Sentence xorDisjunction = new ConnectedSentence(
                    new ConnectedSentence(
                            new NegatedSentence(xorLeftc),
                            Connective.AND,
                            new NegatedSentence(xorRightc)),
                    Connective.OR,
                    new ConnectedSentence(
                            this.sentences[0],
                            Connective.AND,
                            this.sentences[1]));
            // The structure is the IFF disjunction, and the flipped flag negates it into XOR.
            return xorDisjunction.toDNF(!isNegated);
        default:
            throw new UnknownError();
        }
    }

    @Override
    public boolean equals(final ConnectedSentence other) {
        assert(other != null);
        if (this == other)
            return true;
        // As in compareTo, a matching connective is taken to mean that other has a left and a
        // right sentence to compare position by position.
        if (this.connective != other.connective)
            return false;
        assert(other instanceof BinaryConnectedSentence);
        if (this.sentences[0].equals(other.sentences[0])
        && this.sentences[1].equals(other.sentences[1]))
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // The sum may overflow and wrap, and the mask then clears the sign bit. For example,
        // ordinal 2 with side hashes 1 and 2 gives 2 + 7867 + 15746 = 23615. Equal connectives and
        // equal sides give equal hashes as long as the sides' own hashCode agrees with their
        // equals.
        return (this.connective.ordinal()
            + this.sentences[0].hashCode() * 7867
            + this.sentences[1].hashCode() * 7873
            ) & Integer.MAX_VALUE;
    }

    /*
     * END protected inherited methods from Sentence.
     */
}
