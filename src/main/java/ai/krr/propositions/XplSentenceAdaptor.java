/*
 * Converts propositional sentences to and from XML DOM elements in the XPL namespace, using a
 * schema resource found on the system class path. Writing starts at generateNodeTree, which
 * gathers the namespaces of all propositions and hands them to generateSentenceNode; that method
 * dispatches on the sentence kind and recurses with a null set, so only the root element carries
 * namespace declarations. Reading starts at parseNodeTree, where parseSentence records each
 * element's xmlns: prefixes into one shared map, dispatches on the element's local name and
 * recurses into children. Prefixes are never removed, so a declaration made inside one subtree
 * stays visible to later siblings too.
 */
package ai.krr.propositions;

import ai.krr.BooleanSymbol;
import ai.krr.NameSpace;
import ai.krr.NamedSymbol;

import inf.compilers.ExpressivenessException;
import inf.compilers.XmlAdaptor;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts a propositions.Sentence object from and to an XML representation referencing the
 * XPL schema.
 */
public class XplSentenceAdaptor extends XmlAdaptor<Sentence>
{

    /**
     * Creates an Adapter for this class.
     */
    public XplSentenceAdaptor()
    {
        // The schema path is looked up as a class path resource, and the resulting URL is handed
        // to the XmlAdaptor constructor.
        super(ClassLoader.getSystemResource(XPLSENTENCE_XSD));
    }

    @Override
    protected XplSentenceAdaptor clone()
    {
        final XplSentenceAdaptor result = new XplSentenceAdaptor();
        // The inherited settings are copied, so later changes to one adaptor's properties do not
        // reach the other; the schema is located again by the constructor.
        result.props = (Properties) props.clone();
        return result;
    }

    public Class<Sentence> getInternalClass()
    {
        return Sentence.class;
    }

    public String getSyntaxName()
    {
        // The syntax name is the XPL namespace URI with a trailing slash appended.
        return XPLNS_STRING + "/";
    }

    @Override
    public Sentence parseNodeTree(final Element root) throws ExpressivenessException, ParseException
    {
        // A fresh prefix map for each parse keeps namespace declarations from one document out of
        // the next.
        return parseSentence(root, new HashMap<String, NameSpace>());
    }
    
    public Element generateNodeTree(final Document doc, final Sentence content) throws ExpressivenessException
    {
        // A set collapses duplicates, so a namespace used by several propositions is declared once
        // on the root element.
        final Set<NameSpace> allNss = new HashSet<NameSpace>();
        for (NamedSymbol sy : content.getPropositions())
            allNss.add(sy.getNameSpace());

        return generateSentenceNode(doc, content, allNss);
    }


    public Element generateSentenceNode(final Document doc, final Sentence content, final Set<NameSpace> nss) 
        throws ExpressivenessException
    {
        // The atom and literal checks come before the instanceof checks; content that matches none
        // of the five kinds yields null.
        if (content.isAtom())
            return generateAtomNode(doc, (Atom) content, nss);
        if (content.isLiteral())
            return generateLiteralNode(doc, (Literal) content, nss);
        if (content instanceof NegatedSentence)
            return generateNegatedSentenceNode(doc, (NegatedSentence) content, nss);
        if (content instanceof ConnectedSentence)
            return generateConnectedSentenceNode(doc, (ConnectedSentence) content, nss);
        if (content instanceof TruthValue)
            return generateTruthValueNode(doc, (TruthValue) content, nss);
        return null;
    }

    protected Element generateConnectedSentenceNode(final Document doc, final ConnectedSentence stmt, final Set<NameSpace> nss)
        throws ExpressivenessException
    {
        final Element result = doc.createElementNS(XPLNS_STRING, CONNECTED_SENTENCE_TAG);

        // Callers pass null for nested elements, so a non-null set marks the root, the only
        // element that gets xmlns attributes.
        if (nss != null)
            addNameSpaceAttibutes(result, nss);
        
        // The parser accepts only AND, OR, IMPLIES, IFF and XOR as values of this attribute.
        result.setAttribute(CONNECTIVE_ATTR, stmt.getConnective().toString());

        for (Sentence s : stmt.sentences)
            result.appendChild(generateSentenceNode(doc, s, null));

        return result;
    }
    
