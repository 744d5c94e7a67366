/*
 * Converts first-order logic sentences to and from XML elements in one fixed namespace, in both
 * directions. Writing starts at generateNodeTree: it gathers the namespaces of every predicate,
 * function and named constant and declares them on the root element, then recurses down through
 * sentence, term and symbol nodes. Reading starts at parseNodeTree: it resets the variable table
 * and dispatches on local element names. Prefix declarations are collected into a map that is
 * shared across the whole recursion. Symbol names are written as "proxy:name" or
 * "namespaceURI#name", and parseNamedSymbol reverses exactly those two forms.
 */
package ai.krr.fol;

import ai.krr.BooleanSymbol;
import ai.krr.CharacterSymbol;
import ai.krr.IntegerSymbol;
import ai.krr.NameSpace;
import ai.krr.NamedSymbol;
import ai.krr.RealNumberSymbol;
import ai.krr.StringSymbol;
import ai.krr.Symbol;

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

public class XfolSentenceAdaptor extends XmlAdaptor<Sentence> {

    /**
     * Namespace URI put on every generated element. The static block below registers it with the
     * proxy "xfol"; if the URI were rejected, XFOLNS would stay null.
     */
    private static String XFOLNS_STRING="http://www.aiai.ed.ac.uk/logics/xfol";
    private static NameSpace XFOLNS=null;
    static {
	try {
	    XFOLNS = NameSpace.getNameSpace(new URI(XFOLNS_STRING));
	    XFOLNS.setProxy("xfol");
	} catch (URISyntaxException e) {
	    e.printStackTrace();
	}
    }

    /**
     * The variables parsed so far, by their index.
     */
    private Map<Long,Variable> currentVars;

    /**
     * Passes the location of a schema resource, looked up through the system class loader, to the
     * superclass.
     */
    public XfolSentenceAdaptor () {
	super(ClassLoader.getSystemResource("rsc/xml/fol.sentence.xsd"));
    }

    @Override
    protected XfolSentenceAdaptor clone() {
	XfolSentenceAdaptor result = new XfolSentenceAdaptor();
	result.props = (Properties) this.props.clone();
	return result;
    }

    public Class<Sentence> getInternalClass() {
	return Sentence.class;
    }

    public String getSyntaxName() {
	return "http://www.aiai.ed.ac.uk/logics/xfol/";
    }

    public Sentence parseNodeTree (Element theNode)
	throws ExpressivenessException, ParseException {
	// A new table per call keeps variable indices from one parsed sentence from binding variables
	// in the next. The empty proxy map is then filled from xmlns attributes as elements are read.
	currentVars = new HashMap<Long,Variable>();
	return parseSentence(theNode, new HashMap<String,NameSpace>());
    }

    public Element generateNodeTree(Document theDoc, Sentence content)
	throws ExpressivenessException {
	// Get all relevant namespaces, for the root element declarations
	Set<NameSpace> allNss = new HashSet<NameSpace>();
	for (NamedSymbol sy : content.getPredicates().keySet())
	    allNss.add(sy.getNameSpace());
	for (Symbol sy : content.getFunctions().keySet())
	    allNss.add(((NamedSymbol) sy).getNameSpace());
	for (Symbol sy : content.getConstants())
	    if (sy.isNamedSymbol())
		allNss.add(((NamedSymbol)sy).getNameSpace());

	return generateSentenceNode(theDoc, content, allNss);
    }


    /**
     * Dispatches on the runtime class. Atom is tested before Literal, so that order decides which
     * element an object matching both would get. Any other Sentence type ends in UnknownError.
     */
    public Element generateSentenceNode(Document doc,
					Sentence content, Set<NameSpace> nss)
	throws ExpressivenessException {
	if (content instanceof Atom)
	    return generateAtomNode(doc, (Atom) content, nss);
	if (content instanceof Literal)
	    return generateLiteralNode(doc, (Literal) content, nss);
	if (content instanceof NegatedSentence)
	    return generateNegatedSentenceNode(doc,
					       (NegatedSentence) content, nss);
	if (content instanceof ConnectedSentence)
	    return generateConnectedSentenceNode(doc,
						 (ConnectedSentence) content,
						 nss);
	if (content instanceof QuantifiedSentence)
	    return generateQuantifiedSentenceNode(doc,
						  (QuantifiedSentence) content,
						  nss);
	if (content instanceof TruthValue)
	    return generateTruthValueNode(doc, (TruthValue) content, nss);
	throw new UnknownError();
    }

