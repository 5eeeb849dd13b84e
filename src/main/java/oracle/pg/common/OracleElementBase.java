/*
 * Keeps a graph vertex's or edge's properties in two parallel arrays, keys and values, filled from
 * index 0 up to m_iKVIdx and grown in fixed steps when full. Reads first go through refresh(),
 * which lets a subclass load the full property set into a partially loaded element before the
 * arrays are searched. Writes through propertyCommon and removeProperty also record, per key, the
 * old values that were replaced or removed and the keys that were added. They then queue the
 * element with the owning graph so its stored copy and secondary indices can be brought up to date
 * later. The key-set snapshot and the date conversion helpers serve callers that list keys or
 * compare date-time values.
 */
package oracle.pg.common;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.util.ElementHelper;

/* *
 * Base class for OracleVertex/OracleEdge
 * */
public abstract class OracleElementBase implements Element
{
  static SimpleLog ms_log=SimpleLog.getLog(OracleElementBase.class);
  /**
   * Captured once when the element is built, so a later change of log level does not affect the
   * array-growth debug message.
   */
  private boolean m_bDebug = ms_log.isDebugEnabled();
  protected OraclePropertyGraphBase m_opg = null;
  /**
   * May stay null; the error messages below print "null" in that case.
   */
  protected Long                    m_lID = null;

  /* */
  public enum FLAG {
      // Default is UNKNOWN
      UNKNOWN,

      // Mark element as (going/) to be added in a bulk operations
      TO_BE_ADDED,
      TO_BE_REMOVED,  // (going/) To be removed in a bulk operations
      TO_BE_ADDED_UPDATE_INDICES,  // (going/) To be added in a bulk operations
  };

  /* */
  public OracleElementBase()
  {
    ms_log.debug("OracleElementBase: Constructor start");

    // Both arrays get the same capacity because an index found in one is always used in the other.
    int iArraySize = ParametersBase.getInstance().getInitialKVAS();
    m_szKeys = new String[iArraySize];
    m_objVals = new Object[iArraySize];
    m_hmDeletedKeys = new HashMap<String, List<Object>>();
    m_hmAddedKeys = new HashMap<String, Object>();
    // cleanup needs the arrays and maps created above, since it loops over m_szKeys and calls
    // size() on both maps.
    cleanup();
  }

  /* */
  public OracleElementBase(OraclePropertyGraphBase opg, Long id)
  {
    // this() runs first, so the arrays and maps exist before the graph and id are set.
    this();
    m_opg = opg;
    m_lID = id;
  }

  private FLAG                                   m_flag = FLAG.UNKNOWN;
  /**
   * Assigned in the constructor; these null initializers run before the constructor body, so they
   * never overwrite the arrays.
   */
  private String[]                               m_szKeys = null;
  private Object[]                               m_objVals = null;
  /**
   * Maps each key to the old values replaced or removed since the map was last cleared, so that
   * matching secondary index entries can be dropped.
   */
  private HashMap<String, List<Object>> m_hmDeletedKeys = null;
  /**
   * Maps each key set since the map was last cleared to its latest value; removeProperty drops the
   * key again.
   */
  private HashMap<String, Object>          m_hmAddedKeys = null;
  /**
   * Count of used slots: slots 0 to m_iKVIdx-1 hold non-null keys and values, and every slot above
   * is null.
   */
  private int                                    m_iKVIdx;
  
  protected boolean                              m_bPartial = false;
  /**
   * When true, refresh marks a partial element complete without calling forceRefresh.
   */
  boolean                              m_bCreatedWithOptFlag = false;
boolean getCreatedWithOptFlag()
{
  return m_bCreatedWithOptFlag;
}
  public void setCreatedWithOptFlag(boolean bFlag)
  {
    m_bCreatedWithOptFlag = bFlag;
  }

  /* (non-Javadoc)
   * @see org.apache.tinkerpop.gremlin.structure.Element#graph()
   */
  public Graph graph()
  {
    return m_opg;
  }
  /* */
  public final void setGraph(OraclePropertyGraphBase opg)
  {
    m_opg = opg;
  }
  
