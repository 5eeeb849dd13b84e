/*
 * Keeps a graph in two id-sorted maps, one for vertices and one for edges, each locked by
 * synchronizing on the map itself, and builds fresh element objects from their records on every
 * read. Writes arrive either from the base class's queue flush through addVertexInternal and
 * addEdgeInternal or straight from a bulk loader through loadLine, and removals drop the record.
 * Reads go through load and fill, which reset an element and copy the stored properties into it.
 * updateGraph spreads work over views from the copy constructor, which share the maps, id counter
 * and index manager, and MemIterator carries each view back to the base class.
 */
package oracle.pg.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import oracle.pg.text.OracleIndexManager;

import org.apache.tinkerpop.gremlin.structure.Direction;
import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.T;
import org.apache.tinkerpop.gremlin.structure.Vertex;
import org.apache.tinkerpop.gremlin.structure.util.CloseableIterator;

/**
 * The smallest in-memory storage backend that the tests need, playing the library's caller. A
 * store keeps, per id, the label and properties of a vertex, {label, properties}, or of an edge,
 * {label, properties, out vertex id, in vertex id}; elements are made from it on every read.
 * The views that updateGraph makes share the store.
 */
public class MemGraph extends OraclePropertyGraphBase
{
  /**
   * Record layout: [0] label, [1] property map, and for edges [2] out vertex id and [3] in vertex
   * id; TreeMap keeps ids ascending, which the min and max lookups and updateGraph's split rely
   * on.
   */
  final Map<Long, Object[]> m_vertices;
  final Map<Long, Object[]> m_edges;
  /**
   * Gives ids to elements added without one; incrementAndGet runs before use, so the first
   * generated id is 1001.
   */
  private final AtomicLong m_nextId;
  private final MemIndexManager m_oim;

  public MemGraph()
  {
    m_szGraphName = "mem";
    m_vertices = new TreeMap<>();
    m_edges = new TreeMap<>();
    m_nextId = new AtomicLong(1000);
    m_oim = new MemIndexManager(this);
  }

  /**
   * Vertices 1 (person, name ann, age 30), 2 (name bob) and 3 (name cy); edges 10 1-knows->2
   * (since 2020), 11 2-knows->3 (since 2021) and 12 1-likes->3 (no property); all saved.
   */
  public static MemGraph sample()
  {
    MemGraph g = new MemGraph();
    Vertex a = g.addVertex(T.id, 1L, T.label, "person", "name", "ann", "age", 30);
    Vertex b = g.addVertex(T.id, 2L, "name", "bob");
    Vertex c = g.addVertex(T.id, 3L, "name", "cy");
    a.addEdge("knows", b, T.id, 10L, "since", 2020);
    b.addEdge("knows", c, T.id, 11L, "since", 2021);
    a.addEdge("likes", c, T.id, 12L);
    g.commit();
    return g;
  }

  /** A view of g: another graph instance with its own queue over the same store. */
  MemGraph(MemGraph g)
  {
    // Sharing the maps and the counter, not copying them, lets loader tasks and update workers
    // write into one graph without handing out the same generated id twice.
    m_szGraphName = g.m_szGraphName;
    m_vertices = g.m_vertices;
    m_edges = g.m_edges;
    m_nextId = g.m_nextId;
    m_oim = g.m_oim;
  }

  static class MemVertex extends OracleVertexBase
  {
    MemVertex(MemGraph g, Long id, String label)
    {
      super(g, id, label);
    }

    public long degree(Direction dir, String... labels)
    {
      return ((MemGraph) m_opg).edgesOf(m_lID, dir, labels).size();
    }

    public Iterator<Edge> edges(Direction dir, OptimizationFlag flag, String... labels)
    {
      return new MemIterator<Edge>((MemGraph) m_opg, ((MemGraph) m_opg).edgesOf(m_lID, dir, labels));
    }

    public Iterator<Vertex> vertices(Direction dir, OptimizationFlag flag, String... labels)
    {
      // For each adjacent edge the far end is taken: the in vertex when this vertex is the out
      // end, otherwise the out vertex, so a self loop yields this vertex.
      return new MemIterator<Vertex>((MemGraph) m_opg, ((MemGraph) m_opg).edgesOf(m_lID, dir, labels).stream()
        .map(e -> e.outVertex().id().equals(m_lID) ? e.inVertex() : e.outVertex()).collect(Collectors.toList()));
    }
  }

  static class MemEdge extends OracleEdgeBase
  {
    MemEdge(MemGraph g, OracleVertexBase out, OracleVertexBase in, String label, Long id)
    {
      super(g, out, in, label, id);
    }
  }

