/*
 * Exercises the flat-file pipeline against the in-memory MemGraph: splitting .opv and .ope lines
 * into partitions and output streams, loading them into a graph, reading property types, and
 * exporting back out. Inputs are built from literal lines by in(), and load() wraps them in a
 * MemFlatFileLoader over one stream. Listener stands in for the caller's error handler, counting
 * errors and always answering the same way, so tests can check both the skip-and-go-on path and
 * the fail path. assertSameGraph is the shared check for round trips.
 */
package oracle.pg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.pg.common.loader.OracleDataLoaderConfigBase;
import oracle.pg.common.loader.OracleFlatFileSplitter;
import oracle.pg.common.loader.OracleFlatFileSplitterConfig;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.AbstractPgGraphConfigBuilder;

import org.junit.Test;

public class FlatFileTest
{
  static InputStream in(String... lines)
  {
    // Lines are joined by newline with none after the last; with no lines the stream is empty,
    // which the line-count test relies on.
    return new ByteArrayInputStream(String.join("\n", lines).getBytes());
  }

  /**
   * Runs one split-and-load pass into g over a single stream; with a null listener a bad line
   * makes the load throw ExecutionException, as the error test expects.
   */
  static <T extends OracleElementBase> void load(MemGraph g, Class<T> type, DataLoaderListener dll, String... lines)
    throws Exception
  {
    OracleDataLoaderConfigBase cfg = OracleDataLoaderConfigBase.getInstance(0, 0, -1, -1, 0, 0, 2, 1, 0, 100, dll);
    new MemFlatFileLoader<T>(new Object[] { in(lines) }, type, g, cfg).executeFileSplitAndGraphLoadingTasks();
  }

  /** Counts errors, and goes on after them or not. */
  static class Listener implements DataLoaderListener
  {
    final boolean m_bGoOn;
    long m_lErrors;

    Listener(boolean bGoOn)
    {
      m_bGoOn = bGoOn;
    }

    /**
     * Counts its own calls and ignores lErrors; synchronized so the count stays exact if parallel
     * workers report at the same time.
     */
    public synchronized boolean continueOnError(long lErrors, long lLine, Object offender, String msg)
    {
      m_lErrors++;
      return m_bGoOn;
    }

    public long reportProgressFrequency()
    {
      return 1000;
    }

    public void progressTo(long lCount, String msg)
    {
    }
  }

  /**
   * Exposes the builder's protected property-type maps so a test can read what the prepareConfig
   * methods registered.
   */
  static class Builder extends AbstractPgGraphConfigBuilder
  {
    Map<String, PropertyType> vertexProperties()
    {
      return m_vertexProperties;
    }

    Map<String, PropertyType> edgeProperties()
    {
      return m_edgeProperties;
    }
  }

  /**
   * Compares the ids the sample graph holds, vertices 1 to 3 and edges 10 to 12, and checks two
   * labels directly so a round trip that drops labels fails.
   */
  static void assertSameGraph(MemGraph expected, MemGraph actual)
  {
    for (long id : new long[] { 1, 2, 3 })
      assertEquals(expected.getVertex(id), actual.getVertex(id));
    for (long id : new long[] { 10, 11, 12 })
      assertEquals(expected.getEdge(id), actual.getEdge(id));
    assertEquals("person", actual.getVertex(1L).label());
    assertEquals("likes", actual.getEdge(12L).label());
  }