    protected Element generateNegatedSentenceNode(final Document doc, final NegatedSentence stmt, final Set<NameSpace> nss)
        throws ExpressivenessException
    {
        final Element result = doc.createElementNS(XPLNS_STRING, NEGATED_SENTENCE_TAG);

        if (nss != null)
            addNameSpaceAttibutes(result, nss);
        
        result.appendChild(generateSentenceNode(doc, stmt.getContainedSentence(), null));

        return result;
    }

    protected Element generateLiteralNode(final Document doc, final Literal lit, final Set<NameSpace> nss)
            throws ExpressivenessException
    {
        final Element result = doc.createElementNS(XPLNS_STRING, LITERAL_TAG);

        if (nss != null)
            addNameSpaceAttibutes(result, nss);
        
        // The sign is written as "true" or "false"; parseLiteral also reads "1" as positive.
        result.setAttribute(POSITIVE_ATTR, lit.isPositive()?"true":"false");

        // qSymbolName throws ExpressivenessException for an internal symbol, aborting generation
        // of the whole tree.
        addContentText(result, qSymbolName(lit.getSymbol()));

        return result;
    }


    protected Element generateAtomNode(final Document doc, final Atom atom, final Set<NameSpace> nss)
            throws ExpressivenessException
    {
        final Element result = doc.createElementNS(XPLNS_STRING, ATOM_TAG);

        if (nss != null)
            addNameSpaceAttibutes(result, nss);
        
        addContentText(result, qSymbolName(atom.getSymbol()));

        return result;
    }
    
    protected Element generateTruthValueNode(final Document doc, final TruthValue tValue, final Set<NameSpace> nss)
        throws ExpressivenessException
    {
        final Element result = doc.createElementNS(XPLNS_STRING, TRUTH_VALUE_TAG);

        if (nss != null)
            addNameSpaceAttibutes(result, nss);
        
        // The text is exactly BooleanSymbol.TRUE or FALSE as a string, which is what
        // parseTruthValue compares against.
        result.appendChild(doc.createTextNode(tValue.getSymbol().booleanValue()?
                    BooleanSymbol.TRUE.toString():BooleanSymbol.FALSE.toString()));

        return result;
    }

    protected Sentence parseSentence(final Element node, final Map<String,NameSpace> proxies) throws ParseException
    {
        if (node.hasAttributes())
        {
            NamedNodeMap attrs = node.getAttributes();
            // Every attribute whose name starts with "xmlns:" registers a prefix; a plain default
            // xmlns attribute has no colon and is skipped.
            for (int attrIndex = attrs.getLength() - 1; attrIndex >= 0; attrIndex--)
            {
                final Attr attr = (Attr) attrs.item(attrIndex);

                if (attr.getName().startsWith("xmlns:"))
                {
                    // Removing the six characters of "xmlns:" leaves the prefix, so "xmlns:ex"
                    // registers "ex". A prefix declared again replaces the earlier namespace in
                    // the shared map.
                    String proxy = attr.getName().substring(6, attr.getName().length());
                    try
                    {
                        proxies.put(proxy, NameSpace.getNameSpace(new URI(attr.getValue())));
                    }
                    catch (URISyntaxException e)
                    {
                        throw new ParseException("URI syntax error: " + attr.getValue(), 0);
                    }
                }
            }
        }
            
        // Any local name other than the first four is taken as a TruthValue; only an assertion
        // checks that.
        final String tag = node.getLocalName();
        if (tag.equals(ATOM_TAG))
            return parseAtom(node, proxies);
        if (tag.equals(LITERAL_TAG))
            return parseLiteral(node, proxies);
        if (tag.equals(NEGATED_SENTENCE_TAG))
            return parseNegatedSentence(node, proxies);
        if (tag.equals(CONNECTED_SENTENCE_TAG))
            return parseConnectedSentence(node, proxies);
        assert tag.equals(TRUTH_VALUE_TAG);
        return parseTruthValue(node);
    }