  /** An iterator of the library's kind, which also knows the graph view its elements belong to. */
  static class MemIterator<T> extends OracleCommonIteratorBase implements CloseableIterator<T>
  {
    /**
     * Read back by getPropertyGraphFromIterator, so the base class works through the view the
     * elements were made in.
     */
    final MemGraph m_graph;
    private final Iterator<? extends T> m_it;

    MemIterator(MemGraph graph, List<? extends T> elements)
    {
      m_graph = graph;
      m_it = elements.iterator();
    }

    protected boolean hasNextInternal()
    {
      return m_it.hasNext();
    }

    public T next()
    {
      return m_it.next();
    }

    public void close()
    {
    }
  }

  /**
   * OUT matches the out end in index 2, IN the in end in index 3 and BOTH either; a null or empty
   * label array allows any label. The scan runs over a snapshot, so no lock is held while getEdge
   * rereads each record.
   */
  List<Edge> edgesOf(Long vid, Direction dir, String... labels)
  {
    List<Edge> edges = new ArrayList<>();
    for (Map.Entry<Long, Object[]> e : snapshot(m_edges).entrySet())
      if (((dir != Direction.IN && vid.equals(e.getValue()[2])) || (dir != Direction.OUT && vid.equals(e.getValue()[3])))
          && (labels == null || labels.length == 0 || Arrays.asList(labels).contains(e.getValue()[0])))
        edges.add(getEdge(e.getKey()));
    return edges;
  }

  /**
   * Copies under the map's lock so callers can iterate while other threads write; the copy is a
   * TreeMap, which the min and max methods cast to.
   */
  private static Map<Long, Object[]> snapshot(Map<Long, Object[]> store)
  {
    synchronized (store)
    {
      return new TreeMap<>(store);
    }
  }

  /**
   * Builds every stored element in ascending id order, with properties loaded, and keeps those the
   * filter accepts; backs the property queries below.
   */
  private <T extends Element> MemIterator<T> select(boolean isVertex, Predicate<OracleElementBase> filter)
  {
    List<T> elements = new ArrayList<>();
    for (Long id : snapshot(isVertex ? m_vertices : m_edges).keySet())
    {
      OracleElementBase e = isVertex ? getVertexInstance(id, false, true) : getEdgeInstance(id, false, true);
      if (filter.test(e))
        elements.add((T) e);
    }
    return new MemIterator<T>(this, elements);
  }

  /**
   * Puts the element's current keys and values into a new ordered map, so setting a property on
   * the element later does not change the record, then clears its added and deleted key tracking.
   * ends is empty for a vertex and holds the out and in ids for an edge.
   */
  private static void store(Map<Long, Object[]> store, OracleElementBase e, Object... ends)
  {
    Map<String, Object> props = new LinkedHashMap<>();
    for (String key : e.keys())
      props.put(key, e.propertyValue(key));
    Object[] rec = ends.length == 0 ? new Object[] { e.label(), props } : new Object[] { e.label(), props, ends[0], ends[1] };
    synchronized (store)
    {
      store.put((Long) e.id(), rec);
    }
    e.cleanUpAddedDeletedKeys();
  }

  private static Object[] load(Map<Long, Object[]> store, Long id)
  {
    synchronized (store)
    {
      return store.get(id);
    }
  }

  /**
   * With a record, cleanup runs first and each stored property is then set with the third argument
   * true; a null record, meaning nothing is stored, skips both. In both cases the element ends up
   * marked as not partial.
   */
  private static <T extends OracleElementBase> T fill(T e, Object[] rec)
  {
    if (rec != null)
    {
      e.cleanup();
      ((Map<String, Object>) rec[1]).forEach((k, v) -> e.property(k, v, true));
    }
    e.setPartial(false);
    return e;
  }

  // ----- storage

  /** Writes one flat-file line straight into the store, as a bulk loader does. */
  void loadLine(boolean isVertex, Long id, String label, String key, Object value, Long svid, Long dvid)
  {
    // The first line for an id creates the record, taking the edge ends from that line; later
    // lines only replace the label when it is non-null and add a key when its value is non-null,
    // so the ends never change. For example, (1, person, name, ann) then (1, null, age, 30) gives
    // {person, {name: ann, age: 30}}.
    Map<Long, Object[]> store = isVertex ? m_vertices : m_edges;
    synchronized (store)
    {
      Object[] rec = store.computeIfAbsent(id, k -> isVertex ? new Object[] { label, new LinkedHashMap<>() }
                                                             : new Object[] { label, new LinkedHashMap<>(), svid, dvid });
      if (label != null)
        rec[0] = label;
      if (key != null && value != null)
        ((Map<String, Object>) rec[1]).put(key, value);
    }
  }

  protected void addVertexInternal(OracleVertexBase v, boolean updateIndices)
  {
    // The record is written first, then the index manager is told, with updateIndices passed on.
    store(m_vertices, v);
    m_oim.indexElement(v, updateIndices);
  }