  @Test
  public void splitsFilesIntoPartitionsAndStreamsWithIdOffsets() throws Exception
  {
    // skip one line, vertex ids + 100, edge ids + 1000, 2 streams, partition 1 of 2: ids whose
    // absolute remainder by 4 is 2 or 3
    OracleFlatFileSplitterConfig cfg = OracleFlatFileSplitterConfig.getInstance(1, 0, -1, -1, 100, 1000, 2, 2, 1, null);
    // Worked: vertex 2 becomes 102, and 102 mod 4 is 2, so stream 0; 3 becomes 103, remainder 3,
    // stream 1; -2 becomes 98, remainder 2, stream 0; 1 becomes 101, remainder 1, dropped. The
    // offsets are multiples of 4, so the remainders match before or after adding them.
    ByteArrayOutputStream[] out = { new ByteArrayOutputStream(), new ByteArrayOutputStream() };
    new OracleFlatFileSplitter(true, new Object[] { in("vid,key", "1,a,1,x,,", "2,a,1,x,,", "3,a,1,x,,", "-2,a,1,x,,") },
                               out, cfg).call();
    assertEquals("102,a,1,x,,\n98,a,1,x,,\n", out[0].toString());
    assertEquals("103,a,1,x,,\n", out[1].toString());

    // Edges are placed by edge id, not by source vertex: 1010 mod 4 is 2 and goes to stream 0,
    // 1011 goes to stream 1, and 1012 with remainder 0 is dropped; source and destination ids get
    // the vertex offset of 100.
    out = new ByteArrayOutputStream[] { new ByteArrayOutputStream(), new ByteArrayOutputStream() };
    new OracleFlatFileSplitter(false, new Object[] { in("10,1,2,l,%20,,,,", "11,2,3,l,%20,,,,", "12,3,1,l,%20,,,,") },
                               out, cfg).call();
    assertEquals("1010,101,102,l,%20,,,,\n", out[0].toString());
    assertEquals("1011,102,103,l,%20,,,,\n", out[1].toString());
  }

  @Test
  public void splitterSkipsLinesWithBadIdsWhenTheListenerGoesOn() throws Exception
  {
    // One listener is shared by both runs, so its count adds up to three: one bad vertex id, then
    // a bad source and a bad destination id.
    Listener goOn = new Listener(true);
    OracleFlatFileSplitterConfig cfg = OracleFlatFileSplitterConfig.getInstance(0, 0, -1, -1, 0, 0, 1, 1, 0, goOn);
    ByteArrayOutputStream[] out = { new ByteArrayOutputStream() };
    new OracleFlatFileSplitter(true, new Object[] { in("x,a,1,x,,", "1,a,1,x,,") }, out, cfg).call();
    assertEquals("1,a,1,x,,\n", out[0].toString());

    // Cleared so the second run's output is checked on its own.
    out[0].reset();
    new OracleFlatFileSplitter(false, new Object[] { in("10,x,2,l,%20,,,,", "11,1,y,l,%20,,,,", "12,1,2,l,%20,,,,") },
                               out, cfg).call();
    assertEquals("12,1,2,l,%20,,,,\n", out[0].toString());
    assertEquals(3, goOn.m_lErrors);
  }

  @Test
  public void loadsFlatFilesInParallelAndHandsErrorsToTheListener() throws Exception
  {
    MemGraph g = new MemGraph();
    // Two lines with id 1 merge into one vertex with name and age; the %20 key line makes a vertex
    // with no properties.
    load(g, OracleVertexBase.class, null, "1,name,1,ann,,,person", "1,age,2,,30,,person", "2,name,1,bob,,",
         "3,%20,,,,,vertex");
    load(g, OracleEdgeBase.class, null, "10,1,2,knows,since,2,,2020,", "12,1,3,likes,%20,,,,");
    assertEquals("person", g.getVertex(1L).label());
    assertEquals(30, (int) g.getVertex(1L).value("age"));
    assertEquals("bob", g.getVertex(2L).value("name"));
    assertTrue(g.getVertex(3L).keys().isEmpty());
    assertEquals(2020, (int) g.getEdge(10L).value("since"));
    assertEquals(2L, g.getEdge(10L).inVertex().id());
    assertTrue(g.getEdge(12L).keys().isEmpty());

    Listener goOn = new Listener(true);
    // The bad type code x is reported once and its property is skipped, yet vertex 5 still exists
    // with no keys, and the next line still loads.
    load(g, OracleVertexBase.class, goOn, "5,age,x,,30,,vertex", "6,name,1,dan,,,vertex");
    assertEquals(1, goOn.m_lErrors);
    assertTrue(g.getVertex(5L).keys().isEmpty());
    assertEquals("dan", g.getVertex(6L).value("name"));
    try
    {
      // The same line without a listener stops the load and surfaces as ExecutionException.
      load(new MemGraph(), OracleVertexBase.class, null, "5,age,x,,30,,vertex");
      fail();
    }
    catch (ExecutionException e)
    {
    }
  }