    protected TruthValue parseTruthValue(final Element node)
    {
        // The element is expected to hold a single text child. Any text other than the TRUE string
        // gives FALSE once assertions are off.
        assert node.getChildNodes().getLength() == 1;
        assert node.getFirstChild().getNodeType() == Node.TEXT_NODE;
        final String value = node.getFirstChild().getNodeValue();

        if (value.equals(BooleanSymbol.TRUE.toString()))
            return TruthValue.TRUE;
        assert value.equals(BooleanSymbol.FALSE.toString());
        return TruthValue.FALSE;       
    }


    protected Atom parseAtom(final Element node, final Map<String,NameSpace> proxies)
        throws ParseException
    {
        final String value = getContentText(node);

        return new Atom(parseNamedSymbol(value, proxies));
    }


    protected Literal parseLiteral(final Element node, final Map<String,NameSpace> proxies)
            throws ParseException
    {
        final String signStr = node.getAttribute(POSITIVE_ATTR);
        // A missing attribute reads as an empty string, so the literal becomes negative; only
        // "true" or "1" give a positive literal.
        final boolean sign = "true".equals(signStr) || "1".equals(signStr); 
        final String value = getContentText(node);

        return new Literal(sign, parseNamedSymbol(value, proxies));
    }


    protected NegatedSentence parseNegatedSentence(final Element node, final Map<String,NameSpace> proxies) throws ParseException
    {
        // Relies on the single child being an element, as in output with no whitespace between
        // tags; this is checked only by assertions.
        assert node.getChildNodes().getLength() == 1;
        final Node child = node.getFirstChild();
        assert child.getNodeType() == Node.ELEMENT_NODE;
        return new NegatedSentence(parseSentence((Element) child, proxies));
    }


    protected ConnectedSentence parseConnectedSentence(final Element node, final Map<String,NameSpace> proxies) throws ParseException
    {
        assert node.getChildNodes().getLength() >= 2;

        final String connectiveStr = node.getAttribute(CONNECTIVE_ATTR);

        final ConnectedSentence.Connective connective;
        // An unknown connective raises UnknownError, which is an Error rather than a
        // ParseException, so callers catching ParseException will not see it.
        if ("AND".equals(connectiveStr))
            connective = ConnectedSentence.Connective.AND;
        else if ("OR".equals(connectiveStr))
            connective = ConnectedSentence.Connective.OR;
        else if ("IMPLIES".equals(connectiveStr))
            connective = ConnectedSentence.Connective.IMPLIES;
        else if ("IFF".equals(connectiveStr))
            connective = ConnectedSentence.Connective.IFF;
        else if ("XOR".equals(connectiveStr))
            connective = ConnectedSentence.Connective.XOR;
        else
            throw new UnknownError();

        final NodeList children = node.getChildNodes();
        final List<Sentence> subSents = new ArrayList<Sentence>(children.getLength());
        // Each child is cast to Element and parsed recursively with the same prefix map, in
        // document order.
        for (int childIndex = 0; childIndex < children.getLength(); childIndex++)
        {
            final Node child = children.item(childIndex);
            assert child.getNodeType() != Node.TEXT_NODE;

            subSents.add(parseSentence((Element) child, proxies));
        }

        // AND and OR accept any number of operands; the other connectives need exactly two, taken
        // as left and right in document order.
        if (connective == ConnectedSentence.Connective.AND 
            || connective == ConnectedSentence.Connective.OR)
        {
            return new ConnectedSentence(connective, subSents);
        }
        else
        {
            if (subSents.size() != 2)
                throw new ParseException("Connective " + connective + " is binary!", -1);

            return new BinaryConnectedSentence(subSents.get(0), connective, subSents.get(1));
        }
    }