  /* (non-Javadoc)
   * @see org.apache.tinkerpop.gremlin.structure.Element#id()
   */
  public final Object id()
  {
    if(ms_log.isDebugEnabled() && ParametersBase.getInstance().isSuperVerboseOn())
      ms_log.debug("id: start");
    return m_lID;
  }
  /* */
  public boolean isPartial()
  {
    return m_bPartial;
  }
  /* */
  public void setPartial(boolean partial)
  {
    if(ms_log.isDebugEnabled())
      ms_log.debug("setPartial: partial ", (partial?"true":"false"));
    m_bPartial = partial;
  }
  /* */
  public void refresh()
  {
    // If forceRefresh throws, the exception is wrapped and m_bPartial stays true, so the next read
    // tries again.
    if(m_bPartial)
    {
      ms_log.debug("refresh: force refresh");
      try
      {
        if(getCreatedWithOptFlag()==false)
          forceRefresh();
      }
      catch(Exception ioe)
      {
        ms_log.debug("refresh: hit ioe ", ioe);
        throw new OraclePropertyGraphException(ioe);
      }
      ms_log.debug("refresh: done force refresh");
      m_bPartial = false;
    }
    else
      ms_log.debug("refresh: m_bPartial false, no op");
  }
  /**
   * Implemented by subclasses to load the element's full property set; called here only from
   * refresh.
   */
  abstract public void forceRefresh() throws Exception;

  /* Clean up method.
     Resets the key/value arrays and the added/deleted key maps
   */
  protected final void cleanup()
  {
    ms_log.debug("cleanup: start/initialize");
    // Loops over the whole capacity, not just m_iKVIdx, so no stale value stays referenced in an
    // unused slot.
    for(int idx=0; idx<m_szKeys.length; idx++)
    {
      m_szKeys[idx] = null;
      m_objVals[idx] = null;
    }
    m_iKVIdx = 0;
    // A null set makes the next keys() call rebuild it from the arrays.
    m_hsKeys = null;
cleanUpAddedDeletedKeys();
  }

  protected void cleanUpAddedDeletedKeys()
  {
    if(m_hmDeletedKeys.size()>0)
      m_hmDeletedKeys.clear();
    if(m_hmAddedKeys.size()>0)
      m_hmAddedKeys.clear();
  }

  /* */
  public Set<String> getAddedKeys()
  {
    // Returns the map's live key view, so it changes as properties are set or removed and empties
    // on clearAddedKeys.
    return m_hmAddedKeys.keySet();
  }
  /* */
  public void clearDeletedKeys()
  {
    m_hmDeletedKeys.clear();
  }
  
  /* */
  public Object propertyValue(String key)
  {
    // Loads a partial element first; a key that is not present yields null.
    refresh();
    Object obj = null;
    // linear search - the max should be fairly small
    for(int idx=0; idx<m_iKVIdx; idx++)
    {
      // Note: Null checking for value is not necessary since we prevent
      // that before adding anything into the kvas
      if(m_szKeys[idx].equals(key))
      {
        ms_log.debug("getProperty: found a match");
        obj = m_objVals[idx];
        break;
      }
    }

    return obj;
  }

  // Optimization
  private volatile boolean  m_bNeedToRecreateKeySets = false;
  /**
   * Working key set, built lazily by keys() and then kept in step by propertyCommon and
   * removeProperty.
   */
  private HashSet<String>  m_hsKeys = null;
  private HashSet<String>  m_hsKeysSnapshot = null;
  /**
   * One shared empty set handed out for every element with no properties.
   */
  final static Set<String> ms_setEmpty = new HashSet<String>();
  /* */
  public Set<String> keys()
  {
    ms_log.debug("keys: start ");
    refresh();
    if(m_iKVIdx == 0)
    {
      return ms_setEmpty;
    }
    if(m_hsKeys  == null)
    {
      // Building the set also forces a fresh snapshot below.
      m_bNeedToRecreateKeySets = true;
      m_hsKeys = new HashSet<String>(m_iKVIdx);
      ms_log.debug("keys: build a new Set");
      for(int idx=0; idx<m_iKVIdx; idx++)
        m_hsKeys.add(m_szKeys[idx]);
    }   
    if(m_bNeedToRecreateKeySets)
    {
      // A new copy each time the keys change, so a set returned earlier keeps its contents: keys()
      // returns {a}, property "b" is set, and the next call returns a new {a, b} while the first
      // set stays {a}.
      m_hsKeysSnapshot = new HashSet<String>(m_hsKeys);
      m_bNeedToRecreateKeySets = false;
    }
     return m_hsKeysSnapshot;
  }

