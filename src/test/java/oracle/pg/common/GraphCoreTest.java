/*
 * Exercises the shared graph base through MemGraph, an in-memory backend, checking several
 * behaviours: changes stay queued until commit, properties and their added and deleted keys are
 * tracked, elements are removed, bulk updates and reads run through callbacks in parallel, the
 * element caches work, typed values are encoded, metadata is reported, Gremlin traversals run and
 * shortest paths are found. Most tests start from MemGraph.sample and each builds its own graph,
 * so no state is shared. The two static helpers turn lambdas into the vertex and edge callbacks
 * that the bulk methods take.
 */
package oracle.pg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import oracle.pg.common.loader.exceptions.InvalidPropertyTypeException;
import oracle.pgx.api.PgxGraph;

import org.apache.tinkerpop.gremlin.structure.Direction;
import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.T;
import org.apache.tinkerpop.gremlin.structure.Vertex;
import org.apache.tinkerpop.gremlin.structure.VertexProperty;
import org.junit.Test;

public class GraphCoreTest
{
  /**
   * Wraps a predicate, a fixed key and a fixed value as a vertex callback: needOp decides per
   * vertex whether the bulk operation applies, and every vertex gets the same key and value.
   */
  static VertexOpCallback vertexOp(Predicate<OracleVertexBase> need, String key, Object value)
  {
    return new VertexOpCallback()
    {
      public boolean needOp(OracleVertexBase v) { return need.test(v); }
      public String getAttributeKeyName(OracleVertexBase v) { return key; }
      public Object getAttributeKeyValue(OracleVertexBase v) { return value; }
    };
  }

  /**
   * Edge form of vertexOp whose value is always null, so it fits the bulk calls where only the key
   * matters, such as removing an attribute.
   */
  static EdgeOpCallback edgeOp(Predicate<OracleEdgeBase> need, String key)
  {
    return new EdgeOpCallback()
    {
      public boolean needOp(OracleEdgeBase e) { return need.test(e); }
      public String getAttributeKeyName(OracleEdgeBase e) { return key; }
      public Object getAttributeKeyValue(OracleEdgeBase e) { return null; }
    };
  }

  @Test
  public void queuesChangesAndFlushesThem()
  {
    // A fresh graph has an empty store, so nothing is readable through getVertex until commit
    // flushes the queue.
    MemGraph g = new MemGraph();
    Vertex a = g.addVertex(T.id, 1L, T.label, "person", "name", "ann");
    Vertex b = g.addVertex(T.id, 2L, "name", "bob");
    a.addEdge("knows", b, T.id, 10L, "since", 2020);
    // each element is queued once, however often it changed
    assertEquals(3, g.getOperationQueueSize());
    // getVertex reads the store, not the queue, so a queued but unflushed vertex is still absent.
    assertNull(g.getVertex(1L));
    g.commit();
    assertEquals(0, g.getOperationQueueSize());
    assertEquals("person", g.getVertex(1L).label());
    assertEquals("ann", g.getVertex(1L).value("name"));
    assertEquals(2020, (int) g.getEdge(10L).value("since"));
    // The in vertex of an edge added from a to b is b, the vertex passed to addEdge.
    assertEquals(2L, g.getEdge(10L).inVertex().id());

    // With a queue limit of 2, vertices 3 and 4 stay queued and invisible; queuing the third
    // element flushes the queue, which then holds nothing and has stored all three.
    g.setQueueSize(2);
    g.addVertex(3L);
    g.addVertex(4L);
    assertNull(g.getVertex(4L));
    g.addVertex(5L);
    assertEquals(0, g.getOperationQueueSize());
    assertEquals(5L, g.getVertex(5L).id());
  }

