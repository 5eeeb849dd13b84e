/*
 * Stand-in for the analytics engine's type of the same name, which can't be had here: a graph of
 * the vertices and weighted edges that its caller adds.
 */
package oracle.pgx.api;

import java.util.HashMap;
import java.util.Map;

public class PgxGraph
{
  private final PgxSession m_session = new PgxSession();
  private final Map<Object, PgxVertex<?>> m_vertices = new HashMap<>();
  private final Map<String, EdgeProperty<?>> m_edgeProperties = new HashMap<>();

  public PgxSession getSession()
  {
    return m_session;
  }

  /**
   * The vertex of the given id, or null when the graph has none.
   */
  @SuppressWarnings("unchecked")
  public <ID> PgxVertex<ID> getVertex(ID id)
  {
    return (PgxVertex<ID>) m_vertices.get(id);
  }

  @SuppressWarnings("unchecked")
  public <V> EdgeProperty<V> getEdgeProperty(String name)
  {
    return (EdgeProperty<V>) m_edgeProperties.get(name);
  }

  /**
   * Adds an edge between the vertices of the two ids, which are added as needed, with the given
   * value of the named edge property. Of two edges between the same vertices, the cheaper counts.
   */
  public <ID> void addEdge(ID srcId, ID dstId, String propertyName, double value)
  {
    PgxVertex<?> src = m_vertices.computeIfAbsent(srcId, PgxVertex::new);
    PgxVertex<?> dst = m_vertices.computeIfAbsent(dstId, PgxVertex::new);
    @SuppressWarnings("unchecked")
    EdgeProperty<Double> prop = (EdgeProperty<Double>) m_edgeProperties.computeIfAbsent(propertyName, k -> new EdgeProperty<Double>());
    prop.m_values.computeIfAbsent(src, k -> new HashMap<>()).merge(dst, value, Math::min);
  }
}
