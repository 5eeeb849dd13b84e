/*
 * Exercises the graph's index layer through the in-memory MemGraph. It covers manual indexes
 * created, found and dropped by name and element class, and automatic key indexes that follow the
 * set of indexed keys. It also covers text search over those indexes, index parameters that fall
 * back to graph defaults and are clamped, and closing the index manager. Most tests start from
 * MemGraph.sample() and rely on its data, for example vertex 1 with name ann and age 30. Tests
 * that need a graph build their own, so no state carries over between tests.
 */
package oracle.pg.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import oracle.pg.common.MemGraph;
import oracle.pg.common.MemIndex;
import oracle.pg.common.OraclePropertyGraphException;
import oracle.pg.common.messages.MesgConsts;
import oracle.pg.common.messages.Message;

import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.T;
import org.apache.tinkerpop.gremlin.structure.Vertex;
import org.junit.Test;

public class TextIndexTest
{
  @Test
  public void createsLooksUpAndDropsManualIndexes()
  {
    MemGraph g = MemGraph.sample();
    OracleIndex<Vertex> index = g.createIndex("byName", Vertex.class);
    index.put("name", "ann", g.getVertex(1L));
    // getIndex hands back the same object createIndex returned, so the entry put through one is
    // seen through the other.
    assertSame(index, g.getIndex("byName", Vertex.class));
    assertEquals(1L, g.getIndex("byName", Vertex.class).get("name", "ann").next().id());
    assertEquals(0, index.count("name", "bob"));
    // The first listed index must be byName, so the sample graph is expected to list no other
    // index ahead of it.
    assertEquals("byName", g.getIndices().next().getIndexName());
    assertNull(g.getIndex("nope", Vertex.class));
    try
    {
      // A vertex index asked for as an edge index throws IllegalStateException, unlike an unknown
      // name, which gives null.
      g.getIndex("byName", Edge.class);
      fail();
    }
    catch (IllegalStateException e)
    {
    }
    try
    {
      // A second index under a name already in use is refused.
      g.createIndex("byName", Vertex.class);
      fail();
    }
    catch (IllegalArgumentException e)
    {
    }
    g.dropIndex("byName");
    assertNull(g.getIndex("byName", Vertex.class));
  }

  @Test
  public void indexesKeysAutomatically()
  {
    MemGraph g = MemGraph.sample();
    assertTrue(g.getIndexedKeys(Vertex.class).isEmpty());
    g.createKeyIndex("name", Vertex.class);
    assertTrue(g.isVertexAutoIndexEnabled("name"));
    assertFalse(g.isVertexAutoIndexEnabled("age"));
    // name is passed again with age, but the key set still holds each key once.
    g.createKeyIndex(new String[] { "name", "age" }, Vertex.class);
    assertEquals(new HashSet<>(Arrays.asList("name", "age")), g.getIndexedKeys(Vertex.class));
    // age was never put by hand: adding the key indexed the existing vertex's value as well.
    assertEquals(1L, g.getAutoIndex(Vertex.class).get("age", 30).next().id());

    g.dropKeyIndex("age", Vertex.class);
    assertEquals(Collections.singleton("name"), g.getIndexedKeys(Vertex.class));
    // Dropping a key removes its entries, while the automatic index stays in place for name.
    assertFalse(g.getAutoIndex(Vertex.class).get("age", 30).hasNext());
    g.dropKeyIndex("name", Vertex.class);
    // Dropping the last vertex key switches the vertex auto indexer off as a whole.
    assertFalse(g.getOracleIndexManager().isVertexAutoIndexerEnabled());
    assertTrue(g.getIndexedKeys(Vertex.class).isEmpty());

    // enabling creates the index on first use
    g.getOracleIndexManager().enableEdgeAutoIndexer();
    assertEquals("EDGE_AUTO_INDEX", g.getOracleIndexManager().getEdgeAutoIndexer().getIndexName());
    // getAutoIndex(Edge.class) is the very indexer object the manager holds.
    assertSame(g.getOracleIndexManager().getEdgeAutoIndexer(), g.getAutoIndex(Edge.class));
    g.dropAllAutoIndices();
    // After dropAllAutoIndices the edge auto index is gone, not merely emptied.
    assertNull(g.getAutoIndex(Edge.class));
  }

