/*
 * Represents an n-ary AND/OR node over sub-sentences: it evaluates the node in three-valued logic,
 * orders and hashes it, and rewrites it into conjunctive or disjunctive normal form. toCNF and
 * toDNF choose one of three routes. A node whose children are all leaves is flattened by
 * toLiterals. A node whose effective connective already matches the target is merged into one flat
 * list by liftNFSentences, which prunes with addLiteralToNF and addAOSentenceToNF. Any other node
 * is first lifted into the opposite form and then distributed by cnfDnfConvert, multiplyL,
 * multiplyS and toSentence. Negation travels downward as the isNegated flag and swaps AND and OR
 * through deMorgan.
 */
package ai.krr.propositions;

import ai.krr.BooleanSymbol;
import ai.krr.NamedSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A conjunction / disjunction sentence.
 *
 */
public class ConnectedSentence extends Sentence {
    /**
     * Both public constructors assert AND or OR. compareTo orders connectives by declaration, so
     * AND sorts before OR.
     */
    public enum Connective {
        AND,
        OR,
        IMPLIES,
        IFF,
        XOR;

        /**
         * Only AND and OR have a counterpart here; any other connective throws
         * IllegalArgumentException.
         */
        private final static Connective deMorgan(final Connective c) {
            switch (c) {
                case AND:
                    return OR;
                case OR:
                    return AND;
                                    
                default:
                    throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * hashCode picks a multiplier by sub-sentence position modulo eight, so positions 0 and 8
     * share one.
     */
    private static final int[] primes = {7867, 7873 , 7877, 7879, 7883, 7901, 7907, 7919};
    static { assert primes.length == 8; }
    /**
     * compareTo(Sentence) returns 1 against every other sentence class and asserts that their
     * index is lower, so connected sentences sort after all of them.
     */
    private static final int ORDERING_INDEX = 4;
    
    protected final Connective connective;
    /**
     * getSubSentences hands out this array itself, so a caller writing to it changes this
     * sentence.
     */
    protected final Sentence[] sentences;
    
    /**
     *
     * Create a new connected sentence based on the passed sentences at non-literal level.
     *
     * @param con The connective type
     * @param sents The sentences
     * @pre sents.size() >= 2
     */
    public ConnectedSentence(final Connective con, final Collection<Sentence> sents) {
        assert con == Connective.AND || con == Connective.OR;
        connective = con;
        
        assert sents.size() >= 2;
        // Copies the collection into an array of exact size, so the collection can change
        // afterwards without affecting this sentence.
        sentences = sents.toArray(new Sentence[sents.size()]);
    }
    
    /**
     *
     * Create a new connected sentence based on the passed sentences at non-literal level.
     *
     * @param con The connective type
     * @param sentences The sentences
     */
    public ConnectedSentence(final Connective con, final Sentence... sentences) {
        assert con == Connective.AND || con == Connective.OR;
        connective = con;
        
        assert sentences.length >= 2;
        // The varargs array is kept as passed, so a caller that passes its own array shares it
        // with this sentence.
        this.sentences = sentences;
    }
    
    /**
     *
     * Create a sentence corresponding to <code>s1 con s2</code>.
     *
     * @param s1 Sub-sentence 1
     * @param con Connective
     * @param s2 Sub-sentence 2
     */
    protected ConnectedSentence(final Sentence s1, final Connective con, final Sentence s2) {
        // Unlike the public constructors, this one asserts neither the connective nor the count.
        connective = con;
        sentences = new Sentence[] {s1, s2};
    }
    
    @Override
    public ConnectedSentence clone() {
        // The copied array gives the clone its own slots, but both objects still share the same
        // sub-sentence objects.
        return new ConnectedSentence(connective, sentences.clone());
    }
    
    @Override
    public int getDepth() {
        assert connective == Connective.AND || connective == Connective.OR;
        // Starting at -1 makes the result the deepest child plus one: if every child reports depth
        // 0, the node has depth 1.
        int maxDepth = -1;
        for (final Sentence s : sentences) {
            final int d = s.getDepth();
            if (d > maxDepth) {
                maxDepth = d;
            }
        }
        return maxDepth + 1;
    }
    
    @Override
    public boolean exceedsDepth(final int depth) {
        assert connective == Connective.AND || connective == Connective.OR;
        // This node uses up one level by itself, so a budget of zero is already exceeded.
        // exceedsDepth(1) is false only when no child exceeds depth 0, and any ConnectedSentence
        // child does.
        if (depth <= 0) {
            return true;
        }
        
        for (final Sentence s : sentences) {
            if (s.exceedsDepth(depth - 1)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void addPropositions(final Set<NamedSymbol> props) {
        assert props != null;
        for (final Sentence s : sentences) {
            s.addPropositions(props);
        }
    }
    
    @Override
    public BooleanSymbol evaluate(final Interpretation ipt) {
        assert ipt != null;
        // A null result means unknown. A FALSE child decides an AND at once, even after unknowns:
        // AND(null, FALSE) gives FALSE, while AND(TRUE, null) gives null. OR mirrors this with
        // TRUE.
        boolean hasNull = false;
        switch (connective) {
            case AND:
                for (final Sentence subS : sentences) {
                    final BooleanSymbol tvS = subS.evaluate(ipt);
                    if (tvS == BooleanSymbol.FALSE) {
                        return BooleanSymbol.FALSE;
                    }
                    if (tvS == null) {
                        hasNull = true;
                    }
                }
                return hasNull ? null : BooleanSymbol.TRUE;
                
            case OR:
                for (final Sentence subS : sentences) {
                    final BooleanSymbol tvS = subS.evaluate(ipt);
                    if (tvS == BooleanSymbol.TRUE) {
                        return BooleanSymbol.TRUE;
                    }
                    if (tvS == null) {
                        hasNull = true;
                    }
                }
                return hasNull ? null : BooleanSymbol.FALSE;
                
            default:
                // Reached only by a connective other than AND or OR, which the public constructors
                // assert against.
                throw new UnknownError();
        }
    }
    
    @Override
    public final int getClassOrderIndex() {
        return ORDERING_INDEX;
    }
    
    @Override
    public int compareTo(final Sentence stmt) {
        assert stmt != null;
        if (stmt instanceof ConnectedSentence) {
            return compareTo((ConnectedSentence) stmt);
        }
        
        assert stmt.getClassOrderIndex() < ORDERING_INDEX;
        return 1;
    }
    
    public final Connective getConnective() {
        return connective;
    }
    
    public final Sentence[] getSubSentences() {
        return sentences;
    }
    
    public boolean isConjunction() {
        if (connective == Connective.AND) {
            return true;
        }
        return false;
    }
    
    public boolean isDisjunction() {
        if (connective == Connective.OR) {
            return true;
        }
        return false;
    }
    
    public int compareTo(final ConnectedSentence other) {
        assert other != null;
        // Sentences are ordered by connective, then pairwise by sub-sentence, then by length. For
        // example, (AND a b) against (AND a b c) has equal first pairs and returns 2 - 3 = -1.
        int cmpResult = connective.compareTo(other.connective);
        if (cmpResult != 0) {
            return cmpResult;
        }
        
        final int clength = Math.min(sentences.length, other.sentences.length);
        for (int cidx = 0; cidx < clength; cidx++) {
            cmpResult = sentences[cidx].compareTo(other.sentences[cidx]);
            if (cmpResult != 0) {
                return cmpResult;
            }
        }
        
        return sentences.length - other.sentences.length;
    }
    
    @Override
    protected Sentence toCNF(final boolean isNegated) {
        // A node of depth 1 becomes literals directly. When the effective connective, after any
        // negation, is AND, the children's CNFs are merged. Otherwise the children's DNFs are
        // merged into one disjunction. A result of depth at most one is already a valid clause,
        // and only a deeper result reaches the cast and the distribution step.
        if (!exceedsDepth(1)) {
            return toLiterals(this, isNegated);
        }
        if ((connective == Connective.AND && !isNegated) || (connective == Connective.OR && isNegated)) {
            return liftNFSentences(Connective.AND, sentences, isNegated);
        }
        
        final Sentence dnf = liftNFSentences(Connective.OR, sentences, isNegated);
        if (!dnf.exceedsDepth(1)) {
            return dnf;
        }
        
        return cnfDnfConvert((ConnectedSentence) dnf);
    }
    
    @Override
    protected Sentence toDNF(final boolean isNegated) {
        // Mirrors toCNF with the roles swapped: the children's CNFs are merged, then distributed
        // into DNF when the result has more than one level.
        if (!exceedsDepth(1)) {
            return toLiterals(this, isNegated);
        }
        if ((connective == Connective.OR && !isNegated) || (connective == Connective.AND && isNegated)) {
            return liftNFSentences(Connective.OR, sentences, isNegated);
        }
        
        final Sentence cnf = liftNFSentences(Connective.AND, sentences, isNegated);
        if (!cnf.exceedsDepth(1)) {
            return cnf;
        }
        
        return cnfDnfConvert((ConnectedSentence) cnf);
    }
    
    @Override
    public String toString() {
        // Prints in prefix form, with the connective name followed by each sub-sentence,
        // space-separated, inside parentheses.
        String result = "(" + connective.toString();
        for (final Sentence s : sentences) {
            result += " " + s.toString();
        }
        return result + ')';
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof ConnectedSentence) {
            return equals((ConnectedSentence) obj);
        }
        
        return false;
    }
    
    /**
     * The comparison depends on order, so (AND a b) does not equal (AND b a). This matches
     * compareTo and hashCode.
     */
    public boolean equals(final ConnectedSentence other) {
        if (other == this) {
            return true;
        }
        
        if (connective == other.connective && sentences.length == other.sentences.length) {
            for (int cidx = sentences.length - 1; cidx >= 0; cidx--) {
                if (!sentences[cidx].equals(other.sentences[cidx])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Each child's hash is weighted by its position, keeping the hash consistent with equals,
        // which also depends on order. The sum may wrap around on overflow before the absolute
        // value is taken.
        int result = connective.ordinal();
        for (int i = sentences.length - 1; i >= 0; i--) {
            final int hv = sentences[i].hashCode();
            result += ConnectedSentence.primes[i & 0x07] * hv;
        }
        return Math.abs(result);
    }
    
    /**
     * Each leaf child is normalized under the negation flag into a literal or a truth value.
     * Duplicates are dropped, and a complementary pair decides the whole node. For example, OR(p,
     * ¬p) gives TRUE and AND(p, q, p) gives AND(p, q).
     */
    private static Sentence toLiterals(final ConnectedSentence stmt, final boolean isNegated) {
        assert !stmt.exceedsDepth(1);
        
        final Connective rCon = isNegated ? Connective.deMorgan(stmt.connective) : stmt.connective;
        
        Literal[] rLits = new Literal[stmt.sentences.length];
        int lidx = 0;
        for (final Sentence s : stmt.sentences) {
            final Sentence snf = s.toCNF(isNegated);
            if (!(snf instanceof TruthValue)) {
                final Literal lit = (Literal) snf;
                rLits[lidx++] = lit;
                // The new literal is compared with every literal kept earlier. On a duplicate,
                // decrementing lidx lets the next literal overwrite the slot just filled.
                for (int i = lidx - 2; i >= 0; i--) {
                    final Literal iLit = rLits[i];
                    if (lit.complements(iLit)) {
                        return (rCon == Connective.AND) ? TruthValue.FALSE : TruthValue.TRUE;
                    }
                    if (lit.equals(iLit)) {
                        lidx--;
                        break;
                    }
                }
                continue;
            }
            
            final boolean isTrue = ((TruthValue) snf).booleanValue();
            // TRUE under AND, or FALSE under OR, is the identity and is skipped. The opposite
            // value absorbs the node and is returned at once.
            if ((isTrue && rCon == Connective.AND) || (!isTrue && rCon == Connective.OR)) {
                continue;
            }
            
            return snf;
        }
        
        // No literals remain only when every child was an identity truth value, so the node equals
        // that identity.
        if (lidx == 0) {
            return (rCon == Connective.AND) ? TruthValue.TRUE : TruthValue.FALSE;
        }
        if (lidx == 1) {
            return rLits[0];
        }
        
        // Trims the array when duplicates or truth values left unused slots at the end.
        if (lidx != rLits.length) {
            final Literal[] rLitsShort = new Literal[lidx];
            while (--lidx >= 0) {
                rLitsShort[lidx] = rLits[lidx];
            }
            rLits = rLitsShort;
        }
        
        return new ConnectedSentence(rCon, rLits);
    }
    
    /**
     * Each child is normalized into the target form, CNF for AND and DNF for OR, and flattened
     * into one list. An absorbing truth value ends the merge, identities are dropped, and a
     * literal clash turns the whole node into the absorbing value. An empty list yields the
     * identity, and a single member is returned bare.
     */
    private static Sentence liftNFSentences(final Connective rCon, final Sentence[] sents, final boolean negated) {
        final List<Sentence> result = new LinkedList<Sentence>();
        final boolean isConjunction = (rCon == Connective.AND);
        for (final Sentence s : sents) {
            final Sentence snf = isConjunction ? s.toCNF(negated) : s.toDNF(negated);
            if (snf instanceof TruthValue) {
                final boolean isTrue = ((TruthValue) snf).booleanValue();
                if (!isTrue && isConjunction || isTrue && !isConjunction) {
                    return snf;
                }
                // Otherwise do nothing
            }
            else if (snf.isLiteral()) {
                if (!addLiteralToNF(result, (Literal) snf)) {
                    return isConjunction ? TruthValue.FALSE : TruthValue.TRUE;
                }
            }
            else if (!addAOSentenceToNF(rCon, result, (ConnectedSentence) snf)) {
                return isConjunction ? TruthValue.FALSE : TruthValue.TRUE;
            }
        }
        
        if (result.isEmpty()) {
            return isConjunction ? TruthValue.TRUE : TruthValue.FALSE;
        }
        if (result.size() == 1) {
            return result.get(0);
        }
        return new ConnectedSentence(rCon, result);
    }
    
    /**
     * Returns false when the list already holds the complement, which tells the caller that the
     * whole node collapses. A duplicate is accepted without being added. Any clause containing the
     * literal is removed, because the lone literal subsumes it: in CNF, p makes (p OR q)
     * redundant.
     */
    private static boolean addLiteralToNF(final List<Sentence> sents, final Literal lit) {
        if (!sents.isEmpty()) {
            for (final Sentence s : sents) {
                if (s.equals(lit)) {
                    return true;
                }
                if (s.isLiteral() && lit.complements((Literal) s)) {
                    return false;
                }
            }
            
            for (final Iterator<Sentence> si = sents.iterator(); si.hasNext(); ) {
                final Sentence s = si.next();
                assert !s.exceedsDepth(1);
                if (!(s instanceof ConnectedSentence)) {
                    continue;
                }
                for (final Sentence subs : ((ConnectedSentence) s).sentences) {
                    if (lit.equals(subs)) { // lit subsumes s
                        si.remove();
                        break;
                    }
                }
            }
        }
        
        return sents.add(lit);
    }
    
    /**
     * A sentence with the opposite connective is a single clause and is added unless an existing
     * member subsumes it, after first dropping members that it subsumes. A sentence with the same
     * connective is flattened member by member under the same rules. False is returned only on a
     * literal clash.
     */
    private static boolean addAOSentenceToNF(final Connective con, final List<Sentence> sents, ConnectedSentence aoS) {
        if (aoS.connective != con) {
            assert aoS.getDepth() == 1;
            if (!subsumesLS(sents, aoS)) {
                removeSubsumedSS(aoS, sents);
                sents.add(aoS);
            }
            return true;
        }
        
        assert aoS.connective == con;
        for (final Sentence s : aoS.sentences) {
            if (s.isLiteral()) {
                if (!addLiteralToNF(sents, (Literal) s)) {
                    return false;
                }
                continue;
            }
            
            assert s instanceof ConnectedSentence;
            aoS = (ConnectedSentence) s;
            assert aoS.getDepth() == 1;
            assert aoS.connective != con;
            
            if (!subsumesLS(sents, aoS)) {
                removeSubsumedSS(aoS, sents);
                sents.add(aoS);
            }
        }
        return true;
    }
    
    /**
     * The input's children are literals or clauses of the opposite connective, each kept as a list
     * of literals. The first child seeds the lists, and every further child is multiplied in. For
     * example, OR(AND(a, b), c) seeds [[a], [b]], multiplyL with c gives [[a, c], [b, c]], and
     * toSentence builds AND(OR(a, c), OR(b, c)).
     */
    private static Sentence cnfDnfConvert(final ConnectedSentence inNF) {
        List<List<Literal>> result = new LinkedList<List<Literal>>();
        
        int s1idx = 0;
        Sentence s1Next = inNF.sentences[s1idx++];
        if (!s1Next.isLiteral()) {
            for (final Sentence s : ((ConnectedSentence) s1Next).sentences) {
                final List<Literal> lits = new LinkedList<Literal>();
                lits.add((Literal) s);
                result.add(lits);
            }
        }
        else {
            final List<Literal> lits = new LinkedList<Literal>();
            lits.add((Literal) s1Next);
            result.add(lits);
        }
        while (s1idx < inNF.sentences.length) {
            s1Next = inNF.sentences[s1idx++];
            if (s1Next.isLiteral()) {
                multiplyL(result, (Literal) s1Next);
            }
            else {
                result = multiplyS(result, (ConnectedSentence) s1Next);
            }
            
            // Every group held a complementary pair, for example a tautological clause in CNF. The
            // whole result is then the identity of the output connective: TRUE for CNF, which
            // comes from an OR input.
            if (result.isEmpty()) {
                return inNF.isConjunction() ? TruthValue.FALSE : TruthValue.TRUE;
            }
        }
        assert result.size() <= (1 << inNF.getPropositions().size());
        return toSentence(inNF.connective, result);
    }
    
    /**
     * Changes nf in place: groups containing the complement are removed, and the other groups gain
     * a copy of the literal when they lack it. Unlike multiplyS, this performs no subsumption
     * pruning.
     */
    private static void multiplyL(final List<List<Literal>> nf, final Literal lit) {
        for (final Iterator<List<Literal>> litsi = nf.iterator(); litsi.hasNext(); ) {
            final List<Literal> lits = litsi.next();
            if (litsContainComplement(lits, lit)) {
                litsi.remove();
                continue;
            }
            
            if (!lits.contains(lit)) {
                lits.add(lit.clone());
            }
        }
    }
    
    /**
     * Forms the cross product of the groups with the clause's literals, skipping clashing pairs
     * and keeping only groups that are minimal under subsumption. For example, [[a], [b]] times
     * AND(a, c) yields [a] from a. [b, a] is skipped because [a] subsumes it, [a, c] is skipped
     * for the same reason, and [b, c] is added, giving [[a], [b, c]].
     */
    static List<List<Literal>> multiplyS(final List<List<Literal>> nf, final ConnectedSentence lits) {
        final List<List<Literal>> result = new LinkedList<List<Literal>>();
        for (final Sentence litS : lits.sentences) {
            final Literal lit = (Literal) litS;
            for (final List<Literal> clause : nf) {
                if (litsContainComplement(clause, lit)) {
                    continue;
                }
                
                final List<Literal> ccopy = new ArrayList<Literal>(clause.size() + 1);
                ccopy.addAll(clause);
                if (!ccopy.contains(lit)) {
                    ccopy.add(lit);
                }
                
                if (!subsumesLL(result, ccopy)) {
                    removeSubsumedLL(ccopy, result);
                    result.add(ccopy);
                }
            }
        }
        return result;
    }
    
    /**
     * Each group becomes an inner node, or a bare literal when it has one member, and the groups
     * are joined under the opposite connective. A single group is returned on its own, without an
     * outer node.
     */
    private static Sentence toSentence(final Connective inner, final List<List<Literal>> litsList) {
        assert !litsList.isEmpty();
        if (litsList.size() == 1) {
            final List<Literal> lits = litsList.get(0);
            assert !lits.isEmpty();
            
            if (lits.size() == 1) {
                return lits.get(0);
            }
            return new ConnectedSentence(inner, lits.toArray(new Sentence[lits.size()]));
        }
        
        final Sentence[] subs = new Sentence[litsList.size()];
        int subsIdx = 0;
        for (final List<Literal> lits : litsList) {
            assert !lits.isEmpty();
            if (lits.size() == 1) {
                subs[subsIdx++] = lits.get(0);
                continue;
            }
            
            subs[subsIdx++] = new ConnectedSentence(inner, lits.toArray(new Sentence[lits.size()]));
        }
        return new ConnectedSentence(Connective.deMorgan(inner), subs);
    }
    
    private static boolean litsContainComplement(final List<Literal> lits, final Literal lit) {
        for (final Literal l : lits) {
            if (lit.complements(l)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Removes every clause member that contains all of aoS's literals, since the shorter aoS
     * implies it. Literal members are left unchanged.
     */
    private static void removeSubsumedSS(final ConnectedSentence aoS, final List<Sentence> sents) {
        assert aoS.getDepth() == 1;
        if (sents.isEmpty()) {
            return;
        }
        for (final Iterator<Sentence> si = sents.iterator(); si.hasNext(); ) {
            final Sentence s = si.next();
            assert s.isLiteral() || s instanceof ConnectedSentence;
            if (!s.isLiteral() && subsumesS(aoS, (ConnectedSentence) s)) {
                si.remove();
            }
        }
    }
    
    /**
     * The caller runs this only after subsumesLL has rejected aoS, so no list equal to aoS is left
     * to be removed here.
     */
    private static void removeSubsumedLL(final List<Literal> aoS, final List<List<Literal>> sents) {
        if (sents.isEmpty()) {
            return;
        }
        for (final Iterator<List<Literal>> si = sents.iterator(); si.hasNext(); ) {
            final List<Literal> s = si.next();
            if (subsumesL(aoS, s)) {
                si.remove();
            }
        }
    }
    
    /**
     * see is redundant when an existing literal occurs in it or an existing clause is a subset of
     * it.
     */
    private static boolean subsumesLS(final List<Sentence> sents, final ConnectedSentence see) {
        if (sents.isEmpty()) {
            return false;
        }
        
        boolean contains = false;
        for (final Sentence s : sents) {
            if (s.isLiteral()) {
                if ((contains = contains(see, s))) {
                    break;
                }
                continue;
            }
            
            assert s instanceof ConnectedSentence;
            assert s.getDepth() == 1;
            if ((contains = subsumesS((ConnectedSentence) s, see))) {
                break;
            }
        }
        return contains;
    }
    
    private static boolean subsumesLL(final List<List<Literal>> sents, final List<Literal> see) {
        if (sents.isEmpty()) {
            return false;
        }
        for (final List<Literal> s : sents) {
            assert !s.isEmpty();
            if (subsumesL(s, see)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The length check is a shortcut: a longer clause cannot be a subset of a shorter one.
     */
    private static boolean subsumesS(final ConnectedSentence ser, final ConnectedSentence see) {
        assert ser.getDepth() == 1 && see.getDepth() == 1;
        assert ser.connective == see.connective;
        if (ser.sentences.length > see.sentences.length) {
            return false;
        }
        for (final Sentence lit : ser.sentences) {
            assert lit.isLiteral();
            if (!contains(see, lit)) {
                return false;
            }
        }
        return true;
    }
    
    private static boolean subsumesL(final List<Literal> ser, final List<Literal> see) {
        if (ser.size() > see.size()) {
            return false;
        }
        
        for (final Literal lit : ser) {
            if (!see.contains(lit)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Membership is tested with equals rather than identity, so equal literal objects count as the
     * same literal.
     */
    private static boolean contains(final ConnectedSentence cs, final Sentence lit) {
        assert lit.isLiteral();
        for (final Sentence subs : cs.sentences) {
            if (lit.equals(subs)) {
                return true;
            }
        }
        return false;
    }
}
