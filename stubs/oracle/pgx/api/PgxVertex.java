/*
 * Stand-in for the analytics engine's type of the same name, which can't be had here: a vertex
 * of a PgxGraph, known by its id.
 */
package oracle.pgx.api;

public class PgxVertex<ID>
{
  private final ID m_id;

  PgxVertex(ID id)
  {
    m_id = id;
  }

  public ID getId()
  {
    return m_id;
  }
}
