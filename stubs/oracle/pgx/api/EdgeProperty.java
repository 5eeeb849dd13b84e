/*
 * Stand-in for the analytics engine's type of the same name, which can't be had here: a named
 * value on the edges of a PgxGraph, kept per source and destination vertex.
 */
package oracle.pgx.api;

import java.util.HashMap;
import java.util.Map;

public class EdgeProperty<V>
{
  // source vertex -> destination vertex -> value of the edge between them
  final Map<PgxVertex<?>, Map<PgxVertex<?>, V>> m_values = new HashMap<>();
}
