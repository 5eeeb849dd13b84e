/*
 * Stand-in for the analytics engine's type of the same name, which can't be had here: runs
 * algorithms on a PgxGraph.
 */
package oracle.pgx.api;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;

public class Analyst
{
  /**
   * The cheapest path from src to dst along the edges, each costing its value of the given
   * property, found with Dijkstra's algorithm.
   */
  public <ID> PgxPath<ID> shortestPathDijkstra(PgxGraph graph, PgxVertex<ID> src, PgxVertex<ID> dst,
                                               EdgeProperty<Double> cost)
  {
    if (src == null || dst == null)
      return new PgxPath<ID>(null);
    Map<PgxVertex<?>, Double> dist = new HashMap<>();
    Map<PgxVertex<?>, PgxVertex<?>> prev = new HashMap<>();
    PriorityQueue<Map.Entry<PgxVertex<?>, Double>> queue =
      new PriorityQueue<>(Map.Entry.comparingByValue());
    dist.put(src, 0d);
    queue.add(Map.entry(src, 0d));
    while (!queue.isEmpty())
    {
      Map.Entry<PgxVertex<?>, Double> head = queue.poll();
      PgxVertex<?> v = head.getKey();
      if (head.getValue() > dist.get(v))
        continue; // a stale entry
      if (v == dst)
        break;
      for (Map.Entry<PgxVertex<?>, Double> e : cost.m_values.getOrDefault(v, Map.of()).entrySet())
      {
        double d = head.getValue() + e.getValue();
        if (d < dist.getOrDefault(e.getKey(), Double.POSITIVE_INFINITY))
        {
          dist.put(e.getKey(), d);
          prev.put(e.getKey(), v);
          queue.add(Map.entry(e.getKey(), d));
        }
      }
    }
    if (!dist.containsKey(dst))
      return new PgxPath<ID>(null);
    LinkedList<PgxVertex<ID>> path = new LinkedList<>();
    for (PgxVertex<?> v = dst; v != null; v = prev.get(v))
    {
      @SuppressWarnings("unchecked")
      PgxVertex<ID> pv = (PgxVertex<ID>) v;
      path.addFirst(pv);
    }
    return new PgxPath<ID>(path);
  }
}
