package oracle.pg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs in its own JVM (see the surefire execution in pom.xml) whose system properties set
 * oracle.pg.rdbms.vertexCacheSize=123, oracle.pg.syncCache=true, oracle.pg.dop=99 and
 * oracle.pg.rdbms.cachePtnNum=3 before ParametersBase loads.
 */
public class ParametersBaseTest
{
  @Test
  public void readsSettingsFromSystemProperties()
  {
    // A singleton read once per JVM, so the system properties must be set before its first use.
    // That is why this test runs in its own JVM.
    ParametersBase p = ParametersBase.getInstance();
    assertEquals(123, p.getVertexCacheSize());
    assertTrue(p.syncCache());
    // a DOP out of 1..40 falls back to 20, not to the default 16
    assertEquals(20, p.getDOP());

    // These settings have no system property set, so they come back as these values.
    assertEquals(3, p.getCachePtnNum());
    assertEquals(4000, p.getEdgeCacheSize());
    assertEquals(1, p.getInitialKVAS());
    assertEquals(2, p.getGrowthKVAS());
    assertEquals(100, p.getExecutorWaitTime());
    assertFalse(p.isGraphElementsCacheDisabled());
    assertFalse(p.showProgress());
    assertEquals("UTF8", ParametersBase.getCharset());
  }

  @Test
  public void cacheSpreadsNegativeIdsOverItsPartitions()
  {
    MemGraph g = MemGraph.sample();
    OracleVertexBase v = (OracleVertexBase) g.getVertex(1L);
    VertexCache vc = VertexCache.getInstance(g);
    // Negative ids must still fall into one of the 3 cache partitions.
    vc.put(-7L, v);
    assertSame(v, vc.get(-7L));
    EdgeCache ec = EdgeCache.getInstance(g);
    ec.put(-8L, (OracleEdgeBase) g.getEdge(10L));
    // remove returns the edge it held.
    assertEquals(10L, ec.remove(-8L).id());
  }
}
