/*
 * Keeps one edge cache per graph object, created lazily by getInstance and held in a static map
 * keyed by that graph. Edges are stored by their Long id in an array of partition maps, and
 * getPtnID picks the partition, so put, get and remove for the same id use the same map. Counters
 * record hits, misses, puts and removals for dumpStatistics. get answers null both on a miss and
 * when the graph has its built-in element cache disabled, while put and remove still change the
 * maps in that case.
 */
package oracle.pg.common;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EdgeCache extends CommonCache
{
  static SimpleLog ms_log = SimpleLog.getLog(EdgeCache.class);
  static boolean ms_bDebug = ms_log.isDebugEnabled();

  /**
   * Registry of caches, one per graph; lookups depend on the graph object's equals and hashCode.
   */
  private static ConcurrentHashMap<OraclePropertyGraphBase, EdgeCache> ms_chm =
    new ConcurrentHashMap<OraclePropertyGraphBase, EdgeCache>();

  /**
   * Counts only lookups that reach the partitions; a get skipped because the cache is disabled
   * adds neither a hit nor a miss.
   */
  private long m_lHits = 0;
  private long m_lMiss = 0;
  private long m_lPuts = 0;
  /**
   * Counts every remove call, including calls that found no entry for the id.
   */
  private long m_lRems = 0;

  private Map<Long, OracleEdgeBase> m_hmCache = null;

  /**
   * One map per partition, all sized alike; an id always lands in the partition getPtnID gives for
   * it.
   */
  private Map<Long, OracleEdgeBase>[] m_hmPtnCaches = null;

  Map getInternalMap () { return m_hmCache; }

  @SuppressWarnings("unchecked")
  private EdgeCache(OraclePropertyGraphBase opg)
  {
    super(opg);

    ms_log.debug("EdgeCache: Constructor, graphName ", opg.getGraphName());

    // Each partition receives the full configured size as its initial capacity, not a share of it,
    // and the long is cast to int.
    long lCacheSize = ParametersBase.getInstance().getEdgeCacheSize();

    //LinkedHashMap specifies the initial capacity and fill factor
    // the last param, accessOrder = true  means this LinkedHashMap instance is LRU, 
    // default is false(If accessOrder is true, the LinkedHashMap instance is LRU, otherwise, FIFO) 
    ms_log.debug("EdgeCache: ConcurrentHashMap: ptned cache");
    m_hmPtnCaches = new Map[ms_iCachePtnNum];
    for (int idx = 0; idx < m_hmPtnCaches.length; idx++)
    {
      // The setting is read once per partition, so all partitions normally share the same choice.
      // The synchronized wrapper gives each partition its own lock, so threads working on
      // different partitions do not block one another.
      if (ParametersBase.getInstance().syncCache())
      {
        ms_log.debug("EdgeCache: syncCache");
        m_hmPtnCaches[idx] = Collections.synchronizedMap(
          new OracleLinkedHashMap<Long, OracleEdgeBase>((int)lCacheSize, 0.75f, true));
      }
      else
      {
        ms_log.debug("EdgeCache: not syncCache");
        m_hmPtnCaches[idx] = new OracleLinkedHashMap<Long, OracleEdgeBase>((int)lCacheSize, 0.75f, true);
      }
    }
  }

  public static EdgeCache getInstance(OraclePropertyGraphBase opg)
  {
    EdgeCache ec = null;
    
    // Locking the registry makes the check-then-create atomic, so two threads asking for the same
    // graph get the same instance rather than two separate caches.
    synchronized(ms_chm)
    {
      ec = ms_chm.get(opg);
  
      if(ec == null)
      {
        ms_log.debug("getInstance: start a new EdgeCache for ", opg.getGraphName());
        ec = new EdgeCache(opg); 
        ms_chm.put(opg, ec);
      }
      return ec;
    }
  }

  public void put(OracleEdgeBase e)
  {
    // The id is cast to Long, so an edge whose id is another type fails with ClassCastException
    // here.
    put((Long)(e.id()), e);
  }

  public void put(Long lID, OracleEdgeBase e)
  {
    m_hmPtnCaches[getPtnID(lID)].put(lID, e);
    m_lPuts++;
  }

  protected static final boolean ms_bShowProgress = 
    ParametersBase.getInstance().showProgress();

  public OracleEdgeBase remove(OracleEdgeBase e)
  {
    return remove((Long)(e.id()));
  }

  public OracleEdgeBase remove(Long lID)
  {
    OracleEdgeBase e = m_hmPtnCaches[getPtnID(lID)].remove(lID);
    m_lRems++;
    return e;
  }

  /**
   * Only the entries are dropped; the hit, miss, put and removal counters keep their totals.
   */
  public void clearCache()
  {
    for (int idx = 0; idx < m_hmPtnCaches.length; idx++)
    {
      m_hmPtnCaches[idx].clear();
    }
  }

  public void dumpStatistics(PrintStream ps)
  {
    ps.println("EdgeCache: m_lHits " + m_lHits);
    ps.println("EdgeCache: m_lMiss " + m_lMiss);
    ps.println("EdgeCache: m_lPuts " + m_lPuts);
    ps.println("EdgeCache: m_lRems " + m_lRems);
  }

  public OracleEdgeBase get(Long lID)
  {
    // With super-verbose tracing on, a Throwable is logged only to record the caller's stack;
    // nothing is thrown.
    if (ms_bDebug && ParametersBase.getInstance().isSuperVerboseOn())
    {
      ms_log.debug("get: trace ", new Throwable());
    }

    if ( m_opg.isBuiltinElementsCacheDisabled() )
    {
      ms_log.debug("get: skip cache read due to cache setting");
      return null;
    }

    OracleEdgeBase e = m_hmPtnCaches[getPtnID(lID)].get(lID);

    if (e != null)
    {
      m_lHits++;
      if (ms_bDebug)
      {
        ms_log.debug("get: found a hit in cache using lID ", lID.toString());
      }
      return e;
    }

    m_lMiss++;
    return null;
  }
}
