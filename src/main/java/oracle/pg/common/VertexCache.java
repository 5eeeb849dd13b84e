package oracle.pg.common;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Vertex counterpart of EdgeCache: one cache per graph, spread over the partitions of
 * CommonCache, each an LRU map of the configured vertex cache size.
 */
public class VertexCache extends CommonCache
{
  static SimpleLog ms_log = SimpleLog.getLog(VertexCache.class);

  /**
   * Keyed by the graph object itself, so its equals and hashCode decide which graphs share one
   * cache.
   */
  private static ConcurrentHashMap<OraclePropertyGraphBase, VertexCache> ms_chm =
    new ConcurrentHashMap<OraclePropertyGraphBase, VertexCache>();

  private Map<Long, OracleVertexBase>[] m_hmPtnCaches = null;

  @SuppressWarnings("unchecked")
  private VertexCache(OraclePropertyGraphBase opg)
  {
    super(opg);

    // The limit applies per partition, so the whole cache holds up to ms_iCachePtnNum times it.
    // For example, 4 partitions of 1000 give 4000 vertices.
    int iCacheSize = (int) ParametersBase.getInstance().getVertexCacheSize();
    m_hmPtnCaches = new Map[ms_iCachePtnNum];
    for (int idx = 0; idx < m_hmPtnCaches.length; idx++)
    {
      // Access order makes even a get move an entry to the end, so the eldest is the least
      // recently used one.
      Map<Long, OracleVertexBase> hm = new OracleLinkedHashMap<Long, OracleVertexBase>(iCacheSize, 0.75f, true);
      // Because get reorders an access-order map, concurrent readers need the synchronized wrapper
      // as well as writers.
      m_hmPtnCaches[idx] = ParametersBase.getInstance().syncCache() ? Collections.synchronizedMap(hm) : hm;
    }
  }

  public static VertexCache getInstance(OraclePropertyGraphBase opg)
  {
    // computeIfAbsent builds at most one cache per graph, even when first calls race.
    return ms_chm.computeIfAbsent(opg, VertexCache::new);
  }

  public void put(Long lID, OracleVertexBase v)
  {
    m_hmPtnCaches[getPtnID(lID)].put(lID, v);
  }

  public OracleVertexBase remove(Long lID)
  {
    return m_hmPtnCaches[getPtnID(lID)].remove(lID);
  }

  public void clearCache()
  {
    for (Map<Long, OracleVertexBase> hm : m_hmPtnCaches)
    {
      hm.clear();
    }
  }

  /**
   * With the builtin cache disabled, reads always miss while put still stores entries.
   */
  public OracleVertexBase get(Long lID)
  {
    // The setting is checked on each read, so turning it on or off needs no clearCache.
    if (m_opg.isBuiltinElementsCacheDisabled())
    {
      ms_log.debug("get: skip cache read due to cache setting");
      return null;
    }
    return m_hmPtnCaches[getPtnID(lID)].get(lID);
  }
}
