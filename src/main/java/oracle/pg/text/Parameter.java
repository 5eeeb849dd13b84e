/*
 * Holds one named parameter as a Map.Entry, with a key fixed at construction and a value that
 * setValue can replace. Both equals and hashCode cover the key and the value, and each handles
 * null.
 */
package oracle.pg.text;

import java.util.Map;

/**
 * Parameter is class for reference entries in the parameters map for 
 * indexing operations.
 */
public class Parameter<K, V> implements Map.Entry<K, V> {
  private final K parameterName;
  private V parameterValue; 

  public Parameter(K parameterName, V parameterValue) {
    this.parameterName = parameterName;
    this.parameterValue = parameterValue;
  }

  @Override
  public K getKey() {
    return this.parameterName;
  }

  @Override
  public V getValue() {
    return this.parameterValue;
  }

  @Override
  public V setValue(V parameterValue) {
    V oldValue = this.parameterValue;
    this.parameterValue = parameterValue;
    return oldValue;
  }

  @Override
  public boolean equals(Object object) {

    // Only an object whose class is exactly Parameter can match, so a subclass instance is never
    // equal, even with the same key and value. The type arguments are not compared.
    if (object != null && object.getClass().equals(Parameter.class)) {
      Object otherKey = ((Parameter)object).getKey();
      Object otherValue = ((Parameter)object).getValue();

      if(otherKey == null) {
        if(this.parameterName != null) {
          return false;
        }
      } else if(!otherKey.equals(this.parameterName)) {
        return false;
      }

      if(otherValue == null) {
        if(this.parameterValue != null) {
          return false;
        }
      } else if(!otherValue.equals(this.parameterValue)) {
        return false;
      }

      return true;
    }

    return false;

  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Combines the hashes as 31 * (31 * 1 + keyHash) + valueHash, counting a null as 0, so equal
    // parameters get equal hashes.
    result = prime * result + ((this.parameterName == null) ? 0 : this.parameterName.hashCode());
    result = prime * result + ((this.parameterValue == null) ? 0 : this.parameterValue.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "parameter[" + parameterName + "," + parameterValue + "]";
  }
}