  protected void addEdgeInternal(OracleEdgeBase e, boolean updateIndices)
  {
    store(m_edges, e, e.outVertex().id(), e.inVertex().id());
    m_oim.indexElement(e, updateIndices);
  }

  protected void removeVertexInternal(OracleVertexBase v)
  {
    synchronized (m_vertices)
    {
      m_vertices.remove(v.id());
    }
  }

  protected void removeEdgeInternal(OracleEdgeBase e)
  {
    synchronized (m_edges)
    {
      m_edges.remove(e.id());
    }
  }

  protected OracleVertexBase readVertexFromDB(Long id, OracleVertexBase v, boolean propOnly)
  {
    Object[] rec = load(m_vertices, id);
    // A passed-in element is refilled in place; otherwise a new one takes the stored label, or
    // null when the id has no record, in which case it gets no properties.
    return fill(v != null ? v : new MemVertex(this, id, rec == null ? null : (String) rec[0]), rec);
  }

  protected OracleEdgeBase readEdgeFromDB(Long id, OracleEdgeBase e, boolean propOnly)
  {
    // Without a passed-in edge, getEdgeInstance builds one from the record's label and ends.
    return fill(e != null ? e : getEdgeInstance(id, false, false), load(m_edges, id));
  }

  public void clearRepository()
  {
    m_vertices.clear();
    m_edges.clear();
  }

  // ----- elements

  public Vertex addVertexById(Object id)
  {
    // A given id is turned into a long by getObjectIdIfLongType; the vertex is only queued, so
    // getVertex cannot see it before a flush.
    MemVertex v = new MemVertex(this, id == null ? m_nextId.incrementAndGet() : getObjectIdIfLongType(id), null);
    addUpdatedVertex(v);
    return v;
  }

  public Edge addEdge(Object id, Vertex outVertex, Vertex inVertex, String label)
  {
    MemEdge e = new MemEdge(this, (OracleVertexBase) outVertex, (OracleVertexBase) inVertex, label,
                            id == null ? m_nextId.incrementAndGet() : getObjectIdIfLongType(id));
    addUpdatedEdge(e);
    return e;
  }

  public Vertex getVertex(Object id)
  {
    Long lid = getObjectIdIfLongType(id);
    // Existence is checked in the store, so queued elements read as absent, and each call builds a
    // new instance.
    return load(m_vertices, lid) == null ? null : getVertexInstance(lid, false, true);
  }

  public Edge getEdge(Object id)
  {
    Long lid = getObjectIdIfLongType(id);
    return load(m_edges, lid) == null ? null : getEdgeInstance(lid, false, true);
  }

  public OracleVertexBase getVertexInstance(Long id, boolean useCache, boolean loadProperties)
  {
    // useCache and loadProperties are ignored: every call reads the store and fills the
    // properties.
    return readVertexFromDB(id, null, true);
  }

  public OracleEdgeBase getEdgeInstance(Long id, boolean useCache, boolean loadProperties)
  {
    Object[] rec = load(m_edges, id);
    // Both end vertices are read in full from the store; rec is used directly, so a record for id
    // must exist.
    return getEdgeInstance(getVertexInstance((Long) rec[2], useCache, true), getVertexInstance((Long) rec[3], useCache, true),
                           (String) rec[0], id, useCache, loadProperties);
  }

  public OracleEdgeBase getEdgeInstance(OracleVertexBase out, OracleVertexBase in, String label, Long id,
                                        boolean useCache, boolean loadProperties)
  {
    MemEdge e = new MemEdge(this, out, in, label, id);
    return loadProperties ? fill(e, load(m_edges, id)) : e;
  }

  public void removeVertex(Vertex v)
  {
    // Only queued here; the tests show the record gone once commit has run.
    maintainQueue((OracleVertexBase) v, QueueAction.REMOVE);
  }

  public void removeEdge(Edge e)
  {
    maintainQueue((OracleEdgeBase) e, QueueAction.REMOVE);
  }

  public void commit()
  {
    // commit just flushes the queue; there is no transaction to end.
    flushUpdates();
  }

  public void close()
  {
  }

  public OracleIndexManager getOracleIndexManager()
  {
    return m_oim;
  }

  public Iterator<Vertex> verticesByPropertyKey(String[] keys, VertexFilterCallback vfc, OptimizationFlag flag)
  {
    // A null key array matches every element; otherwise an element matches when any listed key has
    // a non-null value. The filter callback and flag are not used.
    return select(true, e -> keys == null || Arrays.stream(keys).anyMatch(k -> e.propertyValue(k) != null));
  }

