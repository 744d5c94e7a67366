/*
 * Pairs a named individual with its concept. Membership tests delegate to Concept.subsumes, so an
 * instance also belongs to every ancestor of its type. Equality and hashing depend only on the
 * name reference.
 */
package ai.krr.ontologies;

import ai.krr.NamedSymbol;

public class Instance {

  protected NamedSymbol name;
  protected Concept type;
  
  public Instance(NamedSymbol name, Concept type) {
    assert name != null && type != null;
    this.name = name;
    this.type = type;
  }
  
  @Override
  protected Instance clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }
  
  public NamedSymbol getName() {
    return name;
  }
  
  public Concept getType() {
    return type;
  }
  
  /**
   * Returns true when the type is the given concept or any ancestor of it.
   */
  public boolean isInstanceOf(Concept concept) {
    assert concept != null;
    return concept.subsumes(type);
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Instance)
      return equals((Instance)obj);
    else
      return false;
  }
  
  public boolean equals(Instance other) {
    if (name == other.name) {
      // Instances with the same name are expected to have equal types.
      assert type.equals(other.type);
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
