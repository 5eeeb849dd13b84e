/*
 * Keeps in-memory caches of manual vertex and edge indices keyed by index name, plus at most one
 * auto index per element kind, and reconciles them with index definitions that subclasses read
 * from and write to the database through the abstract hooks. Most bulk operations (clear, close,
 * commit, drop, remove) first call refreshIndicesCache, which evicts cached indices no longer in
 * the database and adds new ones. They then work on a snapshot array of cache values while holding
 * that cache's write lock. Auto indices are governed by two enabled flags: the enable methods only
 * set a flag, and the auto-indexer getters create or load the index lazily on their next call
 * while the flag is on.
 */
package oracle.pg.text;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import oracle.pg.common.OraclePropertyGraphBase;
import oracle.pg.common.OraclePropertyGraphException;
import oracle.pg.common.SimpleLog;

import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Vertex;

/**
 * The class representing the index manager used to keep track of user-defined and 
 * system indices.
 *
 */
public abstract class OracleIndexManager {

  /** Logger **/
  private static SimpleLog ms_log = SimpleLog.getLog(OracleIndexManager.class);
  /**
   * Read once when the class loads, so a later change of log level does not switch the guarded
   * debug calls on or off.
   */
  private static boolean ms_bDebug = ms_log.isDebugEnabled();

  /** Manual index caches, keyed by index name */
  protected Map<String,OracleIndex<Vertex>> m_vertexIndices; 
  /**
   * Edge counterpart of m_vertexIndices; entries are added and evicted under m_edgeIndexCacheLock
   * by the refresh, drop, close and create paths.
   */
  protected Map<String,OracleIndex<Edge>> m_edgeIndices;
  protected OraclePropertyGraphBase m_opg;
  protected boolean m_bEdgeAutoIndexerEnabled = false;
  /**
   * Vertex counterpart of m_bEdgeAutoIndexerEnabled, read by getVertexAutoIndexer and by the
   * property start/stop paths.
   */
  protected boolean m_bVertexAutoIndexerEnabled = false;
  /**
   * Fixed name under which the vertex auto index appears in the database list;
   * refreshAllIndicesCache uses it to pick the auto index out before filling the manual caches.
   */
  private final String m_szVertexAutoIndexName = "VERTEX_AUTO_INDEX";
  /**
   * Fixed name of the edge auto index, used the same way as the vertex name and also matched in
   * getEdgeIndex to route lookups to the auto indexer.
   */
  private final String m_szEdgeAutoIndexName = "EDGE_AUTO_INDEX";
  /**
   * Null while the vertex auto index is disabled or not yet loaded; getVertexAutoIndexer fills it
   * on demand and closeIndices resets it to null.
   */
  protected OracleAutoIndex<Vertex> m_vertexAutoIndex;
  /**
   * Edge auto index instance with the same null and lazy-loading rules as m_vertexAutoIndex.
   */
  protected OracleAutoIndex<Edge> m_edgeAutoIndex;
  
  /**
   * Integer codes for the element kind, converted to and from Class objects by getEntityTypeAsInt
   * and getEntityTypeAsClass.
   */
  public final static int VERTEX_CLASS_ID = 1; 
  public final static int EDGE_CLASS_ID = 2; 
  /**
   * Set only by close; a second close call then logs a warning and returns, while the other
   * methods do not check it.
   */
  private boolean m_bClosed;
  /**
   * Write lock of its own ReentrantReadWriteLock; no read lock is ever taken, so it works as a
   * reentrant mutex around changes to m_vertexIndices.
   */
  protected ReentrantReadWriteLock.WriteLock m_vertexIndexCacheLock;
  /**
   * Guards m_edgeIndices; where a method holds both locks, it takes the vertex lock first and then
   * this one, and that order must be kept in new code.
   */
  protected ReentrantReadWriteLock.WriteLock m_edgeIndexCacheLock;
 
  /**
   * Builds the empty caches and locks before calling createIndexTable, so a subclass override
   * already finds them in place; both auto indices start disabled and unloaded.
   */
  public OracleIndexManager(final OraclePropertyGraphBase opg) {

    m_opg = opg;
    m_vertexAutoIndex = null;
    m_edgeAutoIndex = null;
    m_bEdgeAutoIndexerEnabled = false;
    m_bVertexAutoIndexerEnabled = false;
    m_vertexIndices = new HashMap<String,OracleIndex<Vertex>>();
    m_edgeIndices = new HashMap<String,OracleIndex<Edge>>();
    m_vertexIndexCacheLock = (new ReentrantReadWriteLock()).writeLock();
    m_edgeIndexCacheLock = (new ReentrantReadWriteLock()).writeLock();
    // The subclass hook runs last in the constructor, after every field of this class has been
    // set.
    createIndexTable();
    if (ms_bDebug) {
      ms_log.debug("constructor: done");
    }
  }
  
  /**
   * Single entry point that the bulk operations use to resync with the database; it simply
   * delegates to refreshAllIndicesCache, which reconciles manual and auto indices together.
   */
  public void refreshIndicesCache() {

    refreshAllIndicesCache();
  }
  
  /**
   * Sets the vertex flag from whether the auto index exists in the database; when it does, the
   * getter either returns the cached instance or loads one through getAutoIndexFromDB because the
   * flag is now true.
   */
  public void refreshVertexAutoIndexCache() {
    
    ms_log.debug("refreshVertexAutoIndexCache: started, update vertex auto index");
    m_bVertexAutoIndexerEnabled = existsAutoIndexInDB(Vertex.class);
    if (m_bVertexAutoIndexerEnabled) {
      ms_log.debug("refreshVertexAutoIndexCache: vertex auto index enabled");
      // Casting null to Parameter[] passes a null array rather than a one-element array holding
      // null, and the getter treats a null array as no caller parameters.
      m_vertexAutoIndex = getVertexAutoIndexer((Parameter[])null);
    } else {
      ms_log.debug("refreshVertexAutoIndexCache: vertex auto index disabled");
      disableVertexAutoIndexer();
    }    
  }
  
  /**
   * Expected to return every stored index definition, manual and auto, since
   * refreshAllIndicesCache looks for the two auto index names in this list; null means the
   * database has none.
   */
  protected abstract List<OracleIndex> getAllIndicesFromDB();
  
  /**
   * Reconciles the caches with the database in three passes: auto indices first, then the existing
   * cached manual indices, then any new ones still left. Example: the cache holds {A, B}, the
   * database lists {A, C, VERTEX_AUTO_INDEX}, and the vertex auto index is enabled. The database
   * copy of the auto index is closed, the database copy of A is closed while the cached A is kept,
   * B is evicted and closed, and C joins the vertex or edge map according to its index class.
   */
  public <T extends Element> void refreshAllIndicesCache() {
    
    ms_log.debug("refreshAllIndicesCache: get current list of manual and auto indices for edges and vertices");
    List<OracleIndex> indices = getAllIndicesFromDB();
    Map<String,OracleIndex> indicesFromDB = null;
    
    // A null list leaves indicesFromDB null, and the checks below then treat every cached index as
    // deleted.
    if (indices != null) {
      
      indicesFromDB = new HashMap<String,OracleIndex>();
      for (int idx = 0; idx < indices.size(); idx++) {
        
        // Keyed by name, so if the list holds two entries with the same name, the later one wins
        // in the map.
        indicesFromDB.put(indices.get(idx).getIndexName(), indices.get(idx));
      }   
    }
    
    // With no database entry for the vertex auto index, the manager disables it, which drops its
    // data only when the enabled flag is still set.
    if (indicesFromDB == null || !indicesFromDB.containsKey(getVertexAutoIndexName())) {   
      
      ms_log.debug("refreshAllIndicesCache: vertex auto index no longer exists");
      disableVertexAutoIndexer();      
    } else {
      
      // Returns non-null when the flag is on, loading the index if needed; with the flag off it
      // returns null and the database copy is adopted below.
      if (getVertexAutoIndexer((Parameter[])null) != null) {
        
        if (ms_bDebug) {
          ms_log.debug("refreshAllIndicesCache: vertex auto index " + getVertexAutoIndexName(), " already in cache ");
        }
        
        // Removing the auto index from both the map and the list keeps it out of the final loop
        // that would otherwise put it into a manual cache; the duplicate object is closed because
        // the cached one is kept.
        OracleIndex indexTmp = indicesFromDB.remove(getVertexAutoIndexName());
        indices.remove(indexTmp);
        indexTmp.close();
      } else {
        
        if (ms_bDebug) {
          ms_log.debug("refreshAllIndicesCache: add vertex auto index " + getVertexAutoIndexName(), " to cache ");
        }
        
        // Adopts the database object as the cached auto index; the enabled flag is left as it is.
        OracleAutoIndex<Vertex> index = (OracleAutoIndex) indicesFromDB.get(getVertexAutoIndexName());
        m_vertexAutoIndex = index;
      }
    }
    
    // Same decision as for the vertex auto index, applied to EDGE_AUTO_INDEX.
    if (indicesFromDB == null || !indicesFromDB.containsKey(getEdgeAutoIndexName())) {   
      
      ms_log.debug("refreshAllIndicesCache: edge auto index no longer exists");
      disableEdgeAutoIndexer();      
    } else {
     
      if (getEdgeAutoIndexer((Parameter[])null) != null) {
        
        if (ms_bDebug) {
          ms_log.debug("refreshAllIndicesCache: edge auto index " + getEdgeAutoIndexName(), " already in cache ");
        }
        
        // Removed from both collections for the same reason as the vertex auto index, and closed
        // because the cached instance stays in use.
        OracleIndex indexTmp = indicesFromDB.remove(getEdgeAutoIndexName());
        indices.remove(indexTmp);
        indexTmp.close();        
      } else {
        
        if (ms_bDebug) {
          ms_log.debug("refreshAllIndicesCache: add edge auto index " + getEdgeAutoIndexName(), " to cache ");
        }
        
        OracleAutoIndex<Edge> index = (OracleAutoIndex) indicesFromDB.get(getEdgeAutoIndexName());
        m_edgeAutoIndex = index;        
      }
    }
    
    OracleIndex indexTmp = null;
    // Holds a toArray snapshot so that entries can be removed from the map inside the loop without
    // a ConcurrentModificationException.
    Object[] cachedIndices = null;
    if (ms_bDebug) {
      ms_log.debug("refreshAllIndicesCache: get lock for manual vertex indices cache");
    }
    
    m_vertexIndexCacheLock.lock();
    if (ms_bDebug) {
      ms_log.debug("refreshAllIndicesCache: get lock for manual edge indices cache");
    }
    
    // Both caches stay locked until the end of the method, so no other refresh or drop can see one
    // cache updated and the other not.
    m_edgeIndexCacheLock.lock();
    
    if (m_vertexIndices != null && !m_vertexIndices.isEmpty()) {
      
      cachedIndices = m_vertexIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex index = (OracleIndex) obj;
        
        // A cached index still defined in the database is kept, and its freshly loaded duplicate
        // is closed and removed from the list so that it is not added again below.
        if (indicesFromDB != null && indicesFromDB.containsKey(index.getIndexName())) {
          
          if (ms_bDebug) {
            ms_log.debug("refreshAllIndicesCache: index " + index.getIndexName(), " already in vertex cache ");
          }
          
          indexTmp = indicesFromDB.remove(index.getIndexName());
          indices.remove(indexTmp);
          indexTmp.close();          
        } else {
          
          if (ms_bDebug) {
            ms_log.debug("refreshAllIndicesCache: index " + index.getIndexName(), " no longer exists, remove from vertex cache ");
          }
          
          // Evicts and closes an index whose definition no longer exists, or every cached index
          // when the database returned no list.
          m_vertexIndices.remove(index.getIndexName());
          index.close();
        }        
      }
    }
    