    protected Element generateQuantifiedSentenceNode (Document doc,
						      QuantifiedSentence stmt,
						      Set<NameSpace> nss)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "QuantifiedSentence");
	if (nss != null)
	    addNameSpaceAttibutes(result, nss);

	// Prefix must come first and the body last, because parseQuantifiedSentence reads them with
	// getFirstChild and getLastChild.
	result.appendChild(generatePrefixNode (doc, stmt));
	result.appendChild(generateSentenceNode (doc, stmt.getContent(), null));

	return result;
    }

    protected Element generatePrefixNode (Document doc, QuantifiedSentence stmt)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "Prefix");
	// The quantifier's toString text is written here. The reader accepts only "EXISTS" and
	// "FORALL" and throws UnknownError for any other text.
	result.setAttribute("quantifier", stmt.getQuantifier().toString());
	for (Variable var : stmt.getVariables())
	    result.appendChild(generateVariableNode (doc, var));
	return result;
    }

    protected Element generateConnectedSentenceNode (Document doc,
						     ConnectedSentence stmt,
						     Set<NameSpace> nss)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "ConnectedSentence");
	if (nss != null)
	    addNameSpaceAttibutes(result, nss);

	result.setAttribute("connective", stmt.getConnective().toString());
	// Sub-sentences are written in list order, and the reader rebuilds them in that same order.
	// This matters for IMPLIES, where the first child is the antecedent.
	for (Sentence s : stmt.sentences)
	    result.appendChild(generateSentenceNode(doc, s, null));

	return result;
    }

    protected Element generateNegatedSentenceNode (Document doc,
						   NegatedSentence stmt,
						   Set<NameSpace> nss)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "NegatedSentence");
	if (nss != null)
	    addNameSpaceAttibutes(result, nss);

	result.appendChild(generateSentenceNode (doc,
						 stmt.getContainedSentence(),
						 null));
	return result;
    }

    protected Element generateLiteralNode (Document doc, Literal lit,
					   Set<NameSpace> nss)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "Literal");
	if (nss != null)
	    addNameSpaceAttibutes(result, nss);

	// Written as "true" or "false". The reader also takes "1" as positive, and treats any other
	// value, or a missing attribute, as negative.
	result.setAttribute("sign", lit.isPositive() ? "true" : "false");
	// The Predicate element must be the first child, because parseLiteral and parseAtom skip index
	// 0 when they collect arguments.
	result.appendChild(generateSymbolNode(doc, "Predicate", lit.getPredicate()));
	for (Term term : lit.getArguments())
	    result.appendChild(generateTermNode(doc, term));

	return result;
    }

    protected Element generateAtomNode (Document doc, Atom atom,
					Set<NameSpace> nss)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "Atom");
	if (nss != null)
	    addNameSpaceAttibutes(result, nss);

	result.appendChild(generateSymbolNode(doc, "Predicate", atom.getPredicate()));
	for (Term term : atom.getArguments())
	    result.appendChild(generateTermNode(doc, term));

	return result;
    }

    protected Element generateTruthValueNode (Document doc,
					      TruthValue tValue,
					      Set<NameSpace> nss)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "TruthValue");
	if (nss != null)
	    addNameSpaceAttibutes(result, nss);

	// Uses BooleanSymbol's own strings so that parseTruthValue can match the text exactly.
	result.appendChild(doc.createTextNode(tValue.getSymbol().booleanValue()
						  ? BooleanSymbol.TRUE.toString()
						  : BooleanSymbol.FALSE.toString()));

	return result;
    }

    protected Element generateTermNode (Document doc, Term term)
	throws ExpressivenessException {
	if (term instanceof Constant)
	    return generateConstantTermNode (doc, (Constant)term);
	if (term instanceof Variable)
	    return generateVariableNode (doc, (Variable)term);
	if (term instanceof FunctionTerm)
	    return generateFunctionTermNode (doc, (FunctionTerm)term);
	throw new UnknownError();
    }

    protected Element generateFunctionTermNode (Document doc,
						FunctionTerm fTerm)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "FunctionTerm");
	// The function symbol is cast to NamedSymbol. Like predicates, it is written as a qualified
	// name inside a Function element that comes before the arguments.
	result.appendChild(generateSymbolNode(doc, "Function", (NamedSymbol)fTerm.getFunction()));
	for (Term term : fTerm.getArguments())
	    result.appendChild(generateTermNode(doc, term));

	return result;
    }

    protected Element generateVariableNode (Document doc, Variable var)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "Variable");
	// The index, not the name, is the variable's identity when read back; the name text is only
	// checked by an assertion during parsing.
	result.setAttribute("index", Long.toString(var.getIndex()));
	NamedSymbol vType = var.getType();
	if (vType != null)
	    result.setAttribute("type", qSymbolName(vType));
	addContentText(result, var.getName());

	return result;
    }

    protected Element generateConstantTermNode (Document doc, Constant cTerm)
	throws ExpressivenessException {
	Symbol sy = cTerm.getSymbol();
	// Literal kinds are tested before the named-symbol case. For example, an IntegerSymbol 5
	// becomes an Integer element with text "5", while a named constant goes through qSymbolName
	// under the tag "Constant".
	if (sy instanceof IntegerSymbol)
	    return generateIntegerNode (doc, (IntegerSymbol)cTerm.getSymbol());
	if (sy instanceof RealNumberSymbol)
	    return generateRealNumberNode (doc, (RealNumberSymbol)cTerm.getSymbol());
	if (sy instanceof CharacterSymbol)
	    return generateCharacterNode (doc, (CharacterSymbol)cTerm.getSymbol());
	if (sy instanceof StringSymbol)
	    return generateStringNode (doc, (StringSymbol)cTerm.getSymbol());
	assert sy.isNamedSymbol();
	return generateSymbolNode (doc, "Constant", (NamedSymbol) cTerm.getSymbol());
    }

    protected Element generateSymbolNode (Document doc, String tag, NamedSymbol nSy)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, tag);
	addContentText(result, qSymbolName(nSy));
	return result;
    }

    protected Element generateStringNode (Document doc, StringSymbol strSy)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "String");
	addContentText(result, strSy.stringValue());
	return result;
    }

    protected Element generateCharacterNode (Document doc, CharacterSymbol charSy)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "Character");
	// The character is stored as its decimal code, so '\n' is written as "10". parseCharacter
	// casts the parsed int back to char.
	result.appendChild(doc.createTextNode(Integer.toString((int)charSy.charValue())));
	return result;
    }

    protected Element generateRealNumberNode (Document doc, RealNumberSymbol realSy)
	throws ExpressivenessException  {
	Element result = doc.createElementNS(XFOLNS_STRING, "RealNumber");
	result.appendChild(doc.createTextNode(Double.toString(realSy.doubleValue())));
	return result;
    }

    protected Element generateIntegerNode (Document doc, IntegerSymbol intSy)
	throws ExpressivenessException {
	Element result = doc.createElementNS(XFOLNS_STRING, "Integer");
	result.appendChild(doc.createTextNode(Long.toString(intSy.intValue())));
	return result;
    }

    //
    // The XML -> KRR representation parsing methods
    //

    protected Sentence parseSentence(Element node,
				     Map<String,NameSpace> proxies)
	throws ParseException {

	// We can read each node's attached name spaces
	if (node.hasAttributes()) {
	    // Every xmlns:p attribute on this element maps p to its namespace. The entry is put into
	    // the shared map, so it stays visible to this element's descendants and also to any
	    // elements parsed after this one returns.
	    NamedNodeMap attrs = node.getAttributes();
	    for (int attrIndex=attrs.getLength()-1; attrIndex >= 0; attrIndex--) {
		Attr attr = (Attr) attrs.item(attrIndex);
		if (attr.getName().startsWith("xmlns:")) {
		    String proxy = attr.getName().substring(6, attr.getName().length());
		    try {
			proxies.put(proxy, NameSpace.getNameSpace(new URI(attr.getValue())));
		    } catch (URISyntaxException e) {
			// A malformed namespace URI is turned into a ParseException at offset 0.
			throw new ParseException("URI syntax error: "+attr.getValue(), 0);
		    }
		}
	    }
	}

	// The local name is used, so the prefix on the element itself does not matter. Any tag not
	// listed here falls through to parseTruthValue.
	String tag=node.getLocalName();
	if (tag.equals("Atom"))
	    return parseAtom(node, proxies);
	if (tag.equals("Literal"))
	    return parseLiteral(node, proxies);
	if (tag.equals("NegatedSentence"))
	    return parseNegatedSentence(node, proxies);
	if (tag.equals("ConnectedSentence"))
	    return parseConnectedSentence(node, proxies);
	if (tag.equals("QuantifiedSentence"))
	    return parseQuantifiedSentence(node, proxies);
	assert tag.equals("TruthValue");
	return parseTruthValue(node);
    }

    protected QuantifiedSentence parseQuantifiedSentence(Element node,
							 Map<String,NameSpace> proxies)
	throws ParseException {
	// Expects exactly the Prefix element followed by the body element. Any whitespace text between
	// them would break the casts to Element.
	assert node.getChildNodes().getLength() == 2;

	QuantifiedSentence.Quantifier quantifier;
	Element prefix = (Element) node.getFirstChild();

	String quantifierStr = prefix.getAttribute("quantifier");
	if ("EXISTS".equals(quantifierStr))
	    quantifier = QuantifiedSentence.Quantifier.EXISTS;
	else if ("FORALL".equals(quantifierStr))
	    quantifier = QuantifiedSentence.Quantifier.FORALL;
	else
	    throw new UnknownError();
	NodeList children = prefix.getChildNodes();
	List<Variable> qVars;
	{
	    // Each child of Prefix is read as a Variable. Parsing registers the variable in
	    // currentVars before the body is parsed, so variables in the body with the same index
	    // become the same objects.
	    qVars = new ArrayList<Variable>(children.getLength());
	    for (int ci=0; ci < children.getLength(); ci++) {
		qVars.add(parseVariable((Element) children.item(ci),
					proxies));
	    }
	}
	Sentence content = parseSentence((Element)node.getLastChild(),
					 proxies);
	return new QuantifiedSentence(quantifier,
				      qVars.toArray(new Variable[qVars.size()]),
				      content);
    }

    protected ConnectedSentence parseConnectedSentence(Element node,
						       Map<String,NameSpace> proxies)
	throws ParseException {
	assert node.getChildNodes().getLength() >= 2;

	ConnectedSentence.Connective connective;
	String connectiveStr = node.getAttribute("connective");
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

	List<Sentence> subSents;
	{
	    NodeList children = node.getChildNodes();
	    subSents = new ArrayList<Sentence>(children.getLength());
	    for (int ci=0; ci < children.getLength(); ci++) {
		Node child = children.item(ci);
		assert child.getNodeType() != Node.TEXT_NODE;
		subSents.add(parseSentence((Element) child, proxies));
	    }
	}
	// AND and OR accept any number of children. The other three connectives need exactly two; for
	// example, an IMPLIES element with three children is a ParseException.
	if (connective == ConnectedSentence.Connective.AND ||
	    connective == ConnectedSentence.Connective.OR)
	    return new ConnectedSentence(connective, subSents);
	// Else
	if (subSents.size() != 2)
	    throw new ParseException("Connective "+connective+" is binary!",-1);
	return new BinaryConnectedSentence(subSents.get(0), connective,
					   subSents.get(1));
    }

    protected NegatedSentence parseNegatedSentence(Element node,
					       Map<String,NameSpace> proxies)
	throws ParseException {
	assert node.getChildNodes().getLength() == 1;

	Node child = node.getFirstChild();
	assert child.getNodeType() == Node.ELEMENT_NODE;
	return new NegatedSentence(parseSentence((Element) child, proxies));
    }

    protected Literal parseLiteral (Element node, Map<String,NameSpace> proxies)
	throws ParseException {

	assert node.getChildNodes().getLength() >= 1;
	String signStr = node.getAttribute("sign");
	// Both "true" and "1" count as positive. DOM getAttribute returns "" for a missing attribute,
	// so that case yields a negative literal.
	boolean sign = "true".equals(signStr) || "1".equals(signStr);
	NamedSymbol pSy;
	{
	    Node pNode = node.getFirstChild();
	    assert pNode.getLocalName().equals("Predicate");
	    assert pNode.getChildNodes().getLength() == 1;
	    assert pNode.getFirstChild().getNodeType() == Node.TEXT_NODE;
	    // The predicate name is the only text child of the first element. It is resolved through
	    // the proxies declared so far.
	    String pName = pNode.getFirstChild().getNodeValue();
	    pSy = parseNamedSymbol(pName, proxies);
	}
	List<Term> args;
	{
	    NodeList children = node.getChildNodes();
	    args = new ArrayList<Term>(children.getLength()-1);
	    // we omit the first Predicate node
	    for (int ci=1; ci < children.getLength(); ci++) {
		Node child = children.item(ci);
		assert child.getNodeType() != Node.TEXT_NODE;
		args.add(parseTerm((Element) child, proxies));
	    }
	}
	// We build the Literal
	return new Literal(sign, pSy, args);
    }

    protected Atom parseAtom (Element node, Map<String,NameSpace> proxies)
	throws ParseException {

	assert node.getChildNodes().getLength() >= 1;
	NamedSymbol pSy;
	{
	    Node pNode = node.getFirstChild();
	    assert pNode.getLocalName().equals("Predicate");
	    assert pNode.getChildNodes().getLength() == 1;
	    assert pNode.getFirstChild().getNodeType() == Node.TEXT_NODE;
	    String pName = pNode.getFirstChild().getNodeValue();
	    pSy = parseNamedSymbol(pName, proxies);
	}
	List<Term> args;
	{
	    NodeList children = node.getChildNodes();
	    args = new ArrayList<Term>(children.getLength()-1);
	    // we omit the first Predicate node
	    for (int ci=1; ci < children.getLength(); ci++) {
		Node child = children.item(ci);
		assert child.getNodeType() != Node.TEXT_NODE;
		args.add(parseTerm((Element) child, proxies));
	    }
	}
	// We build the Atom
	return new Atom(pSy, args);
    }

    protected TruthValue parseTruthValue (Element node) {
	assert node.getChildNodes().getLength() == 1;
	assert node.getFirstChild().getNodeType() == Node.TEXT_NODE;
	String value = node.getFirstChild().getNodeValue();
	// Compared against the same BooleanSymbol strings that generateTruthValueNode writes. Any
	// other text gives FALSE, because the check after this is only an assertion.
	if (value.equals(BooleanSymbol.TRUE.toString())) 
	    return TruthValue.TRUE;
	assert value.equals(BooleanSymbol.FALSE.toString());
	return TruthValue.FALSE;
    }

    protected Term parseTerm (Element node, Map<String,NameSpace> proxies)
	throws ParseException {
	String tag=node.getLocalName();
	if (tag.equals("Constant"))
	    return parseConstant(node, proxies);
	if (tag.equals("Variable"))
	    return parseVariable(node, proxies);
	if (tag.equals("FunctionTerm"))
	    return parseFunctionTerm(node, proxies);
	if (tag.equals("Integer"))
	    return parseInteger(node, proxies);
	if (tag.equals("RealNumber"))
	    return parseRealNumber(node, proxies);
	if (tag.equals("Character"))
	    return parseCharacter(node, proxies);
	if (tag.equals("String"))
	    return parseString(node, proxies);
	// An unrecognised tag gives null rather than an exception, and that null is added to the
	// caller's argument list as it is.
	return null;
    }

    protected FunctionTerm parseFunctionTerm (Element node,
					      Map<String, NameSpace> proxies)
	throws ParseException  {
	assert node.getChildNodes().getLength() >= 2;
	NamedSymbol fSy;
	{
	    Node fNode = node.getFirstChild();
	    assert fNode.getLocalName().equals("Function");
	    assert fNode.getChildNodes().getLength() == 1;
	    assert fNode.getFirstChild().getNodeType() == Node.TEXT_NODE;
	    String fName = fNode.getFirstChild().getNodeValue();
	    fSy = parseNamedSymbol(fName, proxies);
	}
	List<Term> args;
	{
	    NodeList children = node.getChildNodes();
	    // Capacity is the child count minus one, for the Function element that is skipped at index
	    // 0.
	    args = new ArrayList<Term>(children.getLength()-1);
	    // we omit the first Function node
	    for (int ci=1; ci < children.getLength(); ci++) {
		Node child = children.item(ci);
		assert child.getNodeType() != Node.TEXT_NODE;
		args.add(parseTerm((Element) child, proxies));
	    }
	}
	return new FunctionTerm(fSy, args);
    }

    protected Variable parseVariable(Element node, Map<String,NameSpace> proxies)
	throws ParseException {
	// The index attribute is required. A missing attribute reads as "", so Long.parseLong throws
	// NumberFormatException.
	Long vIndex = new Long(Long.parseLong(node.getAttribute("index")));
	Variable var = currentVars.get(vIndex);
	// The first occurrence of an index creates the Variable, named by the element's text. Later
	// occurrences return that same object, so quantifier prefixes and their bodies share
	// variables.
	if (var == null) {
	    var = new Variable(getContentText(node));
	    currentVars.put(vIndex, var);
	}
	assert var.getName().equals(getContentText(node));
	{
	    String typeStr=node.getAttribute("type");
	    // An absent type attribute reads as "" and is skipped. A type is stored only the first
	    // time it appears; after that, a differing type is caught only by the assertion.
	    if (typeStr != null && !typeStr.isEmpty()) {
		NamedSymbol aType = parseNamedSymbol(typeStr, proxies);
		NamedSymbol vType = var.getType();
		if (vType == null)
		    var.setType(aType);
		else
		    assert vType == aType;
	    }
	}
	return var;
    }

    protected Constant parseConstant (Element node,
				      Map<String,NameSpace> proxies)
	throws ParseException {
	String value=getContentText(node);
	// The text must be a qualified name in one of the two forms that parseNamedSymbol accepts.
	return new Constant(parseNamedSymbol(value, proxies));
    }

    protected Constant parseString (Element node,
				    Map<String,NameSpace> proxies)
	throws ParseException {
	return new Constant(new StringSymbol(getContentText(node)));
    }

    protected Constant parseCharacter (Element node,
				       Map<String,NameSpace> proxies)
	throws ParseException {
	assert node.getChildNodes().getLength() == 1;
	assert node.getFirstChild().getNodeType() == Node.TEXT_NODE;
	String value = node.getFirstChild().getNodeValue();
	// The character is stored as its numeric code
	return new Constant(new CharacterSymbol((char) Integer.parseInt(value)));
    }

    protected Constant parseRealNumber (Element node,
					Map<String,NameSpace> proxies)
	throws ParseException {
	assert node.getChildNodes().getLength() == 1;
	assert node.getFirstChild().getNodeType() == Node.TEXT_NODE;
	String value = node.getFirstChild().getNodeValue();
	return new Constant(new RealNumberSymbol(Double.parseDouble(value)));
    }

    protected Constant parseInteger (Element node,
				     Map<String,NameSpace> proxies)
	throws ParseException {
	assert node.getChildNodes().getLength() == 1;
	assert node.getFirstChild().getNodeType() == Node.TEXT_NODE;
	String value = node.getFirstChild().getNodeValue();
	return new Constant(new IntegerSymbol(Long.parseLong(value)));
    }

    /*
     * Name space and symbol name helpers
     */
    private void addNameSpaceAttibutes(Element elt,
				       Set<NameSpace> nss) {
	// The unprefixed default namespace is always the xfol one. Namespaces with no proxy get no
	// declaration, because qSymbolName writes their full URI followed by '#'.
	elt.setAttribute("xmlns", XFOLNS_STRING);

	for (NameSpace ns : nss)
	    if (ns.getProxy() != null)
		elt.setAttribute("xmlns:" + ns.getProxy(),
				 ns.toString());
    }

    private String qSymbolName(NamedSymbol nSy) throws ExpressivenessException {
	// Internal symbols cannot be written out at all, and this exception travels up to
	// generateNodeTree's caller.
	if (nSy.isInternal())
	    throw new ExpressivenessException("Attempt to externaize internal Symbol.");
	String prefix=nSy.getNameSpace().getProxy();
	if (prefix == null)
	    prefix=nSy.getNameSpace().toString()+'#';
	else
	    prefix += ':';

	return prefix+nSy.getName();
    }

    private NamedSymbol parseNamedSymbol(String value, Map<String,NameSpace> proxies) throws ParseException {
	// The last '#' splits the value, so in "u#a#b" the namespace is "u#a" and the name is "b". The
	// '#' form is tried before any colon check, because URIs contain colons themselves.
	int lastHash=value.lastIndexOf('#');
	if (lastHash >=0) {
	    try {
		URI nsUri=new URI(value.substring(0,lastHash));
		return NameSpace.getNameSpace(nsUri).getNamedSymbol(value.substring(lastHash+1,value.length()));
	    } catch (URISyntaxException e) {
		throw new ParseException("URI syntax error: "+value, 0);
	    }
	}
	// "xfol:Foo" gives proxy "xfol" and name "Foo", and "xfol:a:b" the name "a:b". A value with
	// neither '#' nor ':', or with an undeclared proxy, is a ParseException.
	int firstColon=value.indexOf(':');
	if (firstColon < 0)
	    throw new ParseException("Unrecognized namespace in: "+value, 0);
	// Only proxies from xmlns attributes already seen during this parse are known. The proxy
	// "xfol" set on XFOLNS is not added to the map automatically.
	NameSpace ns = proxies.get(value.substring(0,firstColon));
	if (ns == null)
	    throw new ParseException("Unrecognized namespace proxy in: "+value, 0);

	return ns.getNamedSymbol(value.substring(firstColon+1,value.length()));
    }
}