  /* */
  public List<Object> getDeletedProperties(String key)
  {
    // Returns null when no old values are recorded for the key.
    return m_hmDeletedKeys.get(key);
  }
  protected List<Object> clearDeletedProperties(String key)
  {
    // Removes and returns the recorded old values, or null if there were none.
    return m_hmDeletedKeys.remove(key);
  }
  /* */
  public Set<String> getDeletedKeys()
  {
    return m_hmDeletedKeys.keySet();
  }

  /* */
  public void clearAddedKeys()
  {
    m_hmAddedKeys.clear();
  }

  // 
  public final void property(String key, Object value, boolean skipQueue)
  {
    // Goes through the overload with skipLucene false, so a queued change is recorded together
    // with its indices.
    propertyCommon(key, value, skipQueue);
  }
  public final void propertyCommon(String key, Object value, boolean skipQueue)
  {
    propertyCommon(key, value, skipQueue, false);
  }
  /* Common feature for property edge and vertex. 
   * skipQueue flag means do not queue this Vertex/Edge
   */
  protected void propertyCommon(String key, Object value, boolean skipQueue, boolean skipLucene)
  {
    // With skipQueue true the transient-graph check is skipped along with the change tracking
    // below, so such a write only changes the in-memory arrays.
    if(skipQueue == false &&
        m_opg.isTransientPropertyGraphInstance())
    {
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");
    }

    // TinkerPop's check rejects a null value, which lets the equals calls below run without null
    // checks.
    ElementHelper.validateProperty(key, value);

    // This key is reserved for the vertex label and cannot be set as an ordinary property.
    if(key.equals("_vertexLabel"))
      throw new IllegalArgumentException("key cannot be vertex label identifier[_vertexLabel] for element with ID " + (m_lID == null ? "null" : m_lID));

    ms_log.debug("propertyCommon: value class is ", value.getClass().getName());

    // Any Serializable value passes, which includes String, the boxed numbers, Boolean and Date as
    // well.
    if(!(value instanceof String) &&
       !(value instanceof Integer) &&
       !(value instanceof Long) &&
       !(value instanceof Double) &&
       !(value instanceof Float) &&
       !(value instanceof Date) &&
       !(value instanceof Boolean) &&
        !(value instanceof Serializable) &&
        !(value instanceof SimpleSpatialDataWrapper) &&
        !(value instanceof SimpleRdfDataWrapper) &&
        !(value instanceof SimpleJsonDataWrapper))
    {
      throw new IllegalArgumentException("value type not accepted " +
                                         value.getClass().getName() + " for element with ID " + (m_lID == null ? "null" : m_lID));
    }

    boolean bObjUpdated = false;
    boolean bFoundMatch = false;
    Object oldValue = null;
    // linear search - the max should be fairly small
    for(int idx=0; idx<m_iKVIdx; idx++)
    {
      // Note: Null checking for value is not necessary since we prevent
                // that before adding anything into the kvas
      if(m_szKeys[idx].equals(key))
      {
        bFoundMatch = true;
        // If object has been updated, the actual record has to be updated
        if((m_objVals[idx] != value) &&
           m_objVals[idx].equals(value) == false)
        {
            ms_log.debug("propertyCommon: found a match, different object. Update.");
            oldValue = m_objVals[idx]; // To be added to m_hmDeletedKeys (later)
            m_objVals[idx] = value;
            bObjUpdated = true;
        }
        else
        {
            ms_log.debug("propertyCommon: found a match, but the same object. Skip.");
        }
        break;
      }
    }

    if(bFoundMatch == false)
    {
      // Determine if array growth is needed
      if(m_iKVIdx >= m_szKeys.length)
      {
        int iCurrentSize = m_szKeys.length;
        int iNewSize = iCurrentSize + ParametersBase.getInstance().getGrowthKVAS();
        if(m_bDebug)
          ms_log.debug("propertyCommon: grow array from " + iCurrentSize + " => " + iNewSize);

        String saNew[] = new String[iNewSize];
        Object oaNew[] = new Object[iNewSize];
        
        System.arraycopy(m_szKeys, 0, saNew, 0, iCurrentSize);
        System.arraycopy(m_objVals, 0, oaNew, 0, iCurrentSize);
        m_szKeys = saNew;
        m_objVals = oaNew;
      }
      // put new prop and value in for existing empty spot
      m_szKeys[m_iKVIdx] = key;
      m_objVals[m_iKVIdx] = value;
      // Keeps the working set in step if it has been built; the flag makes the next keys() call
      // copy a new snapshot.
      if(m_hsKeys != null)
        m_hsKeys.add(key);
      m_bNeedToRecreateKeySets = true;

      m_iKVIdx++;
    }
    // Tracking runs only for a changed value or a new key, and never when skipQueue is set.
    if(skipQueue)
      ms_log.debug("setPropertyCommon: skip queue true");
    else if(bObjUpdated ||
            bFoundMatch == false)// The 2nd case is used for adding new properties to already saved elements
    {
       if(m_hmDeletedKeys != null)
       {
         if(ms_log.isDebugEnabled())
         {
           ms_log.debug("setPropertyCommon: update deleted key/values for secondary index update");
           ms_log.debug("setPropertyCommon: key: ----");
         }
         // Example: "age" is saved as 30 and set to 31, so the list becomes [30]; setting it back
         // to 30 removes 30 from the list and then adds 31, leaving [31].
         List<Object> values = m_hmDeletedKeys.get(key);
         if(values == null)
           values = new ArrayList<Object>();
         // remove new value from list of properties to remove from secondary index
         if(values.contains(value))
         {
           if(ms_log.isDebugEnabled())
           {
             ms_log.debug("setPropertyCommon: remove new value from list of properties ", " to remove from secondary index");
             ms_log.debug("setPropertyCommon: new value: ");
           }
           values.remove(value);
           m_hmDeletedKeys.put(key, values);
         }
         // Add old value to list of properties to remove from secondary index
         // Note that we could have gotten into here via an update, in which case oldValue will be non-null
         // But is the old value is null and bFoundMatch is false... this could be due to adding
         // new properties to already persisted entities
         if(oldValue != null &&
            !values.contains(oldValue))
         {
           if(ms_log.isDebugEnabled())
           {
             ms_log.debug("setPropertyCommon: add old value to list of properties ", " to remove from secondary index");
             ms_log.debug("setPropertyCommon: new value: ----");
           }
           values.add(oldValue);
           m_hmDeletedKeys.put(key, values);
         }
       }

       if(m_hmAddedKeys != null)
       {
         ms_log.debug("setPropertyCommon: add key to added keys list");
         // The latest value wins when a key is set more than once before the maps are cleared.
         m_hmAddedKeys.put(key, value);
       }
       // skipLucene queues the element without its indices; otherwise the indices are updated too.
       if(skipLucene)
         m_opg.addUpdatedElement(this);
       else
         m_opg.addUpdatedElementWithIndices(this);
    }
  }