  public Iterator<Edge> edgesByPropertyKey(String[] keys, EdgeFilterCallback efc, OptimizationFlag flag)
  {
    return select(false, e -> keys == null || Arrays.stream(keys).anyMatch(k -> e.propertyValue(k) != null));
  }

  public Iterator<Vertex> verticesByProperty(String key, Object value, Class<?> dtClass, boolean wildcard, boolean lucene)
  {
    // Exact match by equals on the stored value; the type, wildcard and full-text arguments are
    // ignored.
    return select(true, e -> value.equals(e.propertyValue(key)));
  }

  public Iterator<Edge> edgesByProperty(String key, Object value, Class<?> dtClass, boolean wildcard, boolean lucene)
  {
    return select(false, e -> value.equals(e.propertyValue(key)));
  }

  /**
   * Hands each of dop views of this graph every dop-th element, made in that view, to the
   * library's workers.
   */
  public <T extends Element> void updateGraph(OpCallback<T> oc, boolean skipStoreToCache, int dop,
                                              ProgressListener pl, OpCallback.UpdateType updateType)
  {
    boolean isVertex = Vertex.class.isAssignableFrom(oc.getEntityType());
    // Ids are dealt round-robin: with dop 2 and ids 1, 2, 3, view 0 gets 1 and 3 and view 1 gets
    // 2. Each element is read through its own view, so updates go to that view's queue.
    List<Long> ids = new ArrayList<>(snapshot(isVertex ? m_vertices : m_edges).keySet());
    Iterator<T>[] its = new Iterator[dop];
    for (int idx = 0; idx < dop; idx++)
    {
      MemGraph view = new MemGraph(this);
      List<T> part = new ArrayList<>();
      for (int i = idx; i < ids.size(); i += dop)
        part.add((T) (isVertex ? view.getVertex(ids.get(i)) : view.getEdge(ids.get(i))));
      its[idx] = new MemIterator<T>(view, part);
    }
    try
    {
      // Any exception from the workers is rethrown as the graph exception, with the original as
      // its cause.
      consumeAndUpdateDataFromIterators(its, isVertex, oc, updateType, pl);
    }
    catch (Exception e)
    {
      throw new OraclePropertyGraphException(e);
    }
  }

  protected <T extends Element> OraclePropertyGraphBase getPropertyGraphFromIterator(boolean isVertex, Iterator<T> elements)
  {
    // The cast holds for the iterators updateGraph builds, which are all MemIterators.
    return ((MemIterator<T>) elements).m_graph;
  }

  // ----- metadata

  public long countVertices(int dop, ProgressListener pl)
  {
    return snapshot(m_vertices).size();
  }

  public long countEdges(int dop, ProgressListener pl)
  {
    return snapshot(m_edges).size();
  }

  public long getMinVertexID(int dop, ProgressListener pl)
  {
    // The cast is valid because snapshot returns a TreeMap; firstKey throws NoSuchElementException
    // on an empty store.
    return ((TreeMap<Long, Object[]>) snapshot(m_vertices)).firstKey();
  }

  public long getMaxVertexID(int dop, ProgressListener pl)
  {
    return ((TreeMap<Long, Object[]>) snapshot(m_vertices)).lastKey();
  }

  public long getMinEdgeID(int dop, ProgressListener pl)
  {
    return ((TreeMap<Long, Object[]>) snapshot(m_edges)).firstKey();
  }

  public long getMaxEdgeID(int dop, ProgressListener pl)
  {
    return ((TreeMap<Long, Object[]>) snapshot(m_edges)).lastKey();
  }

  public Set<Long> getVertexIDSet(int dop, ProgressListener pl)
  {
    // This is the snapshot's key set, so later store changes do not show in it.
    return snapshot(m_vertices).keySet();
  }

  public Set<Long> getInvalidEdgeIDSet(int dop, ProgressListener pl)
  {
    // An edge counts as invalid when its out vertex id, index 2, has no stored vertex; the in end
    // is not checked.
    return snapshot(m_edges).entrySet().stream().filter(e -> load(m_vertices, (Long) e.getValue()[2]) == null)
      .map(Map.Entry::getKey).collect(Collectors.toSet());
  }

  public int getVertexPropertyNames(int dop, int timeout, Set<String> names, ProgressListener pl)
  {
    // Property-name scans are not supported here and throw.
    throw new UnsupportedOperationException();
  }

  public int getVertexPropertyNames(int dop, int timeout, Map<String, Class> names, ProgressListener pl)
  {
    throw new UnsupportedOperationException();
  }

  public int getEdgePropertyNames(int dop, int timeout, Set<String> names, ProgressListener pl)
  {
    throw new UnsupportedOperationException();
  }

  public int getEdgePropertyNames(int dop, int timeout, Map<String, Class> names, ProgressListener pl)
  {
    throw new UnsupportedOperationException();
  }
}
