/*
 * Declares per-element hooks: whether an element needs an operation, the key name and value to
 * use, and its class.
 */
package oracle.pg.common;

import org.apache.tinkerpop.gremlin.structure.Element;

public interface OpCallback<T extends Element>
{
  public enum UpdateType { ADD_PROPERTY, REMOVE_ENTITY, REMOVE_PROPERTY }

  public boolean needOp(T e);
  public String getAttributeKeyName(T e);
  public Object getAttributeKeyValue(T e);
  public Class<T> getEntityType();
}