  // 
  public final void property(String key, Object value, boolean skipQueue, boolean skipLucene)
  {
    propertyCommon(key, value, skipQueue, skipLucene);
  }

  /* */
  public final Object removeProperty(String key)
  {
    // Unlike propertyCommon, there is no skip option: the transient check always runs and a found
    // key is always queued with indices.
    if(m_opg.isTransientPropertyGraphInstance())
    {
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");
    }

    refresh();
    boolean bFoundMatch = false;
    int iMatchIdx = 0;
    // Linear search.  Risky when the max size is big.
    for(int idx=0; idx<m_iKVIdx; idx++)
    {
      if(m_szKeys[idx].equals(key))
      {
        iMatchIdx = idx;
        bFoundMatch = true;
        break;
      }
    }
    if(bFoundMatch == false)
    {
      ms_log.debug("removeProperty: no match for key. return directly");
      // A missing key changes nothing and does not queue the element.
      return null;
    }
    Object obj = m_objVals[iMatchIdx];
    if(m_hsKeys != null)
      m_hsKeys.remove(key);

    // Remove key from added keys
    if(m_hmAddedKeys != null &&
       m_hmAddedKeys.containsKey(key))
    {
      ms_log.debug("removeProperty: remove key from added keys");
      // A key added and then removed before being saved no longer shows up as added.
      m_hmAddedKeys.remove(key);
    }

    if(m_hmDeletedKeys != null)
    {
      if(ms_log.isDebugEnabled())
      {
        ms_log.debug("removeProperty: add value to list of properties ", " to remove from secondary index");
        ms_log.debug("removeProperty: value: " + obj);
        ms_log.debug("removeProperty: key: " + key);
      }
      List<Object> values = m_hmDeletedKeys.get(key);
      if(values == null)
        values = new ArrayList<Object>();
      // Each removed value is recorded only once per key.
      if(!values.contains(obj))
      {
          values.add(obj);
          m_hmDeletedKeys.put(key, values);
      }
    }

    // Linear shift.
    // Can do arraycopy to optimize
    int idx;
    // Shifts later entries down to keep the order: removing "a" from [a, b, c] moves b and c to
    // slots 0 and 1, nulls slot 2 and drops the count from 3 to 2.
    for(idx=iMatchIdx; idx<m_iKVIdx-1; idx++)
    {
      m_szKeys[idx] = m_szKeys[idx+1];
      m_objVals[idx] = m_objVals[idx+1];
    }
    // Clean up 
    m_szKeys[idx] = null;
    m_objVals[idx] = null;
    m_iKVIdx--;

    m_opg.addUpdatedElementWithIndices(this);
    m_bNeedToRecreateKeySets = true;

    return obj; 
  }
  /* Returns the properties as a {key:value, ...} string */
  public final String getAttributes()
  {
    // Builds text such as {name:x, age:30}, each value formatted by the graph's getStringForObj.
    refresh();
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    for(int idx=0; idx<m_iKVIdx; idx++)
    {
      if(idx>0)
      {
        sb.append(", ");
      }
      sb.append(m_szKeys[idx]);
      sb.append(":").append(OraclePropertyGraphBase.getStringForObj(m_objVals[idx]));
    }
    sb.append("}");
    return sb.toString();
  }