  @Test
  public void readsPropertyTypesAndRegistersThemInAGraphConfig() throws Exception
  {
    OracleFlatFileSplitterConfig cfg = OracleFlatFileSplitterConfig.getInstance();
    Map<String, Class> expected = new HashMap<>();
    expected.put("name", String.class);
    expected.put("age", Long.class);
    expected.put("w", Double.class);
    expected.put("born", LocalDate.class);
    // Each key gets one class even where the two streams give it different type codes, and the
    // date ending in Z is read as LocalDate.
    assertEquals(expected, OraclePropertyGraphUtilsBase.getPropertiesFromFile(4, cfg, new Object[] {
      in("1,name,1,ann,,", "1,age,2,,30,", "1,w,3,,1.5,"),
      in("2,age,7,,31,", "2,w,4,,2.5,", "2,name,2,,5,", "2,born,5,,,2020-01-02T00:00:00.000Z") }, true));

    Builder b = new Builder();
    OraclePropertyGraphUtilsBase.prepareConfigVertexPropertiesFromOPVFile(new Object[] { in("1,age,2,,30,", "2,age,7,,31,") },
                                                                          b, 4, cfg);
    // The edge line's since property, typed as a date, lands in the edge map as LOCAL_DATE.
    OraclePropertyGraphUtilsBase.prepareConfigEdgePropertiesFromOPVFile(new Object[] { in("10,1,2,l,since,5,,,2020-01-02T00:00:00.000Z") },
                                                                        b, 4, cfg);
    assertEquals(PropertyType.LONG, b.vertexProperties().get("age"));
    assertEquals(PropertyType.LOCAL_DATE, b.edgeProperties().get("since"));
  }

  @Test
  public void exportsGraphToFlatFilesThatLoadBack() throws Exception
  {
    MemGraph g = MemGraph.sample();
    ByteArrayOutputStream v = new ByteArrayOutputStream();
    ByteArrayOutputStream e = new ByteArrayOutputStream();
    OraclePropertyGraphUtilsBase.exportFlatFiles(g, v, e, 2, false);
    assertTrue(v.toString(), v.toString().contains("1,name,1,ann,,,person\n"));
    assertTrue(e.toString(), e.toString().contains("12,1,3,likes,%20,,,,\n"));

    MemGraph copy = new MemGraph();
    // The export is split back into lines and reloaded into an empty graph, so the export must use
    // the line format the loader reads.
    load(copy, OracleVertexBase.class, null, v.toString().split("\n"));
    load(copy, OracleEdgeBase.class, null, e.toString().split("\n"));
    assertSameGraph(g, copy);
  }

  @Test
  public void exportFailsWhenTheStreamFails() throws Exception
  {
    OutputStream broken = new OutputStream()
    {
      public void write(int b) throws IOException
      {
        throw new IOException("disk full");
      }
    };
    // Both export methods must let the stream's IOException through unwrapped, with its message
    // intact.
    for (boolean bVertices : new boolean[] { true, false })
    {
      try
      {
        if (bVertices)
          OraclePropertyGraphUtilsBase.exportVertexFlatFile(MemGraph.sample(), broken, 1, false, false);
        else
          OraclePropertyGraphUtilsBase.exportEdgeFlatFile(MemGraph.sample(), broken, 1, false, false);
        fail();
      }
      catch (IOException e)
      {
        assertEquals("disk full", e.getMessage());
      }
    }
  }

