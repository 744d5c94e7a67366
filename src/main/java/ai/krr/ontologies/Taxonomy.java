/*
 * Interns concepts by name so each name maps to exactly one Concept object. That interning lets
 * Concept compare names and parents by reference. assertIsA sets a concept's single parent once.
 */
package ai.krr.ontologies;

import ai.krr.NamedSymbol;

import java.util.HashMap;
import java.util.Map;

public class Taxonomy {

  protected Map<NamedSymbol, Concept> allConcepts = new HashMap<NamedSymbol, Concept>();
  
  public boolean containsConcept(NamedSymbol name) {
    return allConcepts.containsKey(name);
  }
  
  /**
   * Creates a root concept on the first lookup, so this never returns null.
   */
  public Concept getConcept(NamedSymbol name) {
    Concept concept = allConcepts.get(name);
    if (concept == null) {
      concept = new Concept(name);
      allConcepts.put(name, concept);
    }
    
    return concept;
  }
  
  public void assertIsA(Concept sub, Concept sup)  throws IllegalStateException {
    // Repeating the same parent is allowed. A different second parent throws.
    if (sub.parent != null && sub.parent != sup)
      throw new IllegalStateException("Parent concept for " + sub + " already defined.");

    sub.parent = sup;
  }
}