  /* */
  public final void setFlag(FLAG f)
  {
    if(ms_log.isDebugEnabled())
      ms_log.debug("setFlag: flag set change from " + m_flag + " to " + f);
    m_flag = f;
  }
  /* */
  public final FLAG getFlag()
  {
    return m_flag;
  }

  /**
   * True only when both values are supported date-time types with equal text, so a Date and the
   * Instant of the same moment match, while a null or a non-date value always gives false.
   */
  final boolean validateDateTypes(Object first, Object second)
  {
    String strFirst = getDateAsStr(first);
    String strSecond = getDateAsStr(second);
    if((strFirst != null) && (strSecond != null))
    {
      if(strFirst.equals(strSecond))
        return true;
      else
        return false;
    }
    else
      return false;
  }
  /**/
   final String getDateAsStr(Object obj)
  {
    // Date, Instant and OffsetDateTime go through the graph's date-time formatter, the first two
    // at UTC; the other java.time types use their own toString.
    if(obj == null)
      return null;
    if(obj instanceof OffsetDateTime)
      return ((OffsetDateTime)obj).format(OraclePropertyGraphBase.getDateTimeFormatter());
    else if(obj instanceof OffsetTime)
      return obj.toString();
    else if(obj instanceof LocalDateTime)
      return obj.toString();
    else if(obj instanceof LocalTime)
      return obj.toString();
    else if(obj instanceof LocalDate)
      return obj.toString();
    else if(obj instanceof Instant)
      return ((Instant)obj).atOffset(ZoneOffset.UTC).format(OraclePropertyGraphBase.getDateTimeFormatter());
    else if(obj instanceof Date)
      return ((Date)obj).toInstant().atOffset(ZoneOffset.UTC).format(OraclePropertyGraphBase.getDateTimeFormatter());
    // Any other type yields null, which validateDateTypes treats as no match.
    return null;
  }
}