  @Test
  public void exportsAndImportsGraphSONAndGraphML() throws Exception
  {
    MemGraph g = MemGraph.sample();
    ByteArrayOutputStream json = new ByteArrayOutputStream();
    OraclePropertyGraphUtilsBase.exportGraphSON(g, json, null);
    MemGraph copy = new MemGraph();
    OraclePropertyGraphUtilsBase.importGraphSON(copy, new ByteArrayInputStream(json.toByteArray()), null);
    copy.commit();
    assertSameGraph(g, copy);

    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    OraclePropertyGraphUtilsBase.exportGraphML(g, xml, null);
    copy = new MemGraph();
    OraclePropertyGraphUtilsBase.importGraphML(copy, new ByteArrayInputStream(xml.toByteArray()), null);
    copy.commit();
    assertSameGraph(g, copy);
  }

  @Test
  public void propertyReadSkipsLinesWithoutProperty() throws Exception
  {
    OracleFlatFileSplitterConfig cfg = OracleFlatFileSplitterConfig.getInstance();
    cfg.setDOP(1);
    Map<String, Class> expected = new HashMap<>();
    expected.put("name", String.class);
    // The vertex line with no property adds no entry, so only name is found.
    assertEquals(expected, OraclePropertyGraphUtilsBase.getPropertiesFromFile(
      1, cfg, new Object[] { in("4,%20,,,,,vertex", "1,name,1,ann,,,person") }, true));
  }

  @Test
  public void propertyReadFeedsEveryStreamOfTheSplitter() throws Exception
  {
    Map<String, Class> expected = new HashMap<>();
    expected.put("name", String.class);
    // With the default splitter config both lines reach the reader, and their matching types merge
    // into one entry.
    assertEquals(expected, OraclePropertyGraphUtilsBase.getPropertiesFromFile(
      1, OracleFlatFileSplitterConfig.getInstance(), new Object[] { in("1,name,1,ann,,", "2,name,1,bob,,") }, true));
  }

  @Test
  public void interruptedPropertyReadGivesNoPartialMap() throws Exception
  {
    // a stream that no one writes to: its worker blocks until it is stopped
    InputStream silent = new PipedInputStream(new PipedOutputStream());
    // With the flag already set, the blocked worker is interrupted at once, and call must throw
    // instead of returning what it has read.
    Thread.currentThread().interrupt();
    try
    {
      new PropertyReader(true, new InputStream[] { silent }, 1, null).call();
      fail();
    }
    catch (InterruptedException e)
    {
    }
  }

  @Test
  public void unknownTypeCodeMessageShowsBothArguments()
  {
    try
    {
      // Code 99 is not a known type code; the message must show the argument and leave no unfilled
      // placeholder.
      PropertyReader.getDatatypeClass(99);
      fail();
    }
    catch (OraclePropertyGraphException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("t => [99]"));
      assertFalse(e.getMessage(), e.getMessage().contains("{1}"));
    }
  }

  @Test
  public void loaderReturnsTheNumberOfLinesRead() throws Exception
  {
    OracleDataLoaderConfigBase cfg = OracleDataLoaderConfigBase.getInstance(0, 0, -1, -1, 0, 0, 1, 1, 0, 100, null);
    MemGraph g = new MemGraph();
    assertEquals(2L, (long) new MemFlatFileLoader.MemVertexLoader(0, in("1,name,1,ann,,", "2,name,1,bob,,"), cfg, g).call());
    // The result counts lines read, so an empty stream gives 0.
    assertEquals(0L, (long) new MemFlatFileLoader.MemVertexLoader(0, in(), cfg, g).call());
  }

  @Test
  public void loaderSkipsLineWithBadIdWhenTheListenerGoesOn() throws Exception
  {
    Listener goOn = new Listener(true);
    OracleDataLoaderConfigBase cfg = OracleDataLoaderConfigBase.getInstance(0, 0, -1, -1, 0, 0, 1, 1, 0, 100, goOn);
    MemGraph g = new MemGraph();
    // The bad id line counts one error and adds nothing, so only vertex 2 ends up in the graph.
    new MemFlatFileLoader.MemVertexLoader(0, in("x,name,1,ann,,", "2,name,1,bob,,"), cfg, g).call();
    assertEquals(1, goOn.m_lErrors);
    assertEquals(1, g.m_vertices.size());
    assertEquals("bob", g.getVertex(2L).value("name"));
  }
}
