package ai.krr;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * A name space, identified by a URI, holding the named symbols of that name. Name spaces and their
 * symbols are interned: one object per URI, and one symbol per name.
 */
public class NameSpace {

    /**
     * All name spaces created so far, by URI.
     */
    private static final Map<URI,NameSpace> nameSpaces = new HashMap<URI,NameSpace>();

    /**
     * The name space of the internal symbols, which has no URI.
     */
    static final NameSpace INTERNAL = new NameSpace(null);

    /**
     * The URI of this name space, null for the internal one.
     */
    private final URI uri;

    /**
     * The symbols of this name space, by name.
     */
    private final Map<String,NamedSymbol> symbols = new HashMap<String,NamedSymbol>();

    /**
     * The prefix standing for this name space in XML, null when none.
     */
    private String proxy = null;

    private NameSpace (URI theUri) {
        uri = theUri;
    }

    /**
     * Return the name space of the given URI, the same object for the same URI.
     *
     * @require  {@code theUri != null}
     */
    public static synchronized NameSpace getNameSpace (URI theUri) {
        assert  theUri != null;
        NameSpace ns = nameSpaces.get(theUri);
        if (ns == null) {
            ns = new NameSpace(theUri);
            nameSpaces.put(theUri, ns);
        }
        return ns;
    }

    /**
     * Return the symbol of the given name in this name space, the same object for the same name.
     *
     * @require  {@code name != null}
     */
    public synchronized NamedSymbol getNamedSymbol (String name) {
        assert  name != null;
        NamedSymbol sy = symbols.get(name);
        if (sy == null) {
            sy = new NamedSymbol(name, this);
            symbols.put(name, sy);
        }
        return sy;
    }

    /**
     * Whether this is the name space of the internal symbols.
     */
    final boolean isInternal () {
        return uri == null;
    }

    public String getProxy () {
        return proxy;
    }

    public void setProxy (String prefix) {
        proxy = prefix;
    }

    /**
     * @return  the URI of this name space
     */
    public String toString () {
        return (uri == null) ? "" : uri.toString();
    }
}
