package oracle.pg.common;

import java.util.NoSuchElementException;

import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Property;
import org.apache.tinkerpop.gremlin.structure.util.ElementHelper;
import org.apache.tinkerpop.gremlin.structure.util.StringFactory;

/**
 * Snapshot of one key and value of an edge (or other element) taken at creation. It does not
 * follow later changes, but remove() deletes the key from the owning element.
 */
public class OraclePropertyBase<V> implements Property<V>
{
  protected String m_key;
  protected V m_value;
  protected OracleElementBase m_element;

  public OraclePropertyBase(final OracleElementBase element, final String key, final V value)
  {
    m_key = key;
    m_value = value;
    m_element = element;
  }

  @Override
  public String key()
  {
    return m_key;
  }

  @Override
  public V value() throws NoSuchElementException
  {
    // A null value comes back as null. Nothing in this method throws.
    return m_value;
  }

  @Override
  public boolean isPresent()
  {
    // A missing key shows up as a null value, which marks the property absent.
    return null != m_value;
  }

  @Override
  public Element element()
  {
    return m_element;
  }

  @Override
  public void remove()
  {
    // This changes the element, not this snapshot: value() still returns the old value afterwards.
    m_element.removeProperty(m_key);
  }

  @Override
  public boolean equals(final Object object)
  {
    // Equality and hash follow TinkerPop's ElementHelper, which compares key, value and owning
    // element. The two must stay paired.
    return ElementHelper.areEqual(this, object);
  }

  @Override
  public int hashCode()
  {
    return ElementHelper.hashCode(this);
  }

  @Override
  public String toString()
  {
    return StringFactory.propertyString(this);
  }
}