    if (m_edgeIndices != null && !m_edgeIndices.isEmpty()) {
      
      cachedIndices = m_edgeIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex index = (OracleIndex) obj;
        
        // Edge pass of the same reconciliation; a name found here is removed from indicesFromDB,
        // so it cannot also match a vertex entry.
        if (indicesFromDB != null && indicesFromDB.containsKey(index.getIndexName())) {
          
          if (ms_bDebug) {
            ms_log.debug("refreshAllIndicesCache: index " + index.getIndexName(), " already in cache ");
          }
          
          indexTmp = indicesFromDB.remove(index.getIndexName());
          indices.remove(indexTmp);
          indexTmp.close();          
        } else {
          
          if (ms_bDebug) {
            ms_log.debug("refreshAllIndicesCache: index " + index.getIndexName(), " no longer exists, remove from edge cache ");
          }
          
          m_edgeIndices.remove(index.getIndexName());
          index.close();
        }        
      }
    }
    
    ms_log.debug("refreshAllIndicesCache: add remaining indices found in db");
    // Whatever is left in the list is new to the cache; after the removals above it holds neither
    // auto index nor any name already cached.
    if (indices != null) {
      
      for (OracleIndex index : indices) {
        
        if (ms_bDebug) {
          ms_log.debug("refreshAllIndicesCache: add index " + index.getIndexName(), " obtained from db ");
        }
        
        // Routed by index class: anything assignable to Vertex goes to the vertex map and
        // everything else goes to the edge map.
        if (Vertex.class.isAssignableFrom(index.getIndexClass())) {
          
          m_vertexIndices.put(index.getIndexName(), index);      
        } else {
          
          m_edgeIndices.put(index.getIndexName(), index);
        }
      }
    }

    if (ms_bDebug) {
      ms_log.debug("refreshAlllIndicesCache: release lock  for manual vertex indices cache");
    }
    
    m_vertexIndexCacheLock.unlock();
    if (ms_bDebug) {
      ms_log.debug("refreshAllIndicesCache: release lock  for manual edge indices cache");
    }
    
    m_edgeIndexCacheLock.unlock();
    ms_log.debug("refreshAllIndicesCache: done");
  }
  
  /**
   * Vertex-only variant of the reconciliation, using getIndicesFromDB(Vertex.class) and only the
   * vertex lock. It has no auto-index step. With a non-empty cache, it keeps matches (closing
   * their database duplicates), evicts missing entries, then adds the rest. With an empty cache,
   * it just loads the database list. Example: cache {A}, database {A, B} gives cache {A, B}, where
   * A is the old instance and B the new one.
   */
  public void refreshVertexIndicesCache() {
    
    ms_log.debug("refreshVertexIndicesCache: get current list of manual indices for vertices"); 
    List<OracleIndex<Vertex>> indices = getIndicesFromDB(Vertex.class);
    Map<String,OracleIndex<Vertex>> indicesFromDB = null;
    
    if (indices != null) {
      
      indicesFromDB = new HashMap<String,OracleIndex<Vertex>>();
      for (int idx = 0; idx < indices.size(); idx++) {
        
        indicesFromDB.put(indices.get(idx).getIndexName(), indices.get(idx));
      }   
    }
    
    OracleIndex<Vertex> indexTmp = null;
    Object[] cachedIndices = null;
    
    if (ms_bDebug) {
      ms_log.debug("refreshVertexIndicesCache: get lock for manual vertex indices cache");
    }
    
    m_vertexIndexCacheLock.lock();
    
    // An empty cache skips the comparison entirely, and the database list is copied in by the else
    // branch below.
    if (m_vertexIndices != null && !m_vertexIndices.isEmpty()) {
      
      cachedIndices = m_vertexIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex<Vertex> index = (OracleIndex<Vertex>) obj;
        
        if (indicesFromDB != null && indicesFromDB.containsKey(index.getIndexName())) {
          
          if (ms_bDebug) {
            ms_log.debug("refreshVertexIndicesCache: index " + index.getIndexName(), " already in cache ");
          }
          
          // The cached instance wins, so callers holding it keep a live object; the database copy
          // is closed and taken out of the list.
          indexTmp = indicesFromDB.remove(index.getIndexName());
          indices.remove(indexTmp);
          indexTmp.close();          
        } else {
          
          if (ms_bDebug) {
            ms_log.debug("refreshVertexIndicesCache: index " + index.getIndexName(), " no longer exists, remove from cache ");
          }
          
          m_vertexIndices.remove(index.getIndexName());
          index.close();
        }        
      }
    
      ms_log.debug("refreshVertexIndicesCache: add remaining indices found in db");
      // Only names not matched above remain, so put never replaces an instance kept above.
      if (indices != null) {
        
        for (OracleIndex<Vertex> index : indices) {
          
          if (ms_bDebug) {
            ms_log.debug("refreshVertexIndicesCache: add index " + index.getIndexName(), " obtained from db ");
          }
          
          m_vertexIndices.put(index.getIndexName(), index);      
        }
      }
    } else {
      
      // A null or empty database result leaves the empty cache unchanged.
      if (indices != null && !indices.isEmpty()) {
        
        ms_log.debug("refreshVertexIndicesCache: cache empty, add indices found in db");
        for (Object obj : indices) {
          OracleIndex<Vertex> index = (OracleIndex<Vertex>) obj;
          m_vertexIndices.put(index.getIndexName(), index);
        }
      }
    }
    
    if (ms_bDebug) {
      ms_log.debug("refreshVertexIndicesCache: release lock  for manual vertex indices cache");
    }
    
    m_vertexIndexCacheLock.unlock();
    ms_log.debug("refreshVertexIndicesCache: done");
  }
  
  /**
   * Edge counterpart of refreshVertexAutoIndexCache: the flag follows the database, and when it is
   * on the getter returns or loads the edge auto index.
   */
  public void refreshEdgeAutoIndexCache() {
    
    ms_log.debug("refreshEdgeAutoIndexCache: started, update edge auto index");
    m_bEdgeAutoIndexerEnabled = existsAutoIndexInDB(Edge.class);
    if (m_bEdgeAutoIndexerEnabled) {
      ms_log.debug("refreshEdgeAutoIndexCache: edge auto index enabled");
      m_edgeAutoIndex = getEdgeAutoIndexer((Parameter[])null);
    } else {
      ms_log.debug("refreshEdgeAutoIndexCache: edge auto index disabled");
      disableEdgeAutoIndexer();
    }    
  }
  
  /**
   * Edge-only reconciliation, identical in steps to refreshVertexIndicesCache but using
   * getIndicesFromDB(Edge.class), m_edgeIndices and the edge lock.
   */
  public void refreshEdgeIndicesCache() {
    
    ms_log.debug("refreshEdgeIndicesCache: get current list of manual indices for edges");
    List<OracleIndex<Edge>> indices = getIndicesFromDB(Edge.class);
    Map<String,OracleIndex<Edge>> indicesFromDB = null;
    
    if (indices != null) {
      
      indicesFromDB = new HashMap<String,OracleIndex<Edge>>();
      for (int idx = 0; idx < indices.size(); idx++) {
        
        indicesFromDB.put(indices.get(idx).getIndexName(), indices.get(idx));
      }   
    }
    
    OracleIndex<Edge> indexTmp = null;
    Object[] cachedIndices = null;
    
    if (ms_bDebug) {
      ms_log.debug("refreshEdgeIndicesCache: get lock for manual edge indices cache");
    }
    
    m_edgeIndexCacheLock.lock();    
    if (m_edgeIndices != null && !m_edgeIndices.isEmpty()) {
      
      cachedIndices = m_edgeIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex<Edge> index = (OracleIndex<Edge>) obj;
        
        if (indicesFromDB != null && indicesFromDB.containsKey(index.getIndexName())) {
          
          if (ms_bDebug) {
            ms_log.debug("refreshEdgeIndicesCache: index " + index.getIndexName(), " already in cache ");
          }
          
          // Keeps the cached edge index and closes its database duplicate, removing it from the
          // list so the add loop skips it.
          indexTmp = indicesFromDB.remove(index.getIndexName());
          indices.remove(indexTmp);
          indexTmp.close();          
        } else {
          
          if (ms_bDebug) {
            ms_log.debug("refreshEdgeIndicesCache: index " + index.getIndexName(), " no longer exists, remove from cache ");
          }
          
          m_edgeIndices.remove(index.getIndexName());
          index.close();
        }        
      }
      
      ms_log.debug("refreshEdgeIndicesCache: add remaining indices found in db");
      if (indices != null) {
        
        for (OracleIndex<Edge> index : indices) {
          
          if (ms_bDebug) {
            ms_log.debug("refreshEdgeIndicesCache: add index " + index.getIndexName(), " obtained from db ");
          }
          
          m_edgeIndices.put(index.getIndexName(), index);      
        }
      }
    } else {

      // Cache empty: every edge index from the database is cached as is.
      if (indices != null && !indices.isEmpty()) {
        
        ms_log.debug("refreshEdgeIndicesCache: cache empty, add indices found in db");
        for (Object obj : indices) {
          OracleIndex<Edge> index = (OracleIndex<Edge>) obj;
          
          m_edgeIndices.put(index.getIndexName(), index);
        }
      }
    }

    if (ms_bDebug) {
      ms_log.debug("refreshEdgeIndicesCache: release lock  for manual edge indices cache");
    }
    
    m_edgeIndexCacheLock.unlock();
    ms_log.debug("refreshEdgeIndicesCache: done");
  }
  
  /**
   * Persists index metadata. createInternalIndex passes a null key to record a manual index
   * definition, and the auto-indexing paths pass a property name to record one indexed key of an
   * auto index.
   */
  protected abstract <T extends Element> void addIndexMetadata(OracleIndex<T> index, String key);
  
  /**
   * Removes the contents of all indexes. When the method
   * returns, the same indexes still exist.
   */
  public final void clearIndices() {
      
    // Refreshing first makes the clear reach indices defined elsewhere since the last sync and
    // skips ones dropped meanwhile.
    ms_log.debug("clearIndices: refresh indices cache before executing operation");
    refreshIndicesCache();
    
    if (ms_bDebug) {
      ms_log.debug("clearIndices: clear opened indexes");  
    }
    
    if (m_vertexIndices != null) {
      
      if (ms_bDebug) {
        ms_log.debug("clearIndices: vertex indices opened, get and clear them");      
      }
      
      Iterator<OracleIndex<Vertex>> indices = m_vertexIndices.values().iterator();                
      while (indices.hasNext()) {
        
        OracleIndex<Vertex> index = indices.next();
        if (ms_bDebug) {
          ms_log.debug("clearIndices: clear index ", index.getIndexName());    
        }
        
        // clearIndex empties contents only; the index object stays cached and its definition
        // remains.
        index.clearIndex();
      }
    }
    
    if (m_edgeIndices != null) {
      
      if (ms_bDebug) {
        ms_log.debug("clearIndices: edge indices opened, get and clear them");
      }
      
      Iterator<OracleIndex<Edge>> indices = m_edgeIndices.values().iterator();      
      while (indices.hasNext()) {
        OracleIndex<Edge> index = indices.next();
        if (ms_bDebug) {
          ms_log.debug("clearIndices: clear index ", index.getIndexName());
        }
        
        index.clearIndex();
      }
    }
    
    if (ms_bDebug) {
      ms_log.debug("clearIndices: clear and disable vertex auto index ");   
    }
    
    // The auto indices are cleared only if already loaded; the enabled flags are not changed here,
    // so auto-indexing goes on afterwards.
    if (m_vertexAutoIndex != null) {
      m_vertexAutoIndex.clearIndex();
    }
    if (ms_bDebug) {
      ms_log.debug("clearIndices: clear and disable edge auto index ");
    }
    
    if (m_edgeAutoIndex != null) {
      m_edgeAutoIndex.clearIndex();
    }
    if (ms_bDebug) {
      ms_log.debug("clearIndices: done... ");
    }
  }
  
  /**
   * Drops all manual and auto indices of this index manager.
   */
  public final <T extends Element> void dropIndices() {

    // Refreshes once, then passes false to both drop helpers so neither refreshes again.
    ms_log.debug("dropAllManualIndices: refresh manual indices cache");
    refreshIndicesCache();
    
    if (ms_bDebug) {
      ms_log.debug("dropIndices: drop existing manual indices");
    }
    
    // Drops data of every cached manual index but leaves their metadata rows; dropAllIndices
    // removes those afterwards with dropIndexMetadata.
    dropAllManualIndices(false);
    if (ms_bDebug) {
      ms_log.debug("dropIndices: drop auto indices ");
    }
    
    // Has effect only for auto indices whose enabled flag is set, since the disable methods return
    // early otherwise.
    dropAllAutoIndices(false);
    if (ms_bDebug) {
      ms_log.debug("dropIndices: done... ");
    }
  }
  
  /**
   * Convenience overload that refreshes before dropping.
   */
  public final void dropAllManualIndices() {
    
    dropAllManualIndices(true);
  }
  
  /**
   * Each cache is locked on its own, so the vertex cache is emptied and unlocked before the edge
   * lock is taken. Each index is evicted and then has dropIndex called on it; its metadata is not
   * deleted here, unlike in dropIndex(String), which calls deleteIndexMetadata.
   */
  public final void dropAllManualIndices(boolean refresh) {
    
    if (refresh) {
      ms_log.debug("dropAllManualIndices: refresh indices cache before dropping indexes");
      refreshIndicesCache();
    }
    
    if (ms_bDebug) {
      ms_log.debug("dropAllManualIndices: clear opened indexes");
    }
    
    Object[] cachedIndices = null;
    
    if (ms_bDebug) {
      ms_log.debug("dropAllManualIndices: get lock for manual vertex indices cache");
    }
    
    m_vertexIndexCacheLock.lock();
    if (m_vertexIndices != null && !m_vertexIndices.isEmpty()) {
      
      // A snapshot lets the loop remove map entries while iterating.
      cachedIndices = m_vertexIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex index = (OracleIndex) obj;
        
        if (ms_bDebug) {
          ms_log.debug("dropAllManualIndices: drop index " + index.getIndexName(), " and remove from cache ");
        }
        
        m_vertexIndices.remove(index.getIndexName());
        index.dropIndex();        
      }
      
      if (ms_bDebug) {
        ms_log.debug("dropAllManualIndices: release lock  for manual vertex indices cache");
      }
    }
    
    // Unlocked outside the if, so the lock is released whether or not the cache had entries.
    m_vertexIndexCacheLock.unlock();
    
    if (ms_bDebug) {
      ms_log.debug("dropAllManualIndices: get lock for manual edge indices cache");
    }
    
    m_edgeIndexCacheLock.lock();    
    if (m_edgeIndices != null && !m_edgeIndices.isEmpty()) {
      
      cachedIndices = m_edgeIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex index = (OracleIndex) obj;
        
        if (ms_bDebug) {
          ms_log.debug("dropAllManualIndices: drop index " + index.getIndexName(), " and remove from cache ");
        }
        
        m_edgeIndices.remove(index.getIndexName());
        index.dropIndex();
      }
      
      if (ms_bDebug) {
        ms_log.debug("dropAllManualIndices: release lock  for manual edge indices cache");
      }      
    }
    
    // Released outside the if for the same reason as the vertex lock.
    m_edgeIndexCacheLock.unlock();
    if (ms_bDebug) {
      ms_log.debug("dropAllManualIndices: done... ");
    }
  }
  
  /**
   * Refresh in memory index cache to be in sync with
   * stored indices definitions in database 
   */
  public <T extends Element> void refreshManualIndicesCache() {
    
    // Same manual reconciliation as the second and third passes of refreshAllIndicesCache, without
    // the auto index step, holding both locks in vertex-then-edge order.
    ms_log.debug("refreshManualIndicesCache: get current list of manual indices for edges and vertices");
    // A null class asks the subclass for indices of both kinds, as getIndicesFromDB() does.
    List<OracleIndex<T>> indices = getIndicesFromDB((Class<T>)null);
    Map<String,OracleIndex<T>> indicesFromDB = null;
    
    if (indices != null) {
      
      indicesFromDB = new HashMap<String,OracleIndex<T>>();
      for (int idx = 0; idx < indices.size(); idx++) {
        
        indicesFromDB.put(indices.get(idx).getIndexName(), indices.get(idx));
      }   
    }
    
    OracleIndex<T> indexTmp = null;
    Object[] cachedIndices = null;
    
    if (ms_bDebug) {
      ms_log.debug("refreshManualIndicesCache: get lock for manual vertex indices cache");
    }
    
    m_vertexIndexCacheLock.lock();
    
    if (ms_bDebug) {
      ms_log.debug("refreshManualIndicesCache: get lock for manual edge indices cache");
    }
    m_edgeIndexCacheLock.lock();    
    
    if (m_vertexIndices != null && !m_vertexIndices.isEmpty()) {
      
      cachedIndices = m_vertexIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex<T> index = (OracleIndex<T>) obj;
        
        if (indicesFromDB != null && indicesFromDB.containsKey(index.getIndexName())) {
          
          if (ms_bDebug) {
            ms_log.debug("refreshManualIndicesCache: index " + index.getIndexName(), " already in vertex cache ");
          }
          
          // The cached instance is kept and the database duplicate closed and removed from the
          // list.
          indexTmp = indicesFromDB.remove(index.getIndexName());
          indices.remove(indexTmp);
          indexTmp.close();          
        } else {
          
          if (ms_bDebug) {
            ms_log.debug("refreshManualIndicesCache: index " + index.getIndexName(), " no longer exists, remove from vertex cache ");
          }
          
          m_vertexIndices.remove(index.getIndexName());
          index.close();
        }        
      }      
    }
    
    if (m_edgeIndices != null && !m_edgeIndices.isEmpty()) {
      
      cachedIndices = m_edgeIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex<T> index = (OracleIndex<T>) obj;
        
        if (indicesFromDB != null && indicesFromDB.containsKey(index.getIndexName())) {
          
          if (ms_bDebug) {
            ms_log.debug("refreshManualIndicesCache: index " + index.getIndexName(), " already in cache ");
          }
          
          indexTmp = indicesFromDB.remove(index.getIndexName());
          indices.remove(indexTmp);
          indexTmp.close();          
        } else {
          
          if (ms_bDebug) {
            ms_log.debug("refreshManualIndicesCache: index " + index.getIndexName(), " no longer exists, remove from edge cache ");
          }
          
          m_edgeIndices.remove(index.getIndexName());
          index.close();
        }        
      }
    }
    
    ms_log.debug("refreshManualIndicesCache: add remaining indices found in db");
    if (indices != null) {
      
      for (OracleIndex index : indices) {
        
        if (ms_bDebug) {
          ms_log.debug("refreshManualIndicesCache: add index " + index.getIndexName(), " obtained from db ");
        }
        
        // New entries are sorted into the vertex or edge map by index class, with non-vertex
        // classes going to the edge map.
        if (Vertex.class.isAssignableFrom(index.getIndexClass())) {
          
          m_vertexIndices.put(index.getIndexName(), index);      
        } else {
          
          m_edgeIndices.put(index.getIndexName(), index);
        }
      }
    }

    if (ms_bDebug) {
      ms_log.debug("refreshManualIndicesCache: release lock  for manual vertex indices cache");
    }
    m_vertexIndexCacheLock.unlock();
    
    if (ms_bDebug) {
      ms_log.debug("refreshManualIndicesCache: release lock  for manual edge indices cache");
    }
    m_edgeIndexCacheLock.unlock();
    ms_log.debug("refreshManualIndicesCache: done");
  }
  
  /**
   * Overload that refreshes the caches before disabling both auto indexers.
   */
  public final void dropAllAutoIndices() {
    
    dropAllAutoIndices(true); 
  }  

  /**
   * With refresh set, it calls refreshAllIndicesCache directly rather than refreshIndicesCache, so
   * an override of the latter is not used here; each disable call then drops data and key metadata
   * only if its flag is on.
   */
  public final void dropAllAutoIndices(boolean refresh) {  
    
    if (refresh) {
      ms_log.debug("dropAllAutoIndices: refresh indices cache"); 
      refreshAllIndicesCache();
    }
    
    if (ms_bDebug)  {
      ms_log.debug("dropAllAutoIndices: clear and disable vertex auto index ");   
    }
    
    disableVertexAutoIndexer();
    
    if (ms_bDebug) {
      ms_log.debug("dropAllAutoIndices: clear and disable edge auto index ");
    }
    
    disableEdgeAutoIndexer();
    if (ms_bDebug) {
      ms_log.debug("dropAllAutoIndices: done... ");
    }
  }
  
  /**
   * Removes the contents of all indexes and then closes them. 
   * Manual indexes are removed from the cache.
   * <p>
   * This method is the same as performing clear and close operations 
   * on each index.
   */
  public final void clearAndCloseIndices() {
    
    // Refreshes, then for each manual index evicts it, clears its contents and closes it. The auto
    // indices are cleared and closed, but their fields keep the closed instances, unlike
    // closeIndices, which sets them to null.
    if (ms_bDebug) {
      ms_log.debug("clearAndCloseIndices: clear opened indexes and close them");
    }
    
    Object[] cachedIndices = null;
    
    ms_log.debug("clearAndCloseIndices: refresh indices cache");
    refreshIndicesCache();
    
    if (ms_bDebug) {
      ms_log.debug("clearAndCloseIndices: get lock for manual vertex indices cache");
    }
    m_vertexIndexCacheLock.lock();
    
    if (m_vertexIndices != null && !m_vertexIndices.isEmpty()) {
      
      cachedIndices = m_vertexIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex index = (OracleIndex) obj;
        
        if (ms_bDebug) {
          ms_log.debug("clearAndCloseIndices: clear, close index " + index.getIndexName(), " and remove from cache ");
        }
        
        // Evicted before clearing, so the cache no longer lists an index while it is being emptied
        // and closed.
        m_vertexIndices.remove(index.getIndexName());
        index.clearIndex();
        index.close();        
      }
      
      if (ms_bDebug) {
        ms_log.debug("clearAndCloseIndices: release lock  for manual vertex indices cache");
      }
    }
    
    m_vertexIndexCacheLock.unlock();
    
    if (ms_bDebug) {
      ms_log.debug("clearAndCloseIndices: get lock for manual edge indices cache");
    }
    m_edgeIndexCacheLock.lock();
    
    if (m_edgeIndices != null && !m_edgeIndices.isEmpty()) {
      
      cachedIndices = m_edgeIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex index = (OracleIndex) obj;
        
        if (ms_bDebug) {
          ms_log.debug("clearAndCloseIndices: clear, close index " + index.getIndexName(), " and remove from cache ");
        }
        
        m_edgeIndices.remove(index.getIndexName());
        index.clearIndex();
        index.close();        
      }
      
      if (ms_bDebug) {
        ms_log.debug("clearAndCloseIndices: release lock  for manual edge indices cache");
      }
      
    }
    m_edgeIndexCacheLock.unlock();
    
    // Acts only on auto indices already loaded; the getters are not called, so nothing is created
    // here.
    if (m_vertexAutoIndex != null) { 
      
      if (ms_bDebug) {
        ms_log.debug("clearAndCloseIndices: clear and close vertex auto index ", m_vertexAutoIndex.getIndexName());
      }
      
      m_vertexAutoIndex.clearIndex();
      m_vertexAutoIndex.close();
    }
    
    if (m_edgeAutoIndex != null) {
      
      if (ms_bDebug) {
        ms_log.debug("clearAndCloseIndices: clear and close edge auto index ", m_edgeAutoIndex.getIndexName());
      }
      
      m_edgeAutoIndex.clearIndex();
      m_edgeAutoIndex.close();      
    }
    
    if (ms_bDebug) {
      ms_log.debug("clearAndCloseIndices: done... ");
    }
  }
 
  /**
   * Closes this index manager by closing all opened indices.
   */
  public void close () {
    
    // Idempotent: only the first successful call closes indices. The flag is set after
    // closeIndices returns, so if closeIndices throws, a later close tries again.
    if (m_bClosed) {
      ms_log.warn("close: index manager already closed, do nothing");
      return;
    }
    
    if (ms_bDebug) {
      ms_log.debug("close: close opened indices");
    }
    
    closeIndices();
    m_bClosed = true;
  }

  /**
   * Closes all opened indices and removes them from the cache.
   * The indices must be reopened before they can be used again.
   * 
   */
  public final void closeIndices() {
    
    if (ms_bDebug) {
      ms_log.debug("closeIndices: commit opened indexes and close them");
    }
    
    Object[] cachedIndices = null;
    
    ms_log.debug("closeIndices: refresh indices cache");
    // Refreshing first means indices added in the database since the last sync are loaded just to
    // be closed, and stale ones are closed during the refresh itself.
    refreshIndicesCache();
    
    if (ms_bDebug) {
      ms_log.debug("closeIndices: get lock for manual vertex indices cache");
    }
     m_vertexIndexCacheLock.lock();

    if (m_vertexIndices != null && !m_vertexIndices.isEmpty()) {
      
      cachedIndices = m_vertexIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex index = (OracleIndex) obj;
        
        if (ms_bDebug) {
          ms_log.debug("closeIndices: close index " + index.getIndexName(), " and remove from cache ");
        }
        
        // Evicted and closed, so the next getVertexIndex call has to load a fresh instance from
        // the database.
        m_vertexIndices.remove(index.getIndexName());
        index.close();      
      }
      
      if (ms_bDebug) {
        ms_log.debug("closeIndices: release lock  for manual vertex indices cache");
      }
    }

    m_vertexIndexCacheLock.unlock();    

    if (ms_bDebug) {
      ms_log.debug("closeIndices: get lock for manual edge indices cache");
    }    
    m_edgeIndexCacheLock.lock();    

    if (m_edgeIndices != null && !m_edgeIndices.isEmpty()) {
    
      cachedIndices = m_edgeIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex index = (OracleIndex) obj;
        
        if (ms_bDebug) {
          ms_log.debug("closeIndices: close index " + index.getIndexName(), " and remove from cache ");
        }
        
        m_edgeIndices.remove(index.getIndexName());
        index.close();
      }
      
      if (ms_bDebug) {
        ms_log.debug("closeIndices: release lock  for manual edge indices cache");
      }
    }
    m_edgeIndexCacheLock.unlock();    

    if (m_vertexAutoIndex != null) {
      
      if (ms_bDebug) {
        ms_log.debug("closeIndices: close vertex auto index ", m_vertexAutoIndex.getIndexName());
      }
      
      m_vertexAutoIndex.close();
      // Set to null so that the next getVertexAutoIndexer call, with the flag still on, loads a
      // new instance instead of returning a closed one.
      m_vertexAutoIndex = null;
    }
    
    if (m_edgeAutoIndex != null) {
      
      if (ms_bDebug) {
        ms_log.debug("closeIndices: close edge auto index ", m_edgeAutoIndex.getIndexName());
      }
      
      m_edgeAutoIndex.close();
      m_edgeAutoIndex = null;
    }
    
    if (ms_bDebug)  {
      ms_log.debug("closeIndices: done... ");
    }
  }
  
  /**
    * Commits all opened manual and auto indices.
    * 
    */
  public void commitIndices() {
    
    // Commits every cached manual index under its cache lock, then both auto indices. The auto
    // index getters are called with no arguments, so when a flag is on and nothing is loaded they
    // create or load the auto index before it is committed.
    if (ms_bDebug) {
      ms_log.debug("commitIndices: commit opened indexes");
    }      
    ms_log.debug("commitIndices: refresh  indices cache");
    refreshIndicesCache();

    Object[] cachedIndices = null;
    
    if (ms_bDebug) {
      ms_log.debug("commitIndices: get lock for manual vertex indices cache");
    }
    m_vertexIndexCacheLock.lock();

    if (m_vertexIndices != null && !m_vertexIndices.isEmpty()) {
      
      cachedIndices = m_vertexIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex index = (OracleIndex) obj;
        
        if (ms_bDebug) {
          ms_log.debug("commitIndices: commit index " + index.getIndexName());
        }
        
        index.commit();       
      }
      
      if (ms_bDebug) {
        ms_log.debug("commitIndices: release lock  for manual vertex indices cache");
      }
    }

    m_vertexIndexCacheLock.unlock();    
    
    if (ms_bDebug) {
      ms_log.debug("commitIndices: get lock for manual edge indices cache");
    }
    
    m_edgeIndexCacheLock.lock();    
    if (m_edgeIndices != null && !m_edgeIndices.isEmpty()) {
    
      cachedIndices = m_edgeIndices.values().toArray();        
      for (Object obj : cachedIndices) {
        OracleIndex index = (OracleIndex) obj;
        
        if (ms_bDebug) {
          ms_log.debug("commitIndices: commit index " + index.getIndexName());
        }
        
        index.commit();
      }
      
      if (ms_bDebug) {
        ms_log.debug("commitIndices: release lock  for manual edge indices cache");
      }
    }
    m_edgeIndexCacheLock.unlock();    

    // A no-argument varargs call passes an empty array, which the getter treats like null and
    // fills in with default parameters when it creates a new auto index.
    if (getVertexAutoIndexer() != null) {
      
      if (ms_bDebug) {
        ms_log.debug("commitIndices: commit vertex auto index ", m_vertexAutoIndex.getIndexName());
      }
      
      m_vertexAutoIndex.commit();
    }
    
    if (getEdgeAutoIndexer() != null) {
      
      if (ms_bDebug) {
        ms_log.debug("commitIndices: commit edge auto index ", m_edgeAutoIndex.getIndexName());
      }
      
      m_edgeAutoIndex.commit();
    }
    
    if (ms_bDebug) {
      ms_log.debug("commitIndices: done... ");
    }
  }


  /**
   * Determines if the specified key is already indexed for Vertices or Edges. 
   * 
   * @param key  index key for which autoindex check should be performed 
   * @param indexClass  index class (Vertex for Vertex autoindexing and Edge for Edge autoindexing)  
   * 
   */
  public final <T extends Element> boolean containsIndexedKey(String key, Class<T> indexClass) {
    
    // Consults only stored metadata, not the enabled flags; the wildcard "*" counts as indexing
    // every key. Example: for key "name" on a vertex it returns true if either "*" or "name" is
    // recorded for VERTEX_AUTO_INDEX. Any class that is neither vertex nor edge yields false, and
    // a null class makes isAssignableFrom throw a NullPointerException.
    if (Vertex.class.isAssignableFrom(indexClass)) {
      
      if (ms_bDebug) {
        ms_log.debug("containsIndexedKey: index class is a vertex, check ", "vertex auto index metadata in db ");
      }
      
      // The wildcard check comes first, so a graph that auto-indexes all keys needs only one
      // lookup.
      if (containsIndexedKeyFromDB("*", getVertexAutoIndexName(), Vertex.class)) {
        
        if (ms_bDebug) {
          ms_log.debug("containsIndexedKey: all property names enabled return true");
        }
        
        return true;
      } else {
        
        return containsIndexedKeyFromDB(key, getVertexAutoIndexName(), Vertex.class);
      }
    } else if (Edge.class.isAssignableFrom(indexClass)) {
      
      if (ms_bDebug) {
        ms_log.debug("containsIndexedKey: index class is an edge, check ", "edge auto index metadata in db ");
      }
      
      if (containsIndexedKeyFromDB("*", getEdgeAutoIndexName(), Edge.class)) {
        
        if (ms_bDebug) {
          ms_log.debug("containsIndexedKey: all property names enabled return true");
        }
        
        return true;
      } else {
        
        return containsIndexedKeyFromDB(key, getEdgeAutoIndexName(), Edge.class);
      }
    } else {
      
      return false;
    }    
  }
  
  /**
   * Tells whether the given key is recorded in the metadata of the named index for that element
   * class.
   */
  protected abstract <T extends Element> boolean containsIndexedKeyFromDB(String key, String indexName, Class<T> indexClass);
  
  /**
   * Creates an index with the specified parameters and associates
   * it with this graph.
   */
  public final synchronized <T extends Element> OracleIndex<T> createIndex(String indexName, Class<T> indexClass, 
                                     OraclePropertyGraphBase pg, Parameter... indexParameters) {
    
    // Passes erase as true, so a newly built index also gets its definition written through
    // addIndexMetadata. Both this method and createInternalIndex synchronize on the manager, and
    // the monitor is reentrant.
    return createInternalIndex(indexName, indexClass, pg, true, indexParameters);
  }
  
  /**
   * Returns the cached index or creates it and adds it to the cache.
   * When erase is set, the index definition is persisted in the index metadata table.
   */
  private final synchronized <T extends Element> OracleIndex<T> createInternalIndex(String indexName, Class<T> indexClass, 
                                     OraclePropertyGraphBase pg, boolean erase, Parameter... indexParameters) {
    
    // A cache hit returns the existing index at once, without looking at indexParameters; creating
    // "idx" a second time with other parameters returns the first instance. On a miss, the
    // subclass builds the index, its metadata is written when erase is set, and only then is it
    // cached. A null result from the subclass is returned as is and nothing is cached.
    if (Vertex.class.isAssignableFrom(indexClass)) {
      
      if (ms_bDebug) {
        ms_log.debug("createInternalIndex: create index " + indexName, " as vertex index");
      }
      
      if (m_vertexIndices != null && m_vertexIndices.containsKey(indexName)) {
        
        if (ms_bDebug) {
          ms_log.debug("createInternalIndex: get index from cache");
        }
        
        return (OracleIndex<T>)m_vertexIndices.get(indexName);        
      }
    
      OracleIndex<Vertex> index = getVertexIndexFromPG(indexName, indexParameters, erase);
      if (index != null) {
        
        if (erase) {
          if (ms_bDebug) {
            ms_log.debug("createInternalIndex: persist index into index metadata table");
          }
          
          addIndexMetadata(index, null);
        }
        // The lock covers only the map update; building the index and writing metadata happen
        // before it is taken.
        m_vertexIndexCacheLock.lock();
        
        if (m_vertexIndices == null) {
          if (ms_bDebug) {
            ms_log.debug("createInternalIndex: initialize vertex index cache");
          }
          
          m_vertexIndices = new HashMap<String,OracleIndex<Vertex>>();
        }
        
        if (ms_bDebug) {
          ms_log.debug("createInternalIndex: add index to vertex index cache");
        }
        
        m_vertexIndices.put(indexName, index);        
        m_vertexIndexCacheLock.unlock();
      }
      
      return (OracleIndex<T>)index;
    } else if (Edge.class.isAssignableFrom(indexClass)) {
     
      if (ms_bDebug) {
        ms_log.debug("createInternalIndex: create index " + indexName, " as edge index");
      }
      
      // An edge index already in the cache is returned as is, just like in the vertex branch.
      if (m_edgeIndices != null && m_edgeIndices.containsKey(indexName)) {
        return (OracleIndex<T>)m_edgeIndices.get(indexName);        
      }
      
      OracleIndex<Edge> index = getEdgeIndexFromPG(indexName, indexParameters, erase);
      if (index != null) {
        
        if (erase) {
          if (ms_bDebug) {
            ms_log.debug("createInternalIndex: persist index into index metadata table");
          }
          
          addIndexMetadata(index, null);
        }
        m_edgeIndexCacheLock.lock();
        
        if (m_edgeIndices == null) {
          if (ms_bDebug) {
            ms_log.debug("createInternalIndex: initialize edge index cache");
          }
          
          m_edgeIndices = new HashMap<String,OracleIndex<Edge>>();
        }
        
        if (ms_bDebug) {
          ms_log.debug("createInternalIndex: add index to edge index cache");
        }
        
        m_edgeIndices.put(indexName, index);
        m_edgeIndexCacheLock.unlock();
      }
      
      return (OracleIndex<T>)index;
    } else {
      
      // Only Vertex- and Edge-assignable classes can be indexed; any other class throws
      // IllegalArgumentException.
      throw new IllegalArgumentException("Class is not indexable: " + indexClass);
    }
  }

  /**
   * Deletes metadata for the named index; dropIndex passes a null key for the whole definition,
   * and the auto-indexing paths pass one property name.
   */
  protected abstract <T extends Element> void deleteIndexMetadata(String indexName, String key, Class<T> indexClass);
  
  /**
   * Disables auto-indexing for Edges elements, if not already disabled.
   * Edge auto index data is dropped from table
   */
  public void disableEdgeAutoIndexer() {
    
    // Has no effect while the flag is off, even if an edge auto index object is loaded. Otherwise
    // it clears the flag, drops the index data, reads the indexed keys and deletes the metadata of
    // each, then forgets the instance.
    if (!m_bEdgeAutoIndexerEnabled) {
      ms_log.debug("disableEdgeAutoIndexer: index already disabled");
      return;
    }
    
    m_bEdgeAutoIndexerEnabled = false;
    if (m_edgeAutoIndex != null) {
      
      if (ms_bDebug) {
        ms_log.debug("disableEdgeAutoIndexer: remove all and close index");
      }
      
      m_edgeAutoIndex.dropIndex();
      String indexName = m_edgeAutoIndex.getIndexName();
      Class indexClass = Edge.class;
      // Keys are read after dropIndex has run, so the metadata listing must survive dropping the
      // index data; a null result leaves the metadata in place.
      List<String> propertyNames = getIndexedKeys(indexName, indexClass);      
      
      if (propertyNames != null) {        
        for (String propertyName : propertyNames) {
          deleteIndexMetadata(indexName, propertyName, indexClass);
        }
      }
      
      m_edgeAutoIndex = null;
    }
    
    m_edgeAutoIndex = null;
  }
  
  /**
   * Disables auto-indexing for Vertices, if not already disabled.
   * Vertex auto index data is dropped from table
   */
  public void disableVertexAutoIndexer() {
    
    // Vertex counterpart: it does nothing if already disabled, and otherwise drops data, deletes
    // each key's metadata and nulls the cached instance.
    if (!m_bVertexAutoIndexerEnabled) {
      ms_log.debug("disableVertexAutoIndexer: index already disabled");
      return;
    }
    
    m_bVertexAutoIndexerEnabled = false;
    if (m_vertexAutoIndex != null) {
      
      if (ms_bDebug) {
        ms_log.debug("disableVertexAutoIndexer: remove all and close index");
      }
      
      m_vertexAutoIndex.dropIndex();
      String indexName = m_vertexAutoIndex.getIndexName();
      Class indexClass = Vertex.class;
      List<String> propertyNames = getIndexedKeys(indexName, indexClass);      
      
      if (propertyNames != null) {        
        for (String propertyName : propertyNames) {
          deleteIndexMetadata(indexName, propertyName, indexClass);
        }
      }

      m_vertexAutoIndex = null;
    }
    
    m_vertexAutoIndex = null;
  }
  
  /**
   * Drops the index with the specified name, after refreshing the indices cache.
   */
  public final void dropIndex(String indexName) {
    
    // Overload that refreshes before dropping.
    dropIndex(indexName, true);
  }
  
  /**
   * Checks vertex indices first, so a name defined for both kinds drops only the vertex one. Each
   * branch fetches the index without a second refresh, drops its data, evicts it under the cache
   * lock, and deletes its whole metadata with a null key. A name unknown to both kinds does
   * nothing.
   */
  public final void dropIndex(String indexName, boolean refresh) {
    
    if (ms_bDebug) {
      ms_log.debug("dropIndex: started with index ", indexName);
    }
    
    if (refresh) {
      ms_log.debug("dropIndex: refresh indices cache");
      refreshIndicesCache();
    }
    
    if (existVertexIndex(indexName)) {
      
      if (ms_bDebug) { 
        ms_log.debug("dropIndex: index is a vertex index");
      }
      
      // Passing false avoids a second refresh; a null result means the name exists but no index
      // object could be obtained, and the method then stops without deleting metadata.
      OracleIndex<Vertex> index = getVertexIndex(indexName, false);
      if (index == null) {
        
        ms_log.debug("dropIndex: index not defined");
        return;
      } else {
        
        if (ms_bDebug) {
          ms_log.debug("dropIndex: drop index data");
        }
        
        // Data is dropped before eviction, so the cache still lists the index while its data is
        // being removed.
        index.dropIndex();        
        m_vertexIndexCacheLock.lock();
        
        if (m_vertexIndices != null && m_vertexIndices.containsKey(indexName)) {
          
          if (ms_bDebug) {
            ms_log.debug("dropIndex: remove index from vertex cache");
          }
          m_vertexIndices.remove(indexName);
        }
        
        m_vertexIndexCacheLock.unlock();
        if (ms_bDebug) {
          ms_log.debug("dropIndex: delete index meta data from index table");
        }
        
        // A null key removes the whole definition of the index rather than one indexed property.
        deleteIndexMetadata(indexName, null, Vertex.class);
      }
    } else { 
      
      if (existEdgeIndex(indexName)) {
        
        if (ms_bDebug) { 
          ms_log.debug("dropIndex: index is a vertex index");
        }
        
        // Edge branch, reached only when no vertex index carries the name.
        OracleIndex<Edge> index = getEdgeIndex(indexName, false);
        if (index == null) {
          
          ms_log.debug("dropIndex: index not defined");
          return;
        } else {
          
          if (ms_bDebug) {
            ms_log.debug("dropIndex: drop index data");
          }
          
          index.dropIndex();
          m_edgeIndexCacheLock.lock();

          if (m_edgeIndices != null && m_edgeIndices.containsKey(indexName)) {
            
            if (ms_bDebug) {
              ms_log.debug("dropIndex: remove index from edges cache");
            }
            
            m_edgeIndices.remove(indexName);
          }
          
          m_edgeIndexCacheLock.unlock();  

          if (ms_bDebug) {
            ms_log.debug("dropIndex: delete index meta data from index table");
          }
          
          // Deletes the edge index's full definition from metadata after it has left the cache.
          deleteIndexMetadata(indexName, null, Edge.class);
        }
      }
    }
  }
  
  
  /**
   * Drops all the indices from database and from index manager cache (in-memory)
   * This includes both auto indices and manual indices
   * 
   * To disable auto-indexing for only vertices, use the disableVertexAutoIndexer method.
   * To disable auto-indexing for only edges, use the disableEdgeAutoIndexer method.
   */
  public final void dropAllIndices() {
    
    // dropIndices drops the data of every manual and enabled auto index; dropIndexMetadata then
    // clears the definitions that dropAllManualIndices leaves behind.
    if (ms_bDebug) {
      ms_log.debug("dropAllIndices: started, drop all indices");
    }
    
    dropIndices();
    if (ms_bDebug) {
      ms_log.debug("dropAllIndices: delete indices from table");
    }
    
    dropIndexMetadata();
  }
  
  /**
   * Removes all stored index definitions; dropAllIndices calls it as its last step.
   */
  protected abstract void dropIndexMetadata();
    
  /**
   * Enables auto-indexing for Edges elements, if not already enabled.
   */
  public final void enableEdgeAutoIndexer() {
    
    // Only sets the flag; the edge auto index is created or loaded lazily the next time
    // getEdgeAutoIndexer is called.
    if (!m_bEdgeAutoIndexerEnabled) {
      m_bEdgeAutoIndexerEnabled = true;
    }
  }

  /**
   * Enables auto-indexing for Vertices, if not already enabled.
   */
  public final void enableVertexAutoIndexer() {
    
    // Only sets the flag; getVertexAutoIndexer builds or loads the index when next called.
    if (!m_bVertexAutoIndexerEnabled) {
      m_bVertexAutoIndexerEnabled = true;
    }
  }

  /**
   * Exists auto/manual indices on Edge level
   */
  public final boolean existEdgeIndex(String indexName) {
    
    // Checks the cache first, so the database is queried only on a cache miss.
    return ((m_edgeIndices != null && m_edgeIndices.containsKey(indexName)) 
        || existsIndexInDB(indexName, Edge.class));
  }
  
  protected abstract <T extends Element> boolean existsIndexInDB(String indexName, Class<T> indexClass);
  
  /**
   * Both helpers share existsIndexesInDB, with the boolean choosing whether auto or manual
   * definitions are tested.
   */
  protected final <T extends Element> boolean existsManualIndexesInDB(Class<T> indexClass) {
    
    return existsIndexesInDB(indexClass, false);
  }
  
  protected final <T extends Element> boolean existsAutoIndexInDB(Class<T> indexClass) {
    
    return existsIndexesInDB(indexClass, true);
  }
  
  /**
   * Answers whether any index of the given kind exists in storage, with auto picking auto indices
   * over manual ones.
   */
  protected abstract <T extends Element> boolean existsIndexesInDB(Class<T> indexClass, boolean auto);

  /**
   * Exists auto/manual indices on Vertex level
   */
  public final boolean existVertexIndex(String indexName) {
    
    return ((m_vertexIndices != null && m_vertexIndices.containsKey(indexName)) 
            || existsIndexInDB(indexName, Vertex.class));
  }
  
  /**
   * Both callers pass the auto index name in the key parameter, so the name selects the stored
   * auto index.
   */
  protected abstract <T extends Element> OracleAutoIndex<T> getAutoIndexFromDB(String key, 
                                                               Class<T> indexClass);

  /**
   * Gets or creates the Edge auto indexer.
   * If auto index exists in DB return new OracleAutoIndex 
   * instance for auto index, else create and index auto doc table
   * 
   */
  public OracleAutoIndex<Edge> getEdgeAutoIndexer(Parameter... indexParameters) {
    
    // With the flag on and nothing loaded, it loads the stored auto index or builds a new one. The
    // new one takes caller parameters if there are any, else the graph defaults, else new
    // OracleIndexParameters. With the flag on and an index loaded, the cached instance is returned
    // and parameters are ignored. With the flag off, it forgets the cached reference without
    // closing it and returns null.
    if (isEdgeAutoIndexerEnabled() && m_edgeAutoIndex == null) {
      
      if (!existsAutoIndexInDB(Edge.class)) {
        
        if (ms_bDebug) {
          ms_log.debug("getEdgeAutoIndexer: create new edge auto indexer");
        }
        // Both a null array and an empty one fall through to the defaults.
        if (indexParameters != null && indexParameters.length > 0) {
          ms_log.debug("getEdgeAutoIndexer: use indexParameters passed in");
        } else if (m_opg.getDefaultIndexParameters() != null) {
          
          indexParameters = m_opg.getDefaultIndexParameters().getParameters();
        } else {
          
          indexParameters = (new OracleIndexParameters()).getParameters();
        }
        // Builds and registers a new edge auto index with erase set to true.
        m_edgeAutoIndex = getEdgeAutoIndexFromPG(indexParameters, true);
      } else {
        
        if (ms_bDebug) {
          ms_log.debug("getEdgeAutoIndexer: get edge auto indexer from DB");
        }
        m_edgeAutoIndex = getAutoIndexFromDB(getEdgeAutoIndexName(), Edge.class);
      }
    } else if (!isEdgeAutoIndexerEnabled()) {
      m_edgeAutoIndex = null;
      if (ms_bDebug) {
        ms_log.debug("getEdgeAutoIndexer: disabled, return null");
      }
    }  
    
    if (ms_bDebug) {
      ms_log.debug("getEdgeAutoIndexer: return edge auto index");
    }
    
    return m_edgeAutoIndex;
  }

  /**
   * Gets the specified manual/auto edge index from the cache or from DB.
   * 
   */
  public final <T extends Element> OracleIndex<T> getEdgeIndex(String indexName) {
    
    // Overload that refreshes the caches before looking up the edge index.
    return getEdgeIndex(indexName, true);
  }
  
  /**
   * Gets the specified manual/auto edge index from the cache or from DB.
   * 
   */
  public final <T extends Element> OracleIndex<T> getEdgeIndex(String indexName, boolean refresh) {
    
    // EDGE_AUTO_INDEX is routed to the auto indexer, which is null when auto-indexing is off; any
    // other name is served from the edge cache or loaded through getIndexFromDB.
    if (ms_bDebug) {
      ms_log.debug("getEdgeIndex: search index ", indexName);
    }
    
    if (refresh) {
      ms_log.debug("getEdgeIndex: refresh indices cache");
      refreshIndicesCache();
    }
    
    // The auto index name never reaches the manual cache lookup, so it is never stored in
    // m_edgeIndices by this method.
    if (getEdgeAutoIndexName().equals(indexName)) {
      
      return (OracleIndex<T>) getEdgeAutoIndexer(); 
    } else {
      
      if ((m_edgeIndices != null) && m_edgeIndices.containsKey(indexName)) {
        
        if (ms_bDebug) {
          ms_log.debug("getEdgeIndex: index is in cache, return from cache");     
        }
        
        return (OracleIndex<T>)m_edgeIndices.get(indexName);
      } else {
        
        if (ms_bDebug) {
          ms_log.debug("getEdgeIndex: get index from database");
        }
        
        // A cache miss loads by name from the database and caches the index it finds.
        OracleIndex<T> index = getIndexFromDB(indexName);
        
        // getIndexFromDB takes only the name, so whatever index it returns under that name goes
        // into the edge map.
        if (index != null)
          m_edgeIndices.put(indexName, (OracleIndex) index);
        
        return index;
      }
    }   
  }

  /**
   * Gets edge manual indices from database  (without the edge auto indexer)
   * 
   */
  private final Iterator<OracleIndex<Edge>> getEdgeIndices() {
    
    // Refreshes only the edge cache and returns an iterator over the live map values, so later
    // cache changes affect that iteration.
    ms_log.debug("getEdgeIndices: refresh edge indices cache");
    refreshEdgeIndicesCache();
    if (m_edgeIndices != null) {
      
      if (ms_bDebug) {
        ms_log.debug("getEdgeIndices: indices found in database");
      }
      
      return m_edgeIndices.values().iterator();
    } else {
      
      if (ms_bDebug) {
        ms_log.debug("getEdgeIndices: no indices found in database, return null");
      }
      
      return null;
    }
  }
  
  /**
   * Reverse of getEntityTypeAsInt: 1 gives Vertex, 2 gives Edge, and any other code throws
   * OraclePropertyGraphException.
   */
  protected final <T extends Element> Class<T> getEntityTypeAsClass(int type) {
    
    if (type == VERTEX_CLASS_ID) {
      
      return (Class<T>)Vertex.class;
    } else if (type == EDGE_CLASS_ID){
      
      return (Class<T>)Edge.class;
    } else {
    
      throw new OraclePropertyGraphException("Type " + type + " is not Vertex or Edge class ID");
    }
  }
  
  /**
   * Null is tested explicitly, so both a null class and a non-element class throw
   * OraclePropertyGraphException instead of a NullPointerException.
   */
  public final static <T extends Element> int getEntityTypeAsInt(Class<T> indexClass) {
    
    if (indexClass != null && Vertex.class.isAssignableFrom(indexClass)) {
      return VERTEX_CLASS_ID;
    } else if (indexClass != null && Edge.class.isAssignableFrom(indexClass)) {
      return EDGE_CLASS_ID;
    } else {
    
      throw new OraclePropertyGraphException("Class " + indexClass + " is not Vertex or Edge");
    }
  }

  /**
   * Gets the list of indexed keys for the specified index
   * @param indexName Name of index for which indexed keys should be returned
   * @param indexClass Type of indexed data (Vertex/Edge)
   * 
   * @return list with indexed keys
   */
  public abstract <T extends Element> List<String> getIndexedKeys(String indexName, Class<T> indexClass);
  
  /**
   * Loads one stored index by name; the parameter is named key but the getters pass an index name.
   */
  protected abstract OracleIndex getIndexFromDB(String key);
  
  /**
   * Gets an iterator for the auto/manual indices  created for this property graph. The
   * iterator stops when there are no more indices to be returned. Note
   * that the order of the contents is not defined.
   */
  public final Iterator<OracleIndex<? extends Element>> getIndices() {
    
    // Bypasses the caches: it wraps a freshly loaded database list of both kinds, so the returned
    // objects are not the cached instances.
    if (ms_bDebug) {
      ms_log.debug("getIndices: get indices from database index meta data");
    }
    
    return new OracleIndexIteratorImpl(getIndicesFromDB());
  }
  
  /**
   * A null class asks the subclass for manual and auto indices of both kinds.
   */
  protected final <T extends Element> List<OracleIndex<T>> getIndicesFromDB() {
    
    return (List<OracleIndex<T>>)getIndicesFromDB((Class<T>)null);
  }
  
  /**
   * Loads stored index definitions of one element class, or of both when indexClass is null;
   * callers treat a null list as none.
   */
  protected abstract <T extends Element> List<OracleIndex<T>> getIndicesFromDB(Class<T> indexClass);

  
  /**
   * Gets or creates the Vertex auto indexer
   * 
   */
  public final OracleAutoIndex<Vertex> getVertexAutoIndexer(Parameter... indexParameters) {
    
    // Same three cases as getEdgeAutoIndexer: when enabled and unloaded it loads or builds; when
    // enabled and loaded it returns the cache; when disabled it forgets and returns null. Unlike
    // the edge getter this one is final.
    if (isVertexAutoIndexerEnabled() && m_vertexAutoIndex == null) {
        
      if (!existsAutoIndexInDB(Vertex.class)) {
        
        if (ms_bDebug) {
          ms_log.debug("getVertexAutoIndexer: create new vertex auto indexer");
        }
      
        // Non-empty caller parameters go straight to the subclass factory; otherwise graph
        // defaults, then new OracleIndexParameters, are used.
        if (indexParameters != null && indexParameters.length > 0) {
          ms_log.debug("getVertexAutoIndexer: use indexParameters passed in");
          m_vertexAutoIndex = getVertexAutoIndexFromPG(indexParameters, true);
        } else {
          
          if (ms_bDebug) {
            ms_log.debug("getVertexAutoIndexer: use parameters from graph");
          }
          
          if (m_opg.getDefaultIndexParameters() != null) {
            indexParameters = m_opg.getDefaultIndexParameters().getParameters();
          } else {
            
            indexParameters = (new OracleIndexParameters()).getParameters();
          }
          m_vertexAutoIndex = getVertexAutoIndexFromPG(indexParameters, true);
        } 
      } else {
        
        if (ms_bDebug) {
          ms_log.debug("getVertexAutoIndexer: get vertex auto indexer from DB");
        }
        // The auto index already exists in storage, so it is loaded rather than created, and no
        // parameters are needed.
        m_vertexAutoIndex = getAutoIndexFromDB(getVertexAutoIndexName(), Vertex.class);
      }
    } else  if (!isVertexAutoIndexerEnabled()) {
          
      m_vertexAutoIndex = null;
      if (ms_bDebug) {
        ms_log.debug("getVertexAutoIndexer: disabled, return null");
      }
    }  
    
    if (ms_bDebug) {
      ms_log.debug("getVertexAutoIndexer: return vertex auto index");
    }
    return m_vertexAutoIndex;
  }


  /**
   * Gets the specified manual/auto vertex index from the cache or from DB.
   * 
   */
  public final <T extends Element> OracleIndex<T> getVertexIndex(String indexName) {
    
    // Overload that refreshes the caches before looking up the vertex index.
    return getVertexIndex(indexName, true);
  }
  
  /**
   * Gets the specified manual/auto vertex index from the cache or from DB.
   * 
   */
  public final <T extends Element> OracleIndex<T> getVertexIndex(String indexName, boolean refresh) {

    // Vertex counterpart of getEdgeIndex: VERTEX_AUTO_INDEX goes to the auto indexer, which is
    // null if disabled, and other names come from the cache or the database.
    if (ms_bDebug) {
      ms_log.debug("getVertexIndex: search index ", indexName);
    }
    
    if (refresh) {
      ms_log.debug("getVertexIndex: refresh indices cache");
      refreshIndicesCache();
    }
    if (getVertexAutoIndexName().equals(indexName)) {
      
      return (OracleIndex<T>) getVertexAutoIndexer(); 
    } else {
      
      if (m_vertexIndices != null && m_vertexIndices.containsKey(indexName)) {
        
        if (ms_bDebug) {
          ms_log.debug("getVertexIndex: index is in cache, return from cache");
        }
        
        return (OracleIndex<T>)m_vertexIndices.get(indexName);
      } else {
        
        if (ms_bDebug) {
          ms_log.debug("getVertexIndex: get index from database");
        }
        
        // Mirrors getEdgeIndex: a database lookup by name, with a found index cached under that name.
        OracleIndex<T> index = getIndexFromDB(indexName);
        
        if (index != null)
          m_vertexIndices.put(indexName, (OracleIndex) index);
        return index;
      }
    }   
  }
  
  /**
   * Gets vertex manual indices from database  (without the vertex auto indexer)
   * 
   */
  private final Iterator<OracleIndex<Vertex>> getVertexIndices() {

    // Refreshes only the vertex cache and hands back an iterator over the live map values.
    ms_log.debug("getVertexIndices: refresh vertex indices cache");
    refreshVertexIndicesCache();
    if (m_vertexIndices != null) {
      
      if (ms_bDebug) {
        ms_log.debug("getVertexIndices: indices found in database");
      }
      
      return m_vertexIndices.values().iterator();
    } else {
      
      if (ms_bDebug) {
        ms_log.debug("getVertexIndices: no indices found in database, return null");
      }
      return null;
    }
  }

  
  /**
   * Returns true/false to indicate whether or not an index with the specified
   * name and class exists in database
   */
  public final <T extends Element> boolean indexAlreadyExists(String szName, Class<T> indexClass) {
    
    // Looks only at the database and ignores the cache, unlike existVertexIndex and
    // existEdgeIndex, which check the cache first.
    return existsIndexInDB(szName, indexClass);
  }
  
  /**
   * True only when the system property opg.inTrace equals "true" exactly; the property is read on
   * every call, so it can be switched at run time.
   */
  protected final static boolean inTrace() {
    
    String traceProperty = System.getProperty("opg.inTrace");
    if (traceProperty != null && traceProperty.equals("true")) {
      
      return true;
    } else {
      
      return false;
    }
  }

  /**
   * Checks whether the Edge auto indexer is enabled or not.
   * 
   */
  public final boolean isEdgeAutoIndexerEnabled() {
    
    return m_bEdgeAutoIndexerEnabled;
  }

  /**
   * Checks whether the Vertex auto indexer is enabled or not.
   * 
   */
  public final boolean isVertexAutoIndexerEnabled() {
    
    return m_bVertexAutoIndexerEnabled;
  }

  /**
   * Overload that refreshes the caches before removing the element.
   */
  public final void remove(Object element) {
    
    remove(element, true);
  }
  
  /**
   * Removes a vertex or edge from every cached manual index of its kind and then from its auto
   * index. The auto index getter is called twice, and the first call may load or create the auto
   * index when enabled. Elements of any other type are ignored.
   */
  public final void remove(Object element, boolean forceRefresh) {
    
    if (forceRefresh) {
      ms_log.debug("remove: refresh indices caches before starting");
      refreshIndicesCache();
    }
    
    if (element instanceof Vertex) {
      
      if (ms_bDebug) {
        ms_log.debug("remove: element is a vertex, get vertex indices for vertex", ((Vertex)element).id());    
      }
      
      // Iterates the live map without taking the cache lock.
      Iterator<OracleIndex<Vertex>> vIndices = m_vertexIndices.values().iterator();
      if (vIndices != null) {
        
        while(vIndices.hasNext()) {
          
          if (ms_bDebug) {
            ms_log.debug("remove: get next vertex index");
          }
          
          OracleIndex<Vertex> index = vIndices.next();
          if (ms_bDebug) {
            ms_log.debug("remove: remove vertex from index ", index.getIndexName());
          }
          
          index.remove((Vertex)element);
        }
      }
      
      if (getVertexAutoIndexer() != null) {

        if (ms_bDebug) {
          ms_log.debug("remove: remove vertex from auto index");
        }
        
        getVertexAutoIndexer().remove((Vertex)element);      
      }
    } else if (element instanceof Edge) {
      
      if (ms_bDebug) {
        ms_log.debug("remove: element is a edge, get edge indices for edge ", ((Edge)element).id());
      }
      
      Iterator<OracleIndex<Edge>> eIndices = m_edgeIndices.values().iterator();
      if (eIndices != null) {
        
        while(eIndices.hasNext()) {
                    
          if (ms_bDebug) {
            ms_log.debug("remove: get next edge index");
          }
          
          OracleIndex<Edge> index = eIndices.next();
          if (ms_bDebug) {
            ms_log.debug("remove: remove edge from index ", index.getIndexName());
          }
          
          index.remove((Edge)element);
        }
      }
      
      // Skipped when the edge auto indexer is disabled, because the getter returns null.
      if (getEdgeAutoIndexer() != null) {        
        ms_log.debug("remove: remove edge from auto index");
        getEdgeAutoIndexer().remove((Edge)element);      
      } 
    }
  }
  
  /**
   * Touches only the auto index of the element's kind; manual indices keep their entries. No
   * refresh is done first, and the value passed to remove is null.
   */
  public final void removePropertyFromIndices(String key, Object element) {
    
    if (ms_bDebug) {
      ms_log.debug("removePropertyFromIndices: started ");
    }
    
    if (element instanceof Vertex) {
      
      if (ms_bDebug) {
        ms_log.debug("removePropertyFromIndices: element is vertex, ", "remove from vertex auto index");
      }
      
      // The getter call can load or create the auto index when the flag is on and nothing is
      // loaded yet.
      if (isVertexAutoIndexerEnabled() && getVertexAutoIndexer() != null) {        
        ms_log.debug("removePropertyFromIndices: auto index enabled, remove key");
        getVertexAutoIndexer().remove(key, null, (Vertex)element);
      } else {
        
        ms_log.debug("removePropertyFromIndices: auto index not enabled, do no op");
      }
    } else if (element instanceof Edge) {
      
      if (ms_bDebug) {
        ms_log.debug("removePropertyFromIndices: element is edge, ", "remove from edge auto index");
      }
      
      if (isEdgeAutoIndexerEnabled() && getEdgeAutoIndexer() != null) {        
        ms_log.debug("removePropertyFromIndices: auto index enabled, remove key");
        getEdgeAutoIndexer().remove(key, null, (Edge)element);
      } else {
        
        ms_log.debug("removePropertyFromIndices: auto index not enabled, do no op");
      }
    }
  }

  /**
   * Turns on auto-indexing for a key. If the flag is off it enables it; then, only when the key is
   * not yet recorded in metadata, it records the key and reindexes elements for that key alone.
   * Example: starting "age" twice writes metadata and reindexes once, and the second call does
   * nothing. A class that is neither vertex nor edge throws IllegalArgumentException.
   */
  public final <T extends Element> void startAutoIndexingProperty(String key, Class<T> elementClass) {
    
    if (Vertex.class.isAssignableFrom(elementClass)) {
      
      if (ms_bDebug) {
        ms_log.debug("startAutoIndexingProperty: add key ----- to indexed property names of auto index " +  getVertexAutoIndexName());
      }
      
      if (!isVertexAutoIndexerEnabled()) {
        if (ms_bDebug) {
          ms_log.debug("startAutoIndexingProperty: vertex auto index is not ", "enabled, enable it");
        }
        
        // The flag must be on before getVertexAutoIndexer is called below, or the getter would
        // return null.
        enableVertexAutoIndexer();
      }
      
      if (!containsIndexedKeyFromDB(key, getVertexAutoIndexName(), Vertex.class)) {
        
        if (ms_bDebug) {
          ms_log.debug("startAutoIndexingProperty: reindex data with respect to ", "key -----");
        }
        
        // Metadata is written before reindexing, so the auto index already lists the key when
        // reindexElements(key) runs.
        addIndexMetadata(getVertexAutoIndexer(), key);              
        getVertexAutoIndexer().reindexElements(key);      
      }
    } else if (Edge.class.isAssignableFrom(elementClass)) {
      
      if (ms_bDebug) {
        ms_log.debug("startAutoIndexingProperty: add key ----- " + " to indexed property names of auto index " +  getEdgeAutoIndexName());
      }
      
      if (!isEdgeAutoIndexerEnabled()) {
        
        if (ms_bDebug) {
          ms_log.debug("startAutoIndexingProperty: edge auto index is not ", "enabled, enable it");
        }
        
        enableEdgeAutoIndexer();
      }
      
      if (!containsIndexedKeyFromDB(key, getEdgeAutoIndexName(), Edge.class)) {
        
        if (ms_bDebug) {
          ms_log.debug("startAutoIndexingProperty: reindex data with respect to ", "key -----");
        }
        
        // Same order as the vertex branch: the key is recorded, then elements are reindexed for
        // it.
        addIndexMetadata((OracleIndex<T>)getEdgeAutoIndexer(), key);      
        getEdgeAutoIndexer().reindexElements(key);      
      }
    } else {
      
      throw new IllegalArgumentException("Class is not indexable: " + elementClass);
    }
  }
  
  /**
   * Enables the auto indexer if needed and records each key not already in metadata, then runs one
   * full reindexElements. The full reindex happens even when every key was already recorded.
   * Example: ["a","b"] with "a" present writes metadata only for "b" and then reindexes everything
   * once.
   */
  public final <T extends Element> void startAutoIndexingProperties(String[] propertyNames, 
                                           Class<T> elementClass) {
    
    if (Vertex.class.isAssignableFrom(elementClass)) {
      
      if (ms_bDebug) {
        StringBuilder propertyNamesSb = new StringBuilder();
        for (int idx = 0; idx < propertyNames.length; idx++) {
        
          propertyNamesSb.append(propertyNames[idx]);
          if (idx < propertyNames.length -1) {
            propertyNamesSb.append(", ");
          }
        }
        
        ms_log.debug("startAutoIndexingProperties: add propertyNames [] to indexed propertyNames of auto index " 
                                                                        + getVertexAutoIndexName());
      }
      
      if (!isVertexAutoIndexerEnabled()) {
        
        if (ms_bDebug) {
          ms_log.debug("startAutoIndexingProperties: vertex auto index is not ", "enabled, enable it");
        }
        
        enableVertexAutoIndexer();
      }

      // One metadata check per key; duplicates in the array are recorded at most once, because the
      // second check finds the first write.
      for (int i = 0; i < propertyNames.length; i++) {
    
        String key = propertyNames[i];
        if (!containsIndexedKeyFromDB(key, getVertexAutoIndexName(), Vertex.class)) {
          
          if (ms_bDebug) {
            ms_log.debug("startAutoIndexingProperties: add indexed key ----- to metadata");
          }
          
          addIndexMetadata((OracleIndex<T>)getVertexAutoIndexer(), key);
        }
      }
      
      if (ms_bDebug) {
        ms_log.debug("startAutoIndexingProperties: reindex data with respect to key");  
      }
      
      getVertexAutoIndexer().reindexElements();      
    } else if (Edge.class.isAssignableFrom(elementClass)) {
      
      if (ms_bDebug) {
        StringBuilder propertyNamesSb = new StringBuilder();
        for (int idx = 0; idx < propertyNames.length; idx++) {
        
          propertyNamesSb.append(propertyNames[idx]);
          if (idx < propertyNames.length -1) {
            propertyNamesSb.append(", ");
          }
        }
        
        ms_log.debug("startAutoIndexingProperties: add propertyNames [] to indexed propertyNames of auto index " 
                                                                        + getEdgeAutoIndexName());  
      }
    
      // Enables the edge flag so that the getter in the loop returns a non-null index.
      if (!isEdgeAutoIndexerEnabled()) {
        
        if (ms_bDebug) {
          ms_log.debug("startAutoIndexingProperties: edge auto index is not ", "enabled, enable it");
        }
        
        enableEdgeAutoIndexer();
      }
    
      for (int i = 0; i < propertyNames.length; i++) {
    
        String key = propertyNames[i];
        if (!containsIndexedKeyFromDB(key, getEdgeAutoIndexName(), Edge.class)) {
          
          if (ms_bDebug) {
            ms_log.debug("startAutoIndexingProperties: add indexed key to metadata");
          }
          
          addIndexMetadata((OracleIndex<T>)getEdgeAutoIndexer(), key);
        }
      }
      
      if (ms_bDebug) {
        ms_log.debug("startAutoIndexingProperties: reindex data with respect ", "to new propertyNames");
      }
      // A single full reindex covers all keys added in the loop.
      getEdgeAutoIndexer().reindexElements();      
    } else {
      
      throw new IllegalArgumentException("Class is not indexable: " + elementClass);
    }
  }

  /**
   * Stops auto-indexing all the specified propertyNames for the specified class from database. 
   *  
   * @param  propertyNames  propertyNames that should not be indexed anymore 
   * @param  elementClass   class to be auto-indexed, either Vertex or Edge
   * 
   */
  public final <T extends Element> void stopAutoIndexingProperties(String[] propertyNames, 
                                                                   Class<T> elementClass) {

    
    // For each key still recorded, it deletes the metadata and removes that key's entries from the
    // auto index, then runs at most one full reindex at the end. Keys not recorded are skipped. A
    // class that is neither vertex nor edge is silently ignored, unlike the start methods, which
    // throw.
    if (Vertex.class.isAssignableFrom(elementClass)) {
      boolean bReindex = false;
      for (int idx = 0; idx < propertyNames.length; idx++) {
        
        if (containsIndexedKeyFromDB(propertyNames[idx], getVertexAutoIndexName(), Vertex.class)) {
          
          if (ms_bDebug) {
            ms_log.debug("stopAutoIndexingProperties: remove key  from vertex auto index");
          }
          
          deleteIndexMetadata(getVertexAutoIndexName(), propertyNames[idx], Vertex.class);
          getVertexAutoIndexer().removeAll(propertyNames[idx]);
          bReindex = true;
        }
      }
      
      // Reindexing runs only if some key was actually removed, so a call naming no recorded key
      // costs no reindex.
      if (bReindex) {
        
        if (ms_bDebug) {
          ms_log.debug("stopAutoIndexingProperties: reindex data with respect to indexed propertyNames");
        }
        getVertexAutoIndexer().reindexElements();
      }
    } else if (Edge.class.isAssignableFrom(elementClass)) {
      
      // Edge pass: keys are handled in array order and one reindex follows only if any was
      // removed.
      boolean bReindex = false;
      for (int idx = 0; idx < propertyNames.length; idx++) {
        if (containsIndexedKeyFromDB(propertyNames[idx], getEdgeAutoIndexName(), Edge.class)) {
          
          if (ms_bDebug) {
            ms_log.debug("stopAutoIndexingProperties: remove key  from edge auto index");
          }
          
          deleteIndexMetadata(getEdgeAutoIndexName(), propertyNames[idx], Edge.class);          
          getEdgeAutoIndexer().removeAll(propertyNames[idx]);
          bReindex = true;
        }
      }
      
      if (bReindex) {
        
        if (ms_bDebug) {
          ms_log.debug("stopAutoIndexingProperties: reindex data with respect to indexed propertyNames");
        }
        getEdgeAutoIndexer().reindexElements();
      }
    }
  }

  /**
   * Stops auto-indexing the specified key for the specified class from database.
   * The auto indexer is disabled when no indexed keys remain.
   *  
   * @param  key  key that should not be indexed anymore 
   * @param  elementClass  class to be auto-indexed, either Vertex or Edge
   * 
   */
  public <T extends Element> void stopAutoIndexingProperty(String key, Class<T> elementClass) {
    
    // Deletes the key's metadata first, then reads the keys that remain. If some remain, only this
    // key's entries are removed. If none remain, the whole auto indexer is disabled, which drops
    // its data. Example: keys {a, b}; stopping "a" leaves {b} and removes "a" entries, and
    // stopping "b" then leaves none and disables the indexer. An unrecorded key does nothing.
    if (Vertex.class.isAssignableFrom(elementClass)
        && containsIndexedKeyFromDB(key, getVertexAutoIndexName(), Vertex.class)) {
      
      if (ms_bDebug) {
        ms_log.debug("stopAutoIndexingProperty: remove key  from vertex auto index");
      }
      
      deleteIndexMetadata(getVertexAutoIndexName(), key, Vertex.class);             
      if (ms_bDebug) {
        ms_log.debug("stopAutoIndexingProperty: reindex data with respect to key");
      }
      // Read after the delete, so the list no longer contains the key being stopped.
      List<String> indexedKeys = getIndexedKeys(getVertexAutoIndexName(), Vertex.class);
      if (indexedKeys != null && indexedKeys.size() > 0) {
        
        getVertexAutoIndexer().removeAll(key);
      } else {
        
        disableVertexAutoIndexer();
      }
    } else if (Edge.class.isAssignableFrom(elementClass)
        && containsIndexedKeyFromDB(key, getEdgeAutoIndexName(), Edge.class)) {
      
      if (ms_bDebug) {
        ms_log.debug("stopAutoIndexingProperty: remove key  from edge auto index");
      }
      
      deleteIndexMetadata(getEdgeAutoIndexName(), key, Edge.class);  
      if (ms_bDebug) {
        ms_log.debug("stopAutoIndexingProperty: reindex data with respect to key");
      }
      
      // Same check for edges: an empty or null list of remaining keys disables the edge auto
      // indexer.
      List<String> indexedKeys = getIndexedKeys(getEdgeAutoIndexName(), Edge.class);
      if (indexedKeys != null && indexedKeys.size() > 0) {
        
        getEdgeAutoIndexer().removeAll(key);
      } else {
        
        disableEdgeAutoIndexer();
      }        
    }    
  }
  
  public final String getVertexAutoIndexName() {
    
    return m_szVertexAutoIndexName;
  }
  
  public final String getEdgeAutoIndexName() {
    
    return m_szEdgeAutoIndexName;
  }
  
  /**
   * Called once from the constructor to make sure the storage for index metadata is in place.
   */
  protected abstract void createIndexTable();

  /**
   * Builds the vertex auto index; the getters pass erase as true whenever they create a new one.
   */
  protected abstract OracleAutoIndex<Vertex> getVertexAutoIndexFromPG(Parameter[] indexParameters, 
                                                                      boolean erase);
  
  /**
   * Builds a manual vertex index; createInternalIndex forwards its erase flag here and may receive
   * null, in which case nothing is cached.
   */
  protected abstract OracleIndex<Vertex> getVertexIndexFromPG(String indexName, Parameter[] indexParameters, 
                                                                      boolean erase);
  
  protected abstract OracleIndex<Edge> getEdgeIndexFromPG(String indexName, Parameter[] indexParameters, 
                                                                      boolean erase);
  
  protected abstract OracleAutoIndex<Edge> getEdgeAutoIndexFromPG(Parameter[] indexParameters, 
                                                                  boolean erase);
  
  /**
   * Runs a full reindex of each auto index whose flag is on; the getter may first load or build
   * that index. Disabled kinds are skipped.
   */
  public void refreshAutoIndices() {
    
    if (isVertexAutoIndexerEnabled() && getVertexAutoIndexer() != null) {

          ms_log.debug("refreshAutoIndices: vertex auto index enabled, reindex ");
      getVertexAutoIndexer().reindexElements();
    } else {
      
      ms_log.debug("refreshAutoIndices: vertex auto index not enabled, do no op");
    }
    
    if (isEdgeAutoIndexerEnabled() && getEdgeAutoIndexer() != null) {
      
      ms_log.debug("refreshAutoIndices: edge auto index enabled, reindex");
      getEdgeAutoIndexer().reindexElements();      
    } else {

      ms_log.debug("refreshAutoIndices: edge auto index not enabled, do no op");
    }
  }
}