    private void addNameSpaceAttibutes(final Element elt, Set<NameSpace> nss)
    {
        // The default namespace is always XPL; only namespaces that have a proxy get an
        // xmlns:proxy declaration. The rest are written out as full URIs by qSymbolName.
        elt.setAttribute("xmlns", XPLNS_STRING);
        for (NameSpace ns : nss)
        {
            if (ns.getProxy() != null)
                elt.setAttribute("xmlns:" + ns.getProxy(), ns.toString());
        }
    }

    private String qSymbolName(final NamedSymbol nSy) throws ExpressivenessException
    {
        // Internal symbols have no external form, so the caller gets an ExpressivenessException
        // instead of a name.
        if (nSy.isInternal())
            throw new ExpressivenessException("Attempt to externaize internal Symbol.");

        // With proxy "ex" and name "foo" the result is "ex:foo"; without a proxy it is the
        // namespace URI, a '#', then "foo".
        String prefix = nSy.getNameSpace().getProxy();
        if (prefix == null)
            prefix = nSy.getNameSpace().toString() + '#';
        else
            prefix = prefix + ':';

        return prefix + nSy.getName();
    }

    private NamedSymbol parseNamedSymbol(final String value, final Map<String,NameSpace> proxies) throws ParseException
    {
        final int lastHash = value.lastIndexOf('#');

        if (lastHash >= 0)
        {
            try 
            {
                // The namespace is resolved through NameSpace.getNameSpace from the URI alone, so
                // this form does not need an xmlns declaration.
                final URI nsUri = new URI(value.substring(0, lastHash));
                return NameSpace.getNameSpace(nsUri).getNamedSymbol(value.substring(lastHash + 1, value.length()));
            }
            catch (URISyntaxException e)
            {
                throw new ParseException("URI syntax error: " + value, 0);
            }
        }
        else
        {
            // Splits at the first colon, so "ex:foo" gives proxy "ex" and name "foo", and "ex:a:b"
            // the name "a:b". The proxy must already be declared by an xmlns: attribute on this
            // element or an earlier one.
            final int firstColon = value.indexOf(':');
            if (firstColon < 0)
            {
                // A value with neither '#' nor ':' cannot name a namespace and is rejected.
                throw new ParseException("Unrecognized namespace in: " + value, 0);
            }
            else
            {
                final NameSpace ns = proxies.get(value.substring(0, firstColon));
                if (ns == null)
                {
                    // The prefix is looked up in the shared map, so it may come from the current
                    // element or any element parsed before it.
                    throw new ParseException("Unrecognized namespace proxy in: " + value, 0);
                }
                else
                {
                    return ns.getNamedSymbol(value.substring(firstColon + 1, value.length()));
                }
            }
        }
    }
    

    private final static String XPLNS_STRING = "http://www.aiai.ed.ac.uk/logics/xpl";
    private static NameSpace XPLNS = null;
    /**
     * Looks up the XPL namespace once and sets its proxy to "xpl"; if the URI were malformed, the
     * stack trace is only printed and XPLNS remains null.
     */
    static
    {
        try
        {
            XPLNS = NameSpace.getNameSpace(new URI(XPLNS_STRING));
            XPLNS.setProxy("xpl");
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
    }
    private final static String XPLSENTENCE_XSD = "rsc/xml/propositions.sentence.xsd";
    private final static String CONNECTED_SENTENCE_TAG = "ConnectedSentence";
    private final static String CONNECTIVE_ATTR = "connective";
    private final static String NEGATED_SENTENCE_TAG = "NegatedSentence";
    private final static String LITERAL_TAG = "Literal";
    /**
     * The literal's polarity is stored in an attribute called "sign", and parseLiteral reads the
     * same attribute.
     */
    private final static String POSITIVE_ATTR = "sign";
    private final static String ATOM_TAG = "Atom";
    private final static String TRUTH_VALUE_TAG = "TruthValue";
}