  @Test
  public void setsAndRemovesPropertiesWithKeyTracking()
  {
    MemGraph g = MemGraph.sample();
    OracleVertexBase v = (OracleVertexBase) g.getVertex(1L);
    // Overwriting age records it as an added key and keeps the old value 30 among the deleted
    // values for that key.
    v.property("age", 31);
    assertEquals(new HashSet<>(Arrays.asList("age")), v.getAddedKeys());
    assertEquals(Arrays.asList(30), v.getDeletedProperties("age"));
    // removeProperty returns the removed value and records it as deleted, leaving age as the only
    // key.
    assertEquals("ann", v.removeProperty("name"));
    assertEquals(Arrays.asList("ann"), v.getDeletedProperties("name"));
    assertEquals(new HashSet<>(Arrays.asList("age")), v.keys());
    assertFalse(v.property("name").isPresent());
    // Label and property changes on the vertex and the edge are only visible to fresh reads after
    // the commit below.
    v.setLabel("adult");
    OracleEdgeBase e = (OracleEdgeBase) g.getEdge(10L);
    e.property("since", 2019);
    e.setLabel("met");
    g.commit();

    // w is a new instance built from the store, so this equality and hash code do not rest on
    // identity.
    OracleVertexBase w = (OracleVertexBase) g.getVertex(1L);
    assertEquals(v, w);
    assertEquals(v.hashCode(), w.hashCode());
    // toString lists id, label and each property as key, type tag and value; an Integer gets the
    // int tag.
    assertEquals("Vertex ID 1 [adult] {age:int:31}", w.toString());
    // Vertex 1 compares below vertex 2.
    assertEquals(-1, w.compareTo(g.getVertex(2L)));
    OracleEdgeBase f = (OracleEdgeBase) g.getEdge(10L);
    assertEquals(f, g.getEdge(10L));
    assertEquals(f.hashCode(), g.getEdge(10L).hashCode());
    // The edge string ends with the label between =[ and ]=>, the in vertex, here shown with the
    // default label vertex because it was added unlabelled, and the edge's own properties under
    // edgeKV.
    assertTrue(f.toString(), f.toString().endsWith("=[met]=> Vertex ID 2 [vertex] {name:str:bob} edgeKV[{since:int:2019}]"));
    // Edge 10 compares below edge 11 and is not equal to it.
    assertEquals(-1, f.compareTo(g.getEdge(11L)));
    assertNotEquals(f, g.getEdge(11L));
  }

  @Test
  public void removesElementsOneByIdsAndByCallback()
  {
    MemGraph g = MemGraph.sample();
    // remove on an element only queues the removal; the commit makes it reach the store.
    g.getEdge(12L).remove();
    g.commit();
    assertNull(g.getEdge(12L));

    // The id-array forms run with a parallelism of 2; id 99, which has no element, is passed
    // without causing an error.
    g.removeEdges(new Long[] { 10L }, 2);
    assertNull(g.getEdge(10L));
    g.removeVertices(new Long[] { 1L, 99L }, 2);
    assertNull(g.getVertex(1L));

    // The callback forms remove every element whose needOp is true: edge 11, the last knows edge,
    // goes and with 10 and 12 already gone no edges are left; among vertices only bob is removed,
    // so cy stays.
    g.removeEdges(edgeOp(e -> "knows".equals(e.label()), null), 2);
    assertEquals(0, g.countEdges());
    g.removeVertices(vertexOp(v -> "bob".equals(v.value("name")), null, null), 2);
    assertNull(g.getVertex(2L));
    assertEquals("cy", g.getVertex(3L).value("name"));
  }

