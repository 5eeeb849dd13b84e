/*
 * Stand-in for the analytics engine's type of the same name, which can't be had here: collects
 * the vertex and edge properties, with their types, of a graph config in the order they are
 * added.
 */
package oracle.pgx.config;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.pgx.common.types.PropertyType;

public abstract class AbstractPgGraphConfigBuilder
{
  protected final Map<String, PropertyType> m_vertexProperties = new LinkedHashMap<>();
  protected final Map<String, PropertyType> m_edgeProperties = new LinkedHashMap<>();

  public AbstractPgGraphConfigBuilder addVertexProperty(String name, PropertyType type)
  {
    m_vertexProperties.put(name, type);
    return this;
  }

  public AbstractPgGraphConfigBuilder addEdgeProperty(String name, PropertyType type)
  {
    m_edgeProperties.put(name, type);
    return this;
  }
}
