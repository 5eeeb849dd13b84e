/*
 * Stand-in for the analytics engine's type of the same name, which can't be had here: a path
 * between two vertices, or none.
 */
package oracle.pgx.api;

import java.util.List;

public class PgxPath<ID>
{
  // the vertices from source to destination, or null when there is no path
  private final List<PgxVertex<ID>> m_vertices;

  PgxPath(List<PgxVertex<ID>> vertices)
  {
    m_vertices = vertices;
  }

  public boolean exists()
  {
    return m_vertices != null;
  }

  public List<PgxVertex<ID>> getVertices()
  {
    return m_vertices;
  }
}
