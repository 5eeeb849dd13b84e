/*
 * Wraps one key and value of an OracleVertexBase as a TinkerPop VertexProperty. Presence and value
 * come from the value captured when the wrapper was built, while remove, graph and label go back
 * to the owning vertex. Meta-properties are not supported: setting one throws and reading them
 * yields an empty iterator.
 */
package oracle.pg.common;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.Property;
import org.apache.tinkerpop.gremlin.structure.Vertex;
import org.apache.tinkerpop.gremlin.structure.VertexProperty;
import org.apache.tinkerpop.gremlin.structure.util.ElementHelper;
import org.apache.tinkerpop.gremlin.structure.util.StringFactory;

public class OracleVertexPropertyBase<V> implements VertexProperty<V>
{
  protected String m_key;
  protected V m_value;
  protected OracleVertexBase m_vertex;

  public OracleVertexPropertyBase(final OracleVertexBase oracleVertex, final String key, final V value)
  {
    m_key = key;
    m_value = value;
    m_vertex = oracleVertex;
  }

  @Override
  public boolean isPresent()
  {
    return null != m_value;
  }

  @Override
  public String key()
  {
    return m_key;
  }

  @Override
  public void remove()
  {
    m_vertex.removeProperty(m_key);
  }

  @Override
  public V value() throws NoSuchElementException
  {
    // Returns the captured value, which is null when the key had none.
    return m_value;
  }
  @Override
  public Graph graph()
  {
    return m_vertex.graph();
  }

  /**
   * Example: a key hash of 10, a value hash of 5 and a vertex id hash of 7 give the id 22.
   */
  @Override
  public Object id()
  {
    // The hash codes are widened before they are summed, so the sum does not wrap; an absent
    // value counts as 0.
    return (long)m_key.hashCode()+Objects.hashCode(m_value)+m_vertex.id().hashCode();
  }

  @Override
  public String label()
  {
    return m_vertex.label();
  }

  /**
   * Meta-properties cannot be set on this wrapper.
   */
  @Override
  public <V> Property<V> property(String key, V value) {
    throw new OraclePropertyGraphException("not supported yet");
  }

  @Override
  public Vertex element()
  {
    return m_vertex;
  }

  @Override
  public <U> Iterator<Property<U>> properties(final String... propertyKeys)
  {
    return Collections.<Property<U>>emptyIterator();
  }

  @Override
  public boolean equals(final Object object)
  {
    return ElementHelper.areEqual(this, object);
  }

  @Override
  public int hashCode()
  {
    // The cast selects the Element overload, so the hash comes from id(), the same sum used as the
    // identifier.
    return ElementHelper.hashCode((Element) this);
  }

  @Override
  public String toString()
  {
    return StringFactory.propertyString(this);
  } 
}