  @Test
  public void updatesAttributeOfAllElementsThroughCallback()
  {
    MemGraph g = MemGraph.sample();
    AtomicInteger reports = new AtomicInteger();
    // Progress is asked for at every element; the expected count of 2 matches the two vertices the
    // callback selects.
    ProgressListener pl = new ProgressListener()
    {
      public long reportProgressFrequency() { return 1; }
      public void progressTo(long lCount, String msg) { reports.incrementAndGet(); }
    };
    // needOp excludes vertex 3, so only vertices 1 and 2 gain seen=true; dop 2 makes
    // MemGraph.updateGraph split the vertices over two graph views.
    g.addAttributeToAllVertices(vertexOp(v -> !v.id().equals(3L), "seen", true), true, 2, pl);
    assertEquals(true, g.getVertex(1L).value("seen"));
    assertEquals(true, g.getVertex(2L).value("seen"));
    assertFalse(g.getVertex(3L).property("seen").isPresent());
    assertEquals(2, reports.get());

    // A null listener is accepted; edge 11 had only since, so it is left with no keys at all.
    g.removeAttributeFromAllEdges(edgeOp(e -> true, "since"), true, 2, null);
    assertFalse(g.getEdge(10L).property("since").isPresent());
    assertTrue(g.getEdge(11L).keys().isEmpty());
  }

  @Test
  public void readsElementsPropertiesAndAdjacentEdgesInParallel()
  {
    MemGraph g = MemGraph.sample();
    List<Object> ids = new ArrayList<>();
    // Results come from parallel workers in no fixed order, so they are compared as sets; id 99
    // has no vertex and yields nothing.
    g.verticesByIds(new Object[] { 1L, 99L, 3L }, 2).forEachRemaining(v -> ids.add(v.id()));
    assertEquals(new HashSet<>(Arrays.asList(1L, 3L)), new HashSet<>(ids));

    Set<Object> values = new HashSet<>();
    // For a missing id the iterator yields a null entry instead of skipping it, which is why null
    // is in the expected set; other entries are id to name.
    g.getElementsProperties(new Object[] { 1L, 99L, 2L }, "name", 2, Vertex.class)
      .forEachRemaining(en -> values.add(en == null ? null : en.getKey() + "=" + en.getValue()));
    assertEquals(new HashSet<>(Arrays.asList("1=ann", "2=bob", null)), values);

    Set<Object> edges = new HashSet<>();
    // Out edges labelled knows from vertices 1 and 2 are 10 and 11; edge 12 fails the label filter
    // and the missing vertex 99 adds nothing.
    g.adjacentEdgesFromVertices(new Object[] { 99L, 1L, 2L }, Direction.OUT, new String[] { "knows" }, 2)
      .forEachRemaining(e -> edges.add(e.id()));
    assertEquals(new HashSet<>(Arrays.asList(10L, 11L)), edges);
  }

  @Test
  public void parallelReadFailsWhenAWorkerFails()
  {
    try
    {
      // The id "x" cannot be parsed as a long; the worker's NumberFormatException reaches the
      // caller as the cause of the graph exception.
      MemGraph.sample().verticesByIds(new Object[] { "x", 1L }, 1);
      fail();
    }
    catch (OraclePropertyGraphException e)
    {
      assertTrue(e.getCause() instanceof NumberFormatException);
    }
  }

  @Test
  public void cachesElementsUnlessDisabled()
  {
    MemGraph g = MemGraph.sample();
    OracleEdgeBase e = (OracleEdgeBase) g.getEdge(10L);
    // getInstance gives one edge cache per graph, the same object on repeated calls.
    EdgeCache ec = EdgeCache.getInstance(g);
    assertSame(ec, EdgeCache.getInstance(g));
    ec.put(e);
    assertSame(e, ec.get(10L));
    // Disabling makes get return null without dropping entries: after re-enabling, remove still
    // finds edge 10 and returns it.
    g.setCacheStatus(OraclePropertyGraphBase.CacheStatus.DISABLED);
    assertNull(ec.get(10L));
    g.setCacheStatus(OraclePropertyGraphBase.CacheStatus.ENABLED);
    assertSame(e, ec.remove(10L));
    assertNull(ec.get(10L));
    ec.put(e);
    ec.clearCache();
    assertNull(ec.get(10L));

    OracleVertexBase v = (OracleVertexBase) g.getVertex(1L);
    VertexCache vc = VertexCache.getInstance(g);
    assertSame(vc, VertexCache.getInstance(g));
    // the cache keeps the 4000 most recently used vertices
    for (long id = -1; id < 4000; id++)
      vc.put(id, v);
    // The loop makes 4001 puts, for ids -1 through 3999, so the oldest, -1, is evicted and 0 is
    // kept.
    assertNull(vc.get(-1L));
    assertSame(v, vc.get(0L));
    g.setCacheStatus(OraclePropertyGraphBase.CacheStatus.DISABLED);
    assertNull(vc.get(0L));
    g.setCacheStatus(OraclePropertyGraphBase.CacheStatus.ENABLED);
    assertSame(v, vc.remove(0L));
    assertNull(vc.get(0L));
    // After both clears, the entry the loop put for id 1 is gone.
    g.clearCache();
    vc.clearCache();
    assertNull(vc.get(1L));
  }

