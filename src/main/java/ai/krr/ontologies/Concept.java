/*
 * Models named concepts in a single-parent hierarchy. Each concept links to an optional parent,
 * and subsumes climbs that chain from the argument upward. Identity rests only on the name: equals
 * compares name references, and hashCode uses the name's hash.
 */
package ai.krr.ontologies;

import ai.krr.NamedSymbol;

public class Concept {
  protected NamedSymbol name;
  protected Concept parent;
  
  public Concept(NamedSymbol name) {
    assert name != null;
    this.name = name;
    this.parent = null;
  }
  
  public Concept(NamedSymbol name, Concept parent) {
    assert name != null;
    this.name = name;
    this.parent = parent;
  }
  
  @Override
  protected Instance clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }
  
  public NamedSymbol getName() {
    return name;
  }

  public Concept getParent() {
    return parent;
  }

  /**
   * Walks from the given concept up through its parents and compares name references. Any concept
   * therefore subsumes itself, and a null argument yields false.
   */
  public boolean subsumes(Concept concept) {
    for (Concept c = concept; c != null; c = c.parent)
      if (c.name == name)
        return true;
    
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Concept)
      return equals((Concept)obj);
    else
      return false;
  }
  
  public boolean equals(Concept other) {
    if (name == other.name) {
      // Two concepts with the same name must also carry equal parents. Only this assertion checks
      // that.
      assert parent == null ? other.parent == null : parent.equals(other.parent);
      return true;
    }
    else
      return false;
  }
  
  @Override
  public int hashCode() {
    return name.hashCode();
  }
  
  @Override
  public String toString() {
    return name.getName();
  }
}
