package oracle.pg.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared part of the element caches of one graph: elements are spread by id over
 * ms_iCachePtnNum partitions.
 */
public abstract class CommonCache
{
  /**
   * This is read once, when the class loads, and shared by the caches of all graphs.
   */
  protected static int ms_iCachePtnNum = ParametersBase.getInstance().getCachePtnNum();

  protected OraclePropertyGraphBase m_opg;

  protected CommonCache(OraclePropertyGraphBase opg)
  {
    m_opg = opg;
  }

  /**
   * The partition of an id, between 0 and ms_iCachePtnNum - 1, negative ids included.
   */
  protected int getPtnID(Long lID)
  {
    // floorMod keeps a negative id in range where % would not. With 4 partitions, id -3 gives 1,
    // while -3 % 4 gives -3.
    return Math.floorMod(lID.longValue(), ms_iCachePtnNum);
  }

  /**
   * A LinkedHashMap that holds at most its initial capacity of entries; past it, the eldest one
   * (least recently used in access order) is dropped.
   */
  protected static class OracleLinkedHashMap<K, V> extends LinkedHashMap<K, V>
  {
    private final int m_iCapacity;

    public OracleLinkedHashMap(int iCapacity, float fLoadFactor, boolean bAccessOrder)
    {
      super(iCapacity, fLoadFactor, bAccessOrder);
      m_iCapacity = iCapacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
    {
      // This runs after each insertion, so at most one entry goes per put. With a capacity of 0,
      // the entry just added is dropped at once.
      return size() > m_iCapacity;
    }
  }
}