  @Test
  public void encodesAndDecodesTypedValues() throws Exception
  {
    // getStringForObj prefixes each value with a three-letter type tag and a colon; null gets the
    // bracketed form instead.
    assertEquals("[null]", OraclePropertyGraphBase.getStringForObj(null));
    assertEquals("str:a int:1 lng:2 flo:1.5 dbl:2.5 shr:3 byt:4 cha:c bol:true",
                 String.join(" ", OraclePropertyGraphBase.getStringForObj("a"), OraclePropertyGraphBase.getStringForObj(1),
                             OraclePropertyGraphBase.getStringForObj(2L), OraclePropertyGraphBase.getStringForObj(1.5f),
                             OraclePropertyGraphBase.getStringForObj(2.5d), OraclePropertyGraphBase.getStringForObj((short) 3),
                             OraclePropertyGraphBase.getStringForObj((byte) 4), OraclePropertyGraphBase.getStringForObj('c'),
                             OraclePropertyGraphBase.getStringForObj(true)));
    // Dates and date-times share the dat tag, followed by their ISO text.
    assertEquals("dat:2021-05-06 dat:2021-05-06T07:08:09",
                 OraclePropertyGraphBase.getStringForObj(LocalDate.of(2021, 5, 6)) + " "
                 + OraclePropertyGraphBase.getStringForObj(LocalDateTime.of(2021, 5, 6, 7, 8, 9)));

    MemGraph g = new MemGraph();
    // validateDateTypes accepts two equal LocalDate values.
    assertTrue(new MemGraph.MemVertex(g, 1L, null).validateDateTypes(LocalDate.of(2021, 5, 6), LocalDate.of(2021, 5, 6)));
    ArrayList<String> list = new ArrayList<>(Arrays.asList("x", "y"));
    // A Serializable object is encoded as the text from serializableToStr behind the ser tag, and
    // strToSerializable turns that text back into an equal list.
    String ser = OraclePropertyGraphBase.serializableToStr(list);
    assertEquals("ser:" + ser, OraclePropertyGraphBase.getStringForObj(list));
    assertEquals(list, OraclePropertyGraphBase.strToSerializable(ser));
    // The pattern parses the Z offset as UTC, so the expected Date is a fixed instant whatever the
    // JVM time zone.
    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse("2020-01-02T03:04:05.006Z");
    // Each type code is paired with the value at the same position in expected, which covers text,
    // numbers, a date, a boolean, a char, the spatial, JSON and RDF wrappers and a serialized
    // list.
    Object[] decoded = { g.decodeObject(1, "a"), g.decodeObject(2, "1"), g.decodeObject(3, "1.5"), g.decodeObject(4, "2.5"),
                         g.decodeObject(5, "2020-01-02T03:04:05.006Z"), g.decodeObject(6, "Y"), g.decodeObject(7, "2"),
                         g.decodeObject(8, "3"), g.decodeObject(9, "4"), g.decodeObject(10, "c"),
                         g.decodeObject(20, "POINT(1 2)"), g.decodeObject(25, "{}"), g.decodeObject(30, "<a:b>"),
                         g.decodeObject(101, ser) };
    Object[] expected = { "a", 1, 1.5f, 2.5d, date, true, 2L, (short) 3, (byte) 4, 'c',
                          SimpleSpatialDataWrapper.getInstance("POINT(1 2)"), SimpleJsonDataWrapper.getInstance("{}"),
                          SimpleRdfDataWrapper.getInstance("<a:b>"), list };
    assertEquals(Arrays.asList(expected), Arrays.asList(decoded));
    try
    {
      // A type code outside the supported set is rejected with InvalidPropertyTypeException.
      g.decodeObject(99, "x");
      fail();
    }
    catch (InvalidPropertyTypeException e)
    {
    }

    // Internal label ids treat a long and its string form alike, and they differ between vertex
    // and edge for the same number.
    assertEquals(g.getIDFromInternalLabel(5L, Vertex.class), g.getIDFromInternalLabel("5", Vertex.class));
    assertNotEquals(g.getIDFromInternalLabel(5L, Vertex.class), g.getIDFromInternalLabel(5L, Edge.class));
  }