  @Test
  public void searchesTheAutomaticIndex()
  {
    MemGraph g = MemGraph.sample();
    try
    {
      // Searching without an automatic key index must throw. The message check requires real text
      // from the bundle, not the fallback for a key with no text, which starts with "Unable to
      // load".
      g.verticesUsingTextSearch("name:ann");
      fail();
    }
    catch (OraclePropertyGraphException e)
    {
      assertFalse(e.getMessage(), e.getMessage().startsWith("Unable to load"));
    }
    g.createKeyIndex("name", Vertex.class);
    assertEquals(1L, g.verticesUsingTextSearch("name:ann").next().id());
    // saved elements follow into the index
    g.addVertex(T.id, 4L, "name", "dee");
    // The search for dee runs only after commit.
    g.commit();
    assertEquals(4L, g.verticesUsingTextSearch("name:dee").next().id());

    // This edge key index is created with the search-engine parameter set to 2, and a search over
    // it must still fail with a message that has real text.
    g.createKeyIndex("since", Edge.class, new Parameter<>(OracleIndexParameters.SEARCH_ENGINE_PARAMETER, 2));
    try
    {
      g.edgesUsingTextSearch("since:2020");
      fail();
    }
    catch (OraclePropertyGraphException e)
    {
      assertFalse(e.getMessage(), e.getMessage().startsWith("Unable to load"));
    }
  }

  @Test
  public void indexParametersHaveDefaultsAndClamps()
  {
    MemGraph g = new MemGraph();
    // Each value is held to a range: batch size 2000000 becomes 1000000, commit batch size 0
    // becomes 500000, 3 connections stay 3, and a write timeout of 200 becomes 120000.
    IndexParametersBase p = new IndexParametersBase(new Parameter[] {
      new Parameter<>(OracleIndexParameters.BATCH_SIZE_PARAMETER, 2000000),
      new Parameter<>(OracleIndexParameters.COMMIT_BATCH_SIZE_PARAMETER, 0),
      new Parameter<>(OracleIndexParameters.REINDEX_NUM_CONNS_PARAMETER, 3),
      new Parameter<>(OracleIndexParameters.WRITE_TIMEOUT_PARAMETER, 200L) }, g);
    assertEquals(1000000, p.getBatchSize());
    assertEquals(500000, p.getCommitBatchSize());
    assertEquals(3, p.getNumConnections());
    assertEquals(120000, p.getWriteTimeout());

    // no parameters: the graph's defaults
    p = new IndexParametersBase(null, g);
    assertEquals(500000, p.getBatchSize());
    assertEquals(100000, p.getCommitBatchSize());
    assertEquals(1, p.getNumConnections());
    assertEquals(2000, p.getWriteTimeout());
    // Defaults set on the graph apply to parameter sets created later. An empty array falls back
    // to them as null does, so the batch size becomes 7.
    g.setDefaultIndexParameters(new OracleIndexParameters(new Parameter[] { new Parameter<>(OracleIndexParameters.BATCH_SIZE_PARAMETER, 7) }));
    assertEquals(7, new IndexParametersBase(new Parameter[0], g).getBatchSize());
    // A null parameter array is accepted and prints as "Parameters empty".
    assertEquals("Parameters empty", new OracleIndexParameters((Parameter[]) null).toString());
  }

  @Test
  public void missingAutoIndexMessagesAreFound()
  {
    // Language-only locales are used, so the plain English and Spanish texts must both hold the
    // two keys for a missing vertex or edge auto index.
    for (Locale l : new Locale[] { Locale.ENGLISH, new Locale("es") })
    {
      for (String key : new String[] { MesgConsts.ERR_V_AUTO_IDX_NOT_EXIST, MesgConsts.ERR_E_AUTO_IDX_NOT_EXIST })
      {
        Message msg = new Message(key);
        msg.setLocale(l);
        assertFalse(msg.toString(), msg.toString().startsWith("Unable to load"));
      }
    }
  }

  @Test
  public void unknownIndexNameIsNotCached()
  {
    OracleIndexManager oim = MemGraph.sample().getOracleIndexManager();
    // A name with no index gives null and false, for vertices and edges alike, and refreshing the
    // cache afterwards must not throw.
    assertNull(oim.getVertexIndex("nope"));
    assertFalse(oim.existVertexIndex("nope"));
    assertNull(oim.getEdgeIndex("nope"));
    assertFalse(oim.existEdgeIndex("nope"));
    oim.refreshIndicesCache();
  }

  @Test
  public void closingTwiceClosesOnce()
  {
    MemGraph g = MemGraph.sample();
    OracleIndexManager oim = g.getOracleIndexManager();
    // The cast requires MemGraph.createIndex to return a MemIndex, which counts its close calls.
    MemIndex<Vertex> index = (MemIndex<Vertex>) g.createIndex("byName", Vertex.class);
    oim.close();
    int closes = index.closes();
    // A second close of the manager must leave the index's close count unchanged.
    oim.close();
    assertEquals(closes, index.closes());
  }

  @Test
  public void setValueReturnsTheReplacedValue()
  {
    Parameter<String, Integer> p = new Parameter<>("k", 1);
    // setValue returns the value it replaces, 1, and getValue then gives the new value, 2.
    assertEquals(1, (int) p.setValue(2));
    assertEquals(2, (int) p.getValue());
  }
}