  @Test
  public void reportsMetadataAndRunsTraversals() throws Exception
  {
    MemGraph g = new MemGraph();
    assertTrue(g.isEmpty());
    g = MemGraph.sample();
    assertFalse(g.isEmpty());
    assertEquals(3, g.countVertices());
    assertEquals(3, g.countEdges());
    // In the sample, the minimum vertex id is 1 and the maximum edge id is 12, both read from the
    // sorted store keys.
    assertEquals(1, g.getMinVertexID());
    assertEquals(12, g.getMaxEdgeID());
    assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L)), g.getVertexIDSet());
    // Every sample edge's out vertex is stored, so the invalid edge set is empty.
    assertTrue(g.getInvalidEdgeIDSet().isEmpty());

    assertEquals(1L, (long) g.traversal().V().has("name", "ann").count().next());
    // From vertex 1, out() follows edges 10 and 12 to bob and cy; order() makes the result
    // independent of store order.
    assertEquals(Arrays.asList("bob", "cy"), g.traversal().V(1L).out().values("name").order().toList());
    // The features report no transaction support, and variables() throws the graph exception.
    assertFalse(g.features().graph().supportsTransactions());
    try
    {
      g.variables();
      fail();
    }
    catch (OraclePropertyGraphException e)
    {
    }
  }

  @Test
  public void traversalsSeeOnlyPropertiesThatArePresent()
  {
    MemGraph g = MemGraph.sample();
    // Only vertex 1 has age, so has and hasNot split the vertices by whether the property is
    // present; edge 12 is the only edge without since.
    assertEquals(Arrays.asList(1L), g.traversal().V().has("age").id().toList());
    assertEquals(Arrays.asList(2L, 3L), g.traversal().V().hasNot("age").id().order().toList());
    assertEquals(Arrays.asList(12L), g.traversal().E().hasNot("since").id().toList());
  }

  @Test
  public void findsShortestPathThroughTheAnalyticsEngine() throws Exception
  {
    MemGraph g = new MemGraph();
    // Index 0 is null so that v[i] holds vertex i; the stored weights mix double, float and int
    // values.
    Vertex[] v = { null, g.addVertex(1L), g.addVertex(2L), g.addVertex(3L), g.addVertex(4L) };
    v[1].addEdge("road", v[2], "w", 1.0);
    v[2].addEdge("road", v[3], "w", 2.5f);
    v[1].addEdge("road", v[3], "w", 5);
    v[4].addEdge("road", v[1], "w", 1.0);
    g.commit();
    // A separate analytics graph holds the same four directed edges with double weights, and
    // getShortestPath is run on it.
    PgxGraph pgx = new PgxGraph();
    pgx.addEdge(1L, 2L, "w", 1.0);
    pgx.addEdge(2L, 3L, "w", 2.5);
    pgx.addEdge(1L, 3L, "w", 5.0);
    pgx.addEdge(4L, 1L, "w", 1.0);

    List<Double> weights = new ArrayList<>();
    // Going through 2 costs 1.0 + 2.5 = 3.5, less than the direct edge's 5, so the path is 1, 2, 3
    // and weights receives the two edge weights in order.
    List<Vertex> path = g.getShortestPath(pgx, g.getVertex(1L), g.getVertex(3L), "w", weights);
    assertEquals(Arrays.asList(1L, 2L, 3L), Arrays.asList(path.get(0).id(), path.get(1).id(), path.get(2).id()));
    assertEquals(Arrays.asList(1.0, 2.5), weights);
    assertEquals(3.5, g.sum(weights), 0);
    // Edge 4 to 1 only runs one way, so 1 cannot reach 4 and the result is null; a null weights
    // list is accepted.
    assertNull(g.getShortestPath(pgx, 1L, 4L, "w", null));
    try
    {
      // sum rejects a null list with an IllegalArgumentException whose message names the parameter
      // val.
      g.sum(null);
      fail();
    }
    catch (IllegalArgumentException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("'val'"));
    }
  }

  @Test
  public void vertexFeaturesGiveSingleCardinality()
  {
    MemGraph g = new MemGraph();
    // Vertex keys have single cardinality, one value per key; an int id is also accepted by
    // addVertex.
    assertEquals(VertexProperty.Cardinality.single, g.features().vertex().getCardinality("name"));
    Vertex v = g.addVertex(T.id, 1, "name", "ann");
    assertEquals("ann", v.value("name"));
  }

  @Test
  public void savingKeepsTheElementsProperties()
  {
    MemGraph g = new MemGraph();
    OracleVertexBase v = (OracleVertexBase) g.addVertex(T.id, 1L, "name", "ann");
    // Commit stores the vertex and clears its added keys, which MemGraph.store does, while the
    // instance keeps its value.
    g.commit();
    assertTrue(v.getAddedKeys().isEmpty());
    assertEquals("ann", v.value("name"));
  }

  @Test
  public void reloadForgetsKeysThatAreGone()
  {
    MemGraph g = new MemGraph();
    g.addVertex(T.id, 1L, "a", 1, "b", 2);
    g.commit();
    // v is read after the first commit, so it holds both a and b.
    OracleVertexBase v = (OracleVertexBase) g.getVertex(1L);
    assertEquals(2, v.keys().size());
    // b is removed through another instance, so v itself is not told.
    g.getVertex(1L).property("b").remove();
    g.commit();
    // Once v is marked partial, its keys match the stored record without b, and its hash code
    // matches a fresh read.
    v.setPartial(true);
    assertEquals(new HashSet<>(Arrays.asList("a")), v.keys());
    assertEquals(g.getVertex(1L).hashCode(), v.hashCode());
  }

  @Test
  public void elementsWithOtherKeysDiffer()
  {
    MemGraph g = new MemGraph();
    // Vertices with the same id but different property keys are unequal, and so are edges with the
    // same id, ends and label; the third argument true is the same property form that
    // MemGraph.fill uses.
    MemGraph.MemVertex p = new MemGraph.MemVertex(g, 1L, null);
    p.property("p", 1, true);
    MemGraph.MemVertex q = new MemGraph.MemVertex(g, 1L, null);
    q.property("q", 1, true);
    assertNotEquals(p, q);
    MemGraph.MemEdge e = new MemGraph.MemEdge(g, p, p, "l", 5L);
    e.property("p", 1, true);
    MemGraph.MemEdge f = new MemGraph.MemEdge(g, p, p, "l", 5L);
    f.property("q", 1, true);
    assertNotEquals(e, f);
  }
}
