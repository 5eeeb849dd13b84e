/*
 * Abstract TinkerPop graph base that buffers vertex and edge writes in an ordered queue and
 * flushes them through abstract storage hooks. Callers queue elements with addUpdated* or removal
 * methods, and maintainQueue flushes automatically once the queue grows past getQueueSize. Bulk
 * reads by id, property lookups and adjacent-edge lookups split the id array by stride across
 * worker threads, join them, rethrow the first worker failure and concatenate the results. Static
 * helpers map numeric type codes to Java classes, decode stored strings into typed values and
 * render values as type-tagged strings. It also runs Dijkstra shortest paths through a PgxGraph
 * analyst and can report per-hop edge weights.
 */
package oracle.pg.common;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import oracle.pg.common.loader.exceptions.InvalidPropertyTypeException;
import oracle.pg.common.messages.MesgConsts;
import oracle.pg.common.messages.Message;
import oracle.pg.text.OracleIndex;
import oracle.pg.text.OracleIndexManager;
import oracle.pg.text.OracleIndexParameters;
import oracle.pg.text.OracleIndexUtils;
import oracle.pg.text.Parameter;
import oracle.pgx.api.Analyst;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxPath;
import oracle.pgx.api.PgxVertex;
import oracle.pgx.config.AbstractPgGraphConfig;

import org.apache.commons.configuration.Configuration;
import org.apache.tinkerpop.gremlin.process.computer.GraphComputer;
import org.apache.tinkerpop.gremlin.process.traversal.TraversalSource;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.structure.Direction;
import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.Transaction;
import org.apache.tinkerpop.gremlin.structure.Vertex;
import org.apache.tinkerpop.gremlin.structure.io.Io;
import org.apache.tinkerpop.gremlin.structure.util.ElementHelper;

/**
 * Declares the TinkerPop structure and process test suites this graph implementation opts into.
 */
@Graph.OptIns({@Graph.OptIn("org.apache.tinkerpop.gremlin.structure.StructureStandardSuite"),
               @Graph.OptIn("org.apache.tinkerpop.gremlin.structure.StructureIntegrateSuite"),
               @Graph.OptIn("org.apache.tinkerpop.gremlin.process.ProcessStandardSuite")})

public abstract class OraclePropertyGraphBase implements Graph,
  OracleIndexableGraph, OracleMetadataGraph, OracleGraphAttributeUpdater, OraclePropertyGraphConstants,
  MesgConsts, OracleMessageConstants, Closeable {
  
  // One shared instance, thrown by getObjectIdIfLongType whenever the id is null; its stack trace
  // is the one captured at class initialization.
  protected static final NumberFormatException ms_nfe = new NumberFormatException("null value");
  
  // Read once when the class loads; used whenever a caller passes a dop of zero or less, and by
  // the overloads that take no dop.
  protected static final int ms_defaultDOP = ParametersBase.getInstance().getDOP();
  
  // Returned by getGraphName and used by toString; nothing in this class assigns it.
  protected String m_szGraphName;  
  
  protected enum ConstraintType {MAX, MIN};
  
  static SimpleLog ms_log = SimpleLog.getLog(OraclePropertyGraphBase.class);
  // Captured once at class load, so the guarded debug calls ignore later changes to the log level.
  static boolean ms_bDebug = ms_log.isDebugEnabled();
  
  // Only read here, through isShutdown.
  protected boolean m_bShutdownCalled = false;
  // Only read here, through isDisposed.
  protected boolean m_bDisposed = false;
  
  // Either cache may be null; clearCache skips a null cache.
  protected VertexCache m_vertexCache = null;
  protected EdgeCache m_edgeCache = null;
  
  // Marks the element with the flag for its action, drops any earlier queued entry for the same
  // element, appends it, and flushes the whole queue once the size passes the limit.
  protected void maintainQueue(
    OracleElementBase oe, OraclePropertyGraphConstants.QueueAction qa) {
    // ADD and ADD_UPDATE_INDICES each map to their own add flag, and every other action, null
    // included, marks the element for removal.
    if (qa == OraclePropertyGraphConstants.QueueAction.ADD)
      oe.setFlag(OracleElementBase.FLAG.TO_BE_ADDED);
    else if (qa == OraclePropertyGraphConstants.QueueAction.ADD_UPDATE_INDICES)
      oe.setFlag(OracleElementBase.FLAG.TO_BE_ADDED_UPDATE_INDICES);
    else
      oe.setFlag(OracleElementBase.FLAG.TO_BE_REMOVED);
      
    // An entry counts as a duplicate only if it is the same kind (vertex or edge) and has an equal
    // id, so a vertex and an edge that share an id can both stay queued.
    for (int idx = 0; idx < m_vecElements.size(); idx++) {
      // check duplicates
      if (   (oe instanceof OracleVertexBase && m_vecElements.get(idx) instanceof OracleVertexBase &&
               oe.id().equals(m_vecElements.get(idx).id()))     
          || (oe instanceof OracleEdgeBase && m_vecElements.get(idx) instanceof OracleEdgeBase &&
               oe.id().equals(m_vecElements.get(idx).id()))) {
        ms_log.debug("maintainQueue: in the queue already. take it out for an re-entry");
        // Removing the old entry and appending the new one moves the element to the end, so its
        // operation runs after everything queued before it.
        m_vecElements.remove(idx);
        break; // should be one or none only
      }
    }
      
      
      
    m_vecElements.add(oe);
    // The test is strictly greater: with the default size of 100, adding the 101st distinct
    // element flushes all 101.
    if (m_vecElements.size() > this.getQueueSize())
      flushUpdates();
  }

  // Pending operations in arrival order; each element's flag says whether it is added, added with
  // index updates, or removed.
  protected List<OracleElementBase> m_vecElements = new ArrayList<OracleElementBase>();  
  
  // Drops pending operations without applying them; the elements keep the flags maintainQueue set
  // on them.
  public void clearUpdateQueue() {
    m_vecElements.clear();
  }
  
  // When true, flushUpdates writes the queued elements without first refreshing the index
  // manager's caches.
  boolean m_bSkipRefreshIndices = false;
  public final void setSkipRefreshIndices(boolean skip) {
    m_bSkipRefreshIndices = skip;
  }
  public final boolean isSkipRefreshIndicesEnabled() {
    return m_bSkipRefreshIndices;
  }
  
  // Synchronized on the graph. Refreshes the index caches once, then applies every queued entry in
  // queue order through the matching *Internal hook. An empty queue returns before any index
  // refresh.
  public synchronized void flushUpdates() {
    ms_log.debug("flushUpdates: start");
    
    if (m_vecElements.size() == 0) {
      ms_log.debug("flushUpdates: no op");
      return;
    }
    
    long lStartTime = 0l;
    long duration = 0l;
    
    // The refresh happens once per flush and before any element is written, not once per element.
    if (!isSkipRefreshIndicesEnabled()) {
      if (m_bShowProgress) {
        lStartTime = System.currentTimeMillis();
      }
      ms_log.debug("commit: refresh indices caches");
      this.getOracleIndexManager().refreshIndicesCache();
      // Timing is recorded only while progress display is on; for example, two flushes whose
      // refreshes take 30 ms and 50 ms leave the count at 2 and the total time at 80 ms.
      if (m_bShowProgress) {
        duration = System.currentTimeMillis() - lStartTime;
        m_lCountRefreshIndicesCall ++;
        m_lTimeSpentInRefreshIndices += duration;
      }
    }
     
   // Any failure from a hook is wrapped in OraclePropertyGraphException, and the queue is left as
   // it was, so entries applied before the failure stay queued too.
   try {
    // apply queued vertex and edge operations
    for (int idx = 0; idx < m_vecElements.size(); idx++) {
      OracleElementBase oe = m_vecElements.get(idx);
      // For vertices, any flag other than the two add flags means removal; continue keeps the
      // vertex out of the edge branch below.
      if (oe instanceof OracleVertexBase) {
        if (oe.getFlag() == OracleElementBase.FLAG.TO_BE_ADDED) {
          ms_log.debug("flushUpdates: physically add vertex");
          addVertexInternal((OracleVertexBase)oe, false);
        } else if (oe.getFlag() == OracleElementBase.FLAG.TO_BE_ADDED_UPDATE_INDICES) {
          ms_log.debug("flushUpdates: physically add vertex and update indices");
          addVertexInternal((OracleVertexBase)oe, true);
        } else {
          ms_log.debug("flushUpdates: physically remove vertex");
          removeVertexInternal((OracleVertexBase)oe);
        }
        continue;
      }
      // Every entry that is not a vertex is cast to OracleEdgeBase and dispatched on its flag in
      // the same way.
      if (oe.getFlag() == OracleElementBase.FLAG.TO_BE_ADDED) {
        ms_log.debug("flushUpdates: physically add edge");
        addEdgeInternal((OracleEdgeBase)oe, false);
      } else if (oe.getFlag() == OracleElementBase.FLAG.TO_BE_ADDED_UPDATE_INDICES) {
        ms_log.debug("flushUpdates: physically add edge and update indices");
        addEdgeInternal((OracleEdgeBase)oe, true);
      } else {
        ms_log.debug("flushUpdates: physically remove edge");
        removeEdgeInternal((OracleEdgeBase)oe);
      }
    }
    
    
    // The queue is cleared only after every entry has been applied.
    this.m_vecElements.clear(); // everything in the queue has been processed

    } catch (Exception e) {
      ms_log.error("flushUpdates: ioe ", e);
      throw new OraclePropertyGraphException(e);
    }

    ms_log.debug("flushUpdates: done");
  }
  
  // Storage hooks that flushUpdates calls; updateIndices is true for entries queued with
  // ADD_UPDATE_INDICES.
  protected abstract void removeVertexInternal(OracleVertexBase vertex) throws Exception;
  protected abstract void removeEdgeInternal(OracleEdgeBase edge) throws Exception;
  protected abstract void addVertexInternal(OracleVertexBase vertex, boolean updateIndices) throws Exception;
  protected abstract void addEdgeInternal(OracleEdgeBase edge, boolean updateIndices) throws Exception;
  
  
  // Number of pending queued operations, or 0 when the list is null.
  public long getOperationQueueSize() {
    if (m_vecElements != null) {
      return m_vecElements.size();
    }
    return 0l;
  }
  
  public VertexCache getVertexCache() {
    return m_vertexCache;
  }
  
  public EdgeCache getEdgeCache() {
    return m_edgeCache;
  }  
  
  // Clears the edge cache, then the vertex cache, skipping either one if it was never set.
  public final void clearCache() {
    ms_log.debug("clearCache: start");
    
    if (m_edgeCache != null)
      m_edgeCache.clearCache();
    if (m_vertexCache != null)
      m_vertexCache.clearCache();
    
    ms_log.debug("clearCache: done");
  }

  // Per-graph cache override; NOT_SET defers to the global setting in ParametersBase.
  public enum CacheStatus {
    NOT_SET,
    ENABLED,
    DISABLED
  };
  
  protected CacheStatus m_cs = CacheStatus.NOT_SET;
  
  public CacheStatus getCacheStatus() {
    return m_cs;
  }
  
  public void setCacheStatus(CacheStatus cs) {
    m_cs = cs;
  }
  
  // A setting on this graph takes precedence; only NOT_SET falls through to
  // ParametersBase.getInstance().isGraphElementsCacheDisabled().
  public boolean isBuiltinElementsCacheDisabled() {
    if (this.getCacheStatus() == CacheStatus.DISABLED)
      return true;
    else if (this.getCacheStatus() == CacheStatus.ENABLED)
      return false;
    else
      return ParametersBase.getInstance().isGraphElementsCacheDisabled();
  }
  
  // Values accepted by setDefaultVertexOptFlag and setDefaultEdgeOptFlag and passed to the
  // abstract scan overloads.
  public enum OptimizationFlag {
    DO_NOT_CREATE_OBJECT,
    JUST_VERTEX_ID,
    JUST_EDGE_ID,
    JUST_VERTEX_EDGE_ID,
    JUST_LABEL_EDGE_ID,
    JUST_LABEL_VERTEX_EDGE_ID
  };
  
  public static final OptimizationFlag getJustVertexIdOptFlag() {
    return OptimizationFlag.JUST_VERTEX_ID;
  }
  
  public static final OptimizationFlag getJustEdgeIdOptFlag() {
    return OptimizationFlag.JUST_EDGE_ID;
  }
  
  // Each constructor fills exactly one of these two fields and leaves the other null; getConfig
  // returns config and configuration() returns tinkerGraphConfig.
  private AbstractPgGraphConfig config;
  private Configuration tinkerGraphConfig;
  
  
  // Delegates with a null Configuration, so both configuration fields stay null.
  protected OraclePropertyGraphBase() {
    this((Configuration) null);
  }
  
  protected OraclePropertyGraphBase(AbstractPgGraphConfig config) {
    this.config = config;
  }
  
  protected OraclePropertyGraphBase(Configuration config) {
    this.tinkerGraphConfig = config;
  }
  
  
  public AbstractPgGraphConfig getConfig() {
    return this.config;
  }
  
  protected final void setConfig(AbstractPgGraphConfig config) {
    this.config = config;
  }
  
  public final String getGraphName() {
    return m_szGraphName;
  }
  
  // Constant prefix that subclasses may override.
  public String getTextIndexDirectoryPrefix() {
    return "OSG_PG_";
  }
  
  // Renders a value as a three-letter type tag plus its text; for example, Integer 5 gives "int:5"
  // and null gives "[null]". The order of the checks matters, because String, the numeric wrappers
  // and the temporal types are all Serializable and must match before the "ser:" fallback. Every
  // date and time type shares the "dat:" tag. Only Instant, which is converted at UTC, and
  // OffsetDateTime are formatted with the shared DateTimeFormatter; the others use toString.
  public static final String getStringForObj(Object objVal) {
    if (objVal == null)
      return "[null]";
    else if (objVal instanceof String)
      return "str:" + objVal;
    else if (objVal instanceof Float)
      return "flo:" + objVal;
    else if (objVal instanceof Integer)
      return "int:" + objVal;
    else if (objVal instanceof Double)
      return "dbl:" + objVal;
    else if (objVal instanceof Date)
      return "dat:" + objVal;
    else if (objVal instanceof Instant)
      return "dat:" + ((Instant)objVal).atOffset(ZoneOffset.UTC).format(getDateTimeFormatter());
    else if (objVal instanceof LocalDate)
      return "dat:" + objVal;
    else if (objVal instanceof LocalTime)
      return "dat:" + objVal;
    else if (objVal instanceof LocalDateTime)
      return "dat:" + objVal;
    else if (objVal instanceof OffsetTime)
      return "dat:" + objVal;
    else if (objVal instanceof OffsetDateTime)
      return "dat:" + ((OffsetDateTime)objVal).format(getDateTimeFormatter());
    else if (objVal instanceof Long)
      return "lng:" + objVal;
    else if (objVal instanceof Short)
      return "shr:" + objVal;
    else if (objVal instanceof Byte)
      return "byt:" + objVal;
    else if (objVal instanceof Character)
      return "cha:" + objVal;
    else if (objVal instanceof Boolean)
      return "bol:" + objVal;
    else if (objVal instanceof Serializable)
      try {
        // Serialized through HelperUtilities; an IOException becomes an unchecked
        // OraclePropertyGraphException.
        return "ser:" + OraclePropertyGraphBase.serializableToStr((Serializable)objVal);
      } catch (IOException ioe) {
        throw new OraclePropertyGraphException(ioe);
      }
    else
      return objVal.getClass().getName()+":"+"stringVal="+objVal.toString();
  }

  public abstract void clearRepository() throws Exception;
  
  public abstract OracleVertexBase getVertexInstance(Long id,      boolean useCache, boolean loadProperties);
  public abstract OracleEdgeBase   getEdgeInstance  (Long id,      boolean useCache, boolean loadProperties);
  
  // Used for the "ser:" tag in getStringForObj; strToSerializable reverses it for type code 101 in
  // decodeObject.
  public static final String serializableToStr(Serializable seri)
    throws IOException {
    return HelperUtilities.serializableToStr(seri);
  }
  
  public static final Object strToSerializable(String s)
    throws IOException {
    return HelperUtilities.strToSerializable(s);
  }    
  
  @Override
  public abstract OracleIndexManager getOracleIndexManager(); 
  
  // Full edge scan: null keys together with the graph's current edge filter callback and default
  // edge optimization flag.
  public Iterator<Edge> edges() {
    return edgesByPropertyKey(null, getEdgeFilterCallback());
  }
  
  public final Iterator<Edge> edgesByPropertyKey(String key) {
    return edgesByPropertyKey(new String[]{key}, getEdgeFilterCallback());
  }
  
  public final Iterator<Edge> edgesByPropertyKey(String[] keys) {
    return edgesByPropertyKey(keys, getEdgeFilterCallback()); 
  }
  
  public final Iterator<Edge> edgesByPropertyKey(String[] keys, EdgeFilterCallback efc) {
    // Applies the graph's default edge optimization flag, which is null until
    // setDefaultEdgeOptFlag is called.
    return edgesByPropertyKey(keys, efc, this.getDefaultEdgeOptFlag());
  }
  
  public abstract Iterator<Edge> edgesByPropertyKey(String[] keys, EdgeFilterCallback efc, OptimizationFlag optFlag);
  
  // Uses the class-wide default degree of parallelism read at class load.
  public Iterator<Edge> edgesByIds(Object[] ids) {
    return edgesByIds(ids, ms_defaultDOP);
  }
  
  public Iterator<Edge> edgesByIds(Object[] ids, int dop) {
    // The unchecked cast relies on elements() adding only Edge instances when elementClass is
    // Edge.class.
    return (Iterator<Edge>)elements(ids, dop, Edge.class);
  }
  
  // Full vertex scan with null keys, the current vertex filter callback and the default vertex
  // optimization flag.
  public Iterator<Vertex> vertices() {
    return verticesByPropertyKey(null, getVertexFilterCallback());
  }
  
  public final Iterator<Vertex> verticesByPropertyKey(String keys) {
    return verticesByPropertyKey(new String[]{keys}, getVertexFilterCallback());
  }
  
  public final Iterator<Vertex> verticesByPropertyKey(String[] keys) {
    return verticesByPropertyKey(keys, getVertexFilterCallback());
  }
  
  public final Iterator<Vertex> verticesByPropertyKey(String[] keys, VertexFilterCallback vfc) {
    return verticesByPropertyKey(keys, vfc, this.getDefaultVertexOptFlag());
  }
  
  public abstract Iterator<Vertex> verticesByPropertyKey(String[] keys, VertexFilterCallback vfc, OptimizationFlag optFlag);
  
  
  // Uses the class-wide default degree of parallelism.
  public Iterator<Vertex> verticesByIds(Object[] ids) {
    return verticesByIds(ids, ms_defaultDOP);
  }
  
  public Iterator<Vertex> verticesByIds(Object[] ids, int dop) {
    return (Iterator<Vertex>)elements(ids, dop, Vertex.class);
  }
  
  // Returns one entry per requested id: either (id, property value) or null when no element exists
  // for that id. Results are grouped by worker, not by input position; for ids [a,b,c,d,e] and dop
  // 2, worker 0 handles a,c,e and worker 1 handles b,d, so the result order is a,c,e,b,d.
  @Override
  public final Iterator<Map.Entry<Object, Object>> getElementsProperties(final Object[] ids, String propertyName,
                                                                         int dop, Class<? extends Element> elementClass) {
    LinkedList<Map.Entry<Object, Object>> elements = new LinkedList<Map.Entry<Object, Object>>();
    // A null id array returns null rather than an empty iterator.
    if (ids == null)
      return null;
    
    // A dop larger than the number of ids is allowed; workers whose offset is past the end add
    // nothing.
    if (dop <= 0)
      dop = ms_defaultDOP;
    
    Thread[] threads = new Thread[dop];
    WorkerFailure failure = new WorkerFailure();
    OracleGetElementsPropertiesWorker[] opgIdWorkers = new OracleGetElementsPropertiesWorker[dop];
    for (int idx = 0; idx < dop; idx++){
      opgIdWorkers[idx] = new OracleGetElementsPropertiesWorker(ids, propertyName, elementClass, this, idx, dop);
      threads[idx] = new Thread(opgIdWorkers[idx]);
      // The shared handler records an exception thrown inside a worker so that the caller can
      // rethrow it after the join.
      threads[idx].setUncaughtExceptionHandler(failure);
      threads[idx].start();
    }
      
    // synch threads, make sure they are done
    for (int idx = 0; idx < dop; ) {
      try {
        threads[idx].join(); // join one at a time
        idx++;
      } catch (InterruptedException ex) {
        Message msg = new Message("ERR_HIT_INTERRUPT", "getElementsProperties(final long[] ids, String propertyName, int dop, Class<? extends Element> elementClass)");
        throw new OraclePropertyGraphException(msg.toString(), ex);
      }
    }
    
    // Runs after every worker has been joined, so the first recorded worker failure surfaces here
    // instead of partial results being returned.
    failure.rethrow();
    // aggregate from different worker
    for (int idx = 0; idx < dop; idx ++) {
      elements.addAll(opgIdWorkers[idx].getElements());
    }

    return elements.iterator();
  }
  
  // Fetches elements by id with dop stride workers, as in getElementsProperties, but drops ids
  // that match no element. Any elementClass other than Vertex.class is handled as edges, both by
  // the workers and in the aggregation below.
  protected final Iterator<? extends Element> elements(final Object[] ids, int dop, Class<? extends Element> elementClass) {
    LinkedList<? extends Element> elements = new LinkedList<Element>();
    if (ids == null)
      return null;
    
    if (dop <= 0)
      dop = ms_defaultDOP;
    
    Thread[] threads = new Thread[dop];
    WorkerFailure failure = new WorkerFailure();
    OracleGetElementsByIdsWorker[] opgIdWorkers = new OracleGetElementsByIdsWorker[dop];
    for (int idx = 0; idx < dop; idx++){
      opgIdWorkers[idx] = new OracleGetElementsByIdsWorker(ids, elementClass, this, idx, dop);
      threads[idx] = new Thread(opgIdWorkers[idx]);
      threads[idx].setUncaughtExceptionHandler(failure);
      threads[idx].start();
    }
      
    // synch threads, make sure they are done
    for (int idx = 0; idx < dop; ) {
      try {
        threads[idx].join(); // join one at a time
        idx++;
      } catch (InterruptedException ex) {
        Message msg = new Message("ERR_HIT_INTERRUPT", "elements(final long[] ids, int dop, Class<? extends Element> elementClass)");
        throw new OraclePropertyGraphException(msg.toString(), ex);
      }
    }

    failure.rethrow();
    // aggregate from different worker
    for (int idx = 0; idx < dop; idx ++) {
      for (Element v : opgIdWorkers[idx].getElements()) {
        if (v == null)
          continue;
        // Chooses the list's element type from elementClass, so the caller's unchecked cast to
        // Iterator<Vertex> or Iterator<Edge> holds.
        if (Vertex.class.equals(elementClass))
          ((LinkedList<Vertex>)elements).add((Vertex)v);
        else
          ((LinkedList<Edge>)elements).add((Edge)v);
      }
    }

    return elements.iterator();
  }
  
  /**
   * Keeps the first failure of the worker threads it is set on, for the caller to rethrow once
   * they are joined.
   */
  private static class WorkerFailure implements Thread.UncaughtExceptionHandler {
    /**
     * Volatile so that a value written on a worker thread is visible to the thread that calls
     * rethrow.
     */
    private volatile Throwable m_failure;

    public void uncaughtException(Thread t, Throwable e) {
      if (m_failure == null)
        m_failure = e;
    }

    /**
     * Does nothing when no worker failed; otherwise it wraps the stored throwable.
     */
    void rethrow() {
      if (m_failure != null)
        throw new OraclePropertyGraphException(m_failure);
    }
  }
  
  // Worker for elements(): it handles ids at positions offset, offset+dop, and so on, and keeps
  // only the elements that were found. Each worker owns its list, which the caller reads only
  // after join.
  protected class OracleGetElementsByIdsWorker implements Runnable {
    private Object[] requestedIds;
    private Class<? extends Element> elementClass;
    private OraclePropertyGraphBase opg;
    private int offset;
    private int dop;
    private List<Element> elements;
    
    public OracleGetElementsByIdsWorker(final Object[] ids, Class<? extends Element> elementClass, OraclePropertyGraphBase opg, int offset, int dop) {
      requestedIds = ids;
      this.elementClass = elementClass;
      this.opg = opg;
      this.offset = offset;
      this.dop = dop;
      this.elements = new LinkedList<Element>();
    }
    
    @Override
    public void run() {
      // Stride example: 7 ids, dop 3 and offset 1 visit positions 1 and 4.
      for (int idx = offset; idx < this.requestedIds.length; idx += dop) {
        Element element = null;
        if (Vertex.class.equals(this.elementClass))
          element = opg.getVertex(this.requestedIds[idx]);
        else
          element = opg.getEdge(this.requestedIds[idx]);
        if (element != null)
          this.elements.add(element);
      }      
    }
    
    public List<Element> getElements() {
      return this.elements;
    }
  }
  
  // The argument order differs from the four-argument overload (labels come before direction
  // here), and the dop is read afresh from ParametersBase instead of using the class-load default.
  public Iterator<Edge> adjacentEdgesFromVertices(final Object[] ids, String[] labels, Direction direction) {
    return adjacentEdgesFromVertices(ids, direction, labels, ParametersBase.getInstance().getDOP());
  }
  
  // Collects the edges adjacent to each listed vertex in the given direction and with the given
  // labels, using dop stride workers. Nothing removes duplicates: with Direction.BOTH and both
  // endpoints u and v of an edge u->v in ids, that edge is returned twice. Ids with no vertex are
  // skipped, and a null id array returns null.
  public final Iterator<Edge> adjacentEdgesFromVertices(final Object[] ids, Direction direction, String[] labels, int dop) {
    LinkedList<Edge> elements = new LinkedList<Edge>();
    
    if (ids == null)
      return null;
    if (dop <= 0)
      dop = ms_defaultDOP;
    
    Thread[] threads = new Thread[dop];
    WorkerFailure failure = new WorkerFailure();
    
    OracleGetAdjacentEdgesWorker[] opgIdWorkers = new OracleGetAdjacentEdgesWorker[dop];
    for (int idx = 0; idx < dop; idx++){
      opgIdWorkers[idx] = new OracleGetAdjacentEdgesWorker(ids, this, idx, direction, labels, dop);
      threads[idx] = new Thread(opgIdWorkers[idx]);
      threads[idx].setUncaughtExceptionHandler(failure);
      threads[idx].start();
    }
      
    // synch threads, make sure they are done
    for (int idx = 0; idx < dop; ) {
      try {
        threads[idx].join(); // join one at a time
        idx++;
      } catch (InterruptedException ex) {
        Message msg = new Message("ERR_HIT_INTERRUPT", "getElements(final long[] ids, int dop, Class<? extends Element> elementClass)");
        throw new OraclePropertyGraphException(msg.toString(), ex);
      }
    }
    
    // Surfaces the first worker failure only after all workers have finished.
    failure.rethrow();
    // aggregate from different worker
    for (int idx = 0; idx < dop; idx ++) {
      for (Edge e : opgIdWorkers[idx].getElements()) {
        elements.add(e);
      }
    }

    return elements.iterator();
    
  }
  
  public abstract OracleEdgeBase getEdgeInstance(OracleVertexBase outVertex, OracleVertexBase inVertex, String label,
                                                 Long id, boolean useCache, boolean loadProperties);
  
  // Worker for getElementsProperties. It keeps one slot per visited id, so each worker's list has
  // exactly as many entries as it has positions.
  protected class OracleGetElementsPropertiesWorker implements Runnable {
    private Object[] requestedIds;
    private String propertyName;
    private Class<? extends Element> elementClass;
    private OraclePropertyGraphBase opg;
    private int offset;
    private int dop;
    private List<Map.Entry<Object, Object>> elements;
    
    public OracleGetElementsPropertiesWorker(final Object[] ids, String propertyName, Class<? extends Element> elementClass, OraclePropertyGraphBase opg, int offset, int dop) {
      requestedIds = ids;
      this.propertyName = propertyName;
      this.elementClass = elementClass;
      this.opg = opg;
      this.offset = offset;
      this.dop = dop;
      this.elements = new LinkedList<Map.Entry<Object, Object>>();
    }
    
    @Override
    public void run() {
      for (int idx = offset; idx < this.requestedIds.length; idx += dop) {
        // Looks up a vertex when elementClass is Vertex.class and an edge for any other class.
        Element e = Vertex.class.equals(this.elementClass) ? 
                     opg.getVertex(this.requestedIds[idx]) : opg.getEdge(this.requestedIds[idx]);
        if (e != null)
          this.elements.add(new AbstractMap.SimpleEntry<Object,Object>(this.requestedIds[idx], e.property(propertyName).value()));
        else       
          this.elements.add(null); // we add a null in order to keep the same order
      }
    }
    
    public List<Map.Entry<Object, Object>> getElements() {
      return this.elements;
    }
  }
  
  // Worker for adjacentEdgesFromVertices; it requires v.edges to return an
  // OracleCommonIteratorBase so that the iterator can be closed.
  protected class OracleGetAdjacentEdgesWorker implements Runnable {
    private Object[] requestedIds;
    private OraclePropertyGraphBase opg;
    private int offset;
    private int dop;
    private Direction direction;
    private String[] labels;
    private List<Edge> elements;
    
    public OracleGetAdjacentEdgesWorker(final Object[] ids, OraclePropertyGraphBase opg, int offset, Direction direction, String labels[], int dop) {
      requestedIds = ids;
      this.opg = opg;
      this.offset = offset;
      this.dop = dop;
      this.direction = direction;
      this.elements = new LinkedList<Edge>();
      this.labels = labels;
    }
    
    @Override
    public void run() {
      for (int idx = offset; idx < this.requestedIds.length; idx += dop) {
        Vertex v = opg.getVertex(this.requestedIds[idx]);
        if (v == null)
          continue;
        // A null labels array is passed straight through to Vertex.edges.
        Iterator<Edge> edges = v.edges(direction, this.labels);
        try {
          while (edges != null && edges.hasNext()) {
            Edge e = edges.next();
            if (e != null)
              this.elements.add(e);
          }
        } finally {
          // The close in finally runs even when iteration throws, and it is skipped only when
          // edges returned null.
          if (edges != null)
            ((OracleCommonIteratorBase)edges).close();
        }
      }      
    }

    public List<Edge> getElements() {
      return this.elements;
    }
  }
  
  // Both vertex ids must be Long, because they are cast before delegating.
  public List<Vertex> getShortestPath(PgxGraph g, Vertex start, Vertex end, String weightPropertyName, List<Double> val)
    throws InterruptedException, ExecutionException {
    return getShortestPath(g, (Long)start.id(), (Long)end.id(), weightPropertyName, val);
  }
  
  // Adds the values in list order; an empty list gives 0.0 and a null list throws
  // IllegalArgumentException.
  public double sum(List<Double> val) {
    if (val == null) {
      Message msg = new Message("ERR_INPUT_LIST_NOT_NULL", "val");
      throw new IllegalArgumentException(msg.toString());
    }
    
    double dSum = 0d;
    for (int idx = 0; idx < val.size(); idx++) {
      dSum += val.get(idx);
    }
    
    return dSum;
  }
  
  // Derives a numeric id by hashing a prefixed string form of the id with HelperUtilities.hash64
  // and seed 0. Vertex.class or any subtype gets the vertex prefix, and every other class gets the
  // edge prefix. A null id produces a random UUID label, so each call with null gives a different
  // result.
  protected <T extends Element> Long getIDFromInternalLabel(Object id, Class<T> elementClass) {
    String idInternal = null;
    if (Vertex.class.isAssignableFrom(elementClass))
      idInternal = OraclePropertyGraphBase.getVertexInternalLabel(id);
    else
      idInternal = OraclePropertyGraphBase.getEdgeInternalLabel(id);
    
    if (ms_bDebug)
      ms_log.debug("addVertex: getVertexInternalLabel " + idInternal);
    
    return HelperUtilities.hash64(idInternal, 0, idInternal.length(), 0l);
  }
  
  // Runs Dijkstra in the PGX analyst with the named edge property as the cost, then maps each path
  // vertex back through this.getVertex. Returns null when no path exists. If weights is non-null,
  // it appends one value per hop (path length minus one values): the smallest Integer, Float or
  // Double weight among the out-edges from the previous vertex to the current one. For example,
  // path A,B,C with edges A->B weighted 3 and 5 and B->C weighted 2 yields [3.0, 2.0].
  public List<Vertex> getShortestPath(PgxGraph g, Long startVertexID, Long endVertexID, String weightPropertyName, List<Double> weights)
    throws InterruptedException, ExecutionException {
    Analyst analyst = g.getSession().createAnalyst();
    PgxPath<Long> path = analyst.shortestPathDijkstra(g, 
                                                g.getVertex(startVertexID),
                                                g.getVertex(endVertexID),
                                                g.getEdgeProperty(weightPropertyName));
    
    if (!path.exists())
      return null;
    
    ArrayList<Vertex> al = new ArrayList<Vertex>();
    int idx = 0;
    for (PgxVertex<Long> pv : path.getVertices()) {
      Vertex v = this.getVertex(pv.getId());
      al.add(v);
      
      // good point to get approximate distance between vertices
      if (weights != null && idx > 0) {
         Vertex vPre = al.get(idx-1);
      
         // sideeffect: get distance between two vertex
         if (ms_log.isDebugEnabled())
           ms_log.debug("getShortestPath: check from one vertex to another");
         Iterator<Edge> iterator = vPre.edges(Direction.OUT); // should be right going from source to sink
         double dMin = Double.POSITIVE_INFINITY;
         try {
           while (iterator.hasNext()) {
             Edge e = iterator.next();
             Vertex vDst = e.inVertex();
             // if same as destination, capture the cost
             if (vDst.id().equals(v.id())) {
               double d = Double.POSITIVE_INFINITY;
               Object val = e.property(weightPropertyName).value();
               // An edge whose weight is null is ignored, as are Long, Short and any other
               // non-Integer, Float or Double values below.
               if (val == null)
                 continue;
               if (val instanceof Integer)
                 d = ((Integer)val).intValue();
               else if (val instanceof Float)
                 d = ((Float)val).floatValue();
               else if (val instanceof Double)
                 d = ((Double)val).doubleValue();
               else {
                 ms_log.debug("getShortestPath: find an edge with a non-numeric type property value");
                 continue; // skip that edge
               }
               if (d < dMin)
                 dMin = d;
             }
           }
         } finally {
           ((OracleCommonIteratorBase)iterator).close();
         }
         
         // Positive infinity is appended when no usable edge links the two vertices.
         weights.add(dMin);
      }
      
      idx ++;
    }

    return al;
  }
  
  // Passed by the callback-based remove methods to updateGraph.
  ProgressListener m_pl = null;
  
  @Override
  public final ProgressListener getProgressListener() {
    return m_pl;
  }
  @Override
  public final void setProgressListener(ProgressListener pl) {
    m_pl = pl;
  }
  
  @Override
  public final <T extends Element> OracleIndex<T> createIndex(String indexName, Class<T> indexClass, Parameter... indexParameters) {
    
    // Index names must be unique per element class; a second create with the same name and class
    // throws IllegalArgumentException before the manager is called.
    if (this.getOracleIndexManager().indexAlreadyExists(indexName, indexClass)) {
      if (ms_bDebug)
        ms_log.debug("createIndex: the index with name "+indexName, "already exists");
      throw new IllegalArgumentException("Index already exists: " + indexName);
    }
  
    ms_log.debug("createIndex: create index from index manager");
    
    return this.getOracleIndexManager().createIndex(indexName, indexClass, this, indexParameters);
  }  
  
  @Override
  public OracleIndexParameters getDefaultIndexParameters() {
    // Created on first use and reused afterwards; setting it to null makes the next call create a
    // fresh default.
    if (m_indexParams == null) {
      ms_log.debug("getDefaultIndexParameters: initialize index parameters");
      m_indexParams = new OracleIndexParameters();
    }
    
    return m_indexParams;
  }
  
  // Maps a numeric type code to its value class, using the same codes as decodeObject; for
  // example, 7 gives Long. Unknown codes return null, whereas getDatatypeFromDatatypeCode throws
  // for them.
  protected static final Class<?> getClassFromType(int type) {
    Class<?> dtClazz = null;

    switch (type) {
      case 1:
        dtClazz = String.class;
        break;

      case 2:
        dtClazz = Integer.class;
        break;

      case 3:
        dtClazz = Float.class;
        break;

      case 4:
        dtClazz = Double.class;
        break;

      case 5:
        dtClazz = Date.class;
        break;

      case 6:
        dtClazz = Boolean.class;
        break;

      case 7:
        dtClazz = Long.class;
        break;

      case 8:
        dtClazz = Short.class;
        break;

      case 9:
        dtClazz = Byte.class;
        break;

      case 10:
        dtClazz = Character.class;
        break;
          
      case 20:
        dtClazz = SimpleSpatialDataWrapper.class;
        break;
        
      case 25:
        dtClazz = SimpleJsonDataWrapper.class;
        break;
        
      case 30:
        dtClazz = SimpleRdfDataWrapper.class;
        break;
          
      case 101:
        dtClazz = Serializable.class;
        break;

      default:
        break;
    }

    return dtClazz;
  }
  
  // ranks numeric types from narrowest to widest
  private static final Map<Class<?>, Integer> numericTypeOrder = new HashMap<Class<?>, Integer>();
  
  static {
    // Ranks run Byte=1, Short=2, Integer=3, Long=4, Float=5, Double=6; getCombinedType picks the
    // higher rank.
    int idx = 1;
    numericTypeOrder.put(Byte.class,   idx++);
    numericTypeOrder.put(Short.class,  idx++);
    numericTypeOrder.put(Integer.class,idx++);
    numericTypeOrder.put(Long.class,   idx++);
    numericTypeOrder.put(Float.class,  idx++);
    numericTypeOrder.put(Double.class, idx++);
  }
  
  // Returns the type both values can share: equal types stay as they are, two numeric types widen
  // to the higher rank (Integer with Long gives Long, Long with Float gives Float), and any other
  // mix gives String (Integer with Boolean gives String). type1 must not be null.
  protected static Class<?> getCombinedType(Class<?> type1, Class<?> type2) {
    Class<?> type = null;
    if (type1.equals(type2))
      type = type1;
    else {
      if (numericTypeOrder.containsKey(type1) && numericTypeOrder.containsKey(type2)) {
        if (numericTypeOrder.get(type1) > numericTypeOrder.get(type2))
          type = type1;
        else
          type = type2;
      } else
        type = String.class;
    }
    
    return type;
  }
  
  protected OracleIndexParameters m_indexParams;
  
  @Override
  public final void setDefaultIndexParameters(OracleIndexParameters indexParams) {
    ms_log.debug("setDefaultIndexParameters: set index parameters");
    m_indexParams = indexParams;
  }  
  
  // Null by default; the no-callback scan overloads pass these current values on.
  private VertexFilterCallback m_vfc = null;
  private EdgeFilterCallback m_efc = null;
  
  public final VertexFilterCallback getVertexFilterCallback() {
    return m_vfc;
  }
  
  public final EdgeFilterCallback getEdgeFilterCallback() {
    return m_efc;
  }
  
  public final void setVertexFilterCallback(VertexFilterCallback vfc) {
    m_vfc = vfc;
  }
  
  public final void setEdgeFilterCallback(EdgeFilterCallback efc) {
    m_efc = efc;
  }  
  
  // Null by default; the scan overloads pass these on as the optimization flag.
  private OptimizationFlag m_vof = null;
  private OptimizationFlag m_eof = null;  
  
  public final OptimizationFlag getDefaultVertexOptFlag() {
    return m_vof;
  }
  
  public final OptimizationFlag getDefaultEdgeOptFlag() {
    return m_eof;
  }
  
  // Rejects the four edge-related flags; null, DO_NOT_CREATE_OBJECT and JUST_VERTEX_ID are
  // accepted.
  public final void setDefaultVertexOptFlag(OptimizationFlag vof) {
    if (OptimizationFlag.JUST_EDGE_ID.equals(vof) || OptimizationFlag.JUST_LABEL_EDGE_ID.equals(vof) ||
        OptimizationFlag.JUST_LABEL_VERTEX_EDGE_ID.equals(vof) || OptimizationFlag.JUST_VERTEX_EDGE_ID.equals(vof)) {
      Message msg = new Message("ERR_OPT_FLAG_VERT_INVALID", vof);
      throw new OraclePropertyGraphException(msg.toString());
    }
    m_vof = vof;
  }
  
  public final void setDefaultEdgeOptFlag(OptimizationFlag eof) {
    // Only JUST_VERTEX_ID is rejected for edges; null and every other value are accepted.
    if (OptimizationFlag.JUST_VERTEX_ID.equals(eof)) 
      {
      Message msg = new Message("ERR_OPT_FLAG_EDGE_INVALID", eof);
      throw new OraclePropertyGraphException(msg.toString());
    }
    
    m_eof = eof;
  }
  
  @Override
  public final boolean isEmpty() throws IOException {
    // Short-circuits, so countEdges runs only when there are no vertices.
    return (countVertices() > 0 || countEdges() > 0) ? false : true;
  }  
  
  public final Object decodeObject(int iType, String szVal)
    throws NumberFormatException, DateTimeParseException, IOException, ParseException {
    // Decodes with this graph's own SimpleDateFormat for date values.
    return decodeObject(iType, szVal, this.m_sdf);
  }

  // Parses szVal according to the same type codes as getClassFromType; for example, (7, "42")
  // gives Long 42. Boolean code 6 is true only for exactly "Y", so "true" decodes as false.
  // Character code 10 takes the first character, so an empty string throws
  // StringIndexOutOfBoundsException. Codes with no branch throw InvalidPropertyTypeException.
  public final Object decodeObject(int iType, String szVal, SimpleDateFormat sdf)
    throws NumberFormatException, DateTimeParseException, IOException, ParseException {
    // honor type as given by decoding render
    if (iType == 2)
      return Integer.parseInt(szVal);
    else if (iType == 1)
      return szVal;
    else if (iType == 3)
      return Float.parseFloat(szVal);
    else if (iType == 4)
      return Double.parseDouble(szVal);
    else if (iType == 7)
      return Long.parseLong(szVal);
    else if (iType == 8)
      return Short.parseShort(szVal);
    else if (iType == 10)
      return szVal.charAt(0);
    else if (iType == 9)
      return Byte.parseByte(szVal);
    else if (iType == 6) {
      return "Y".equals(szVal) ? Boolean.TRUE : Boolean.FALSE;
    } else if (iType == 5) {
      // Dates go through the supplied formatter, so its pattern and time zone decide how the text
      // is read.
      return sdf.parse(szVal);
    } else if (iType == 20) {
      return SimpleSpatialDataWrapper.getInstance(szVal); // handle spatial data
    } else if (iType == 25) {
      return SimpleJsonDataWrapper.getInstance(szVal); // handle json data
    } else if (iType == 30) {
      return SimpleRdfDataWrapper.getInstance(szVal); // handle rdf data
    }else if (iType == 101) {
      return strToSerializable(szVal); // handle serializable
    } 
    else 
      throw new InvalidPropertyTypeException(iType, InvalidPropertyTypeException.CauseType.INVALID_PROPERTY_TYPE);
  }  
  
  // Same code-to-class table as getClassFromType, except that unknown codes throw
  // InvalidPropertyTypeException instead of returning null.
  public static final Class getDatatypeFromDatatypeCode(int iType)
    throws InvalidPropertyTypeException {
    // honor type as given by decoding render
    if (iType == 2)
      return Integer.class;
    else if (iType == 1)
      return String.class;
    else if (iType == 3)
      return Float.class;
    else if (iType == 4)
      return Double.class;
    else if (iType == 7)
      return Long.class;
    else if (iType == 8)
      return Short.class;
    else if (iType == 10)
      return Character.class;
    else if (iType == 9)
      return Byte.class;
    else if (iType == 6) {
      return Boolean.class;
    } else if (iType == 5) {
      return Date.class;
    } else if (iType == 20) {
      return SimpleSpatialDataWrapper.class; // handle spatial data
    } else if (iType == 25) {
      return SimpleJsonDataWrapper.class; // handle json data
    } else if (iType == 30) {
      return SimpleRdfDataWrapper.class; // handle rdf data
    }else if (iType == 101) {
      return Serializable.class; // handle serializable
    } 
    else {
      throw new InvalidPropertyTypeException(iType, InvalidPropertyTypeException.CauseType.INVALID_PROPERTY_TYPE);
    }
  }
  
  // Returns the instance used by the one-argument decodeObject, so any change made to it alters
  // how this graph decodes dates.
  public final SimpleDateFormat getSimpleDateFormat() {
    return m_sdf;
  }
  
  // Milliseconds plus an ISO offset; the static DateTimeFormatter uses the same pattern.
  private final SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
  // Assigned in the static block near the end of the class.
  private static final DateTimeFormatter ms_dtf;
  public static final DateTimeFormatter getDateTimeFormatter() {
    return ms_dtf;
  }

  public final Iterator<Vertex> verticesByProperty(String key, Object value) {
    // The wildcard default comes from the global ParametersBase setting.
    return verticesByProperty(key, value, ParametersBase.getInstance().getUseWildcards());
  }
  
  public final Iterator<Vertex> verticesByProperty(String key, Object value, boolean useWildCards) {
    // Whether the key is auto-indexed becomes the last flag (useLuceneSyntax) of the full
    // overload.
    return verticesByProperty(key, value, useWildCards, this.isVertexAutoIndexEnabled(key));
  }
  
  public final Iterator<Vertex> verticesByProperty(String key, Object value, Class<?> dtClass, boolean acceptWildcard) {
    return verticesByProperty(key, value, dtClass, acceptWildcard, this.isVertexAutoIndexEnabled(key));
  }
  
  @Override
  public Class getDatatypeClassFromValueObjForTextIndex(Object value) {
    return OracleIndexUtils.getDatatypeClass(value);
  }
  
  // Derives the value class from the text-index utilities. When that class is String and wildcards
  // are accepted, it passes a null class so that the implementation searches across all data
  // types. A null value passes a null class as well.
  public final Iterator<Vertex> verticesByProperty(String key, Object value, boolean acceptWildcard, boolean useLuceneSyntax) {
    
    if (value != null)
    {
      Class<?> dtClass = getDatatypeClassFromValueObjForTextIndex(value);
      if (ms_bDebug)
        ms_log.debug("vertices: dtClass<?>", dtClass);

      if (dtClass != null && String.class.isAssignableFrom(dtClass) && acceptWildcard) {
        // convert to null as instructed by application
        ms_log.debug("vertices: using a string value with no data type specified and wildcards, try all data types");
        dtClass = null;
      }
      return verticesByProperty(key, value, dtClass, acceptWildcard, useLuceneSyntax);
    }
    else
    {
      return verticesByProperty(key, null, null, acceptWildcard, useLuceneSyntax);
    }

  }

  public abstract Iterator<Vertex> verticesByProperty(String key, Object value, Class<?> dtClass, 
                                                      boolean acceptWildcard, boolean useLuceneSyntax);
  
  public final Iterator<Vertex> vertices(Object ...ids) {
    return elementsIterator(Vertex.class, ids);
  }

  // Null or empty ids fall back to a full vertex or edge scan. Otherwise the ids are checked with
  // ElementHelper.validateMixedElementIds, element arguments are reduced to their ids, and the
  // lookup runs through elements() with the default dop. Ids that match nothing are dropped
  // silently.
  protected <T extends Element> Iterator<T> elementsIterator(Class<T> elementClass, Object... ids) {
    if (ids == null || ids.length <= 0)
      if (Vertex.class.isAssignableFrom(elementClass))
        return (Iterator<T>)vertices();
      else
        return (Iterator<T>)edges();
    else {
      if (ids == null || ids.length <= 0)
        return Collections.emptyIterator();
      else     { 
        ElementHelper.validateMixedElementIds(elementClass, ids);
        Object[] validatedIds = null;
        // ElementHelper.validateMixedElementIds rejects arrays that mix element objects with plain
        // ids, so checking the first entry is enough to choose the branch.
        Object id = ids[0];                                       // validate just one, not all
        if (id instanceof Number || id instanceof String) {
          ms_log.debug("vertices: input objects are either String or Long object");
          validatedIds = ids;
        } else {                                                  // expecting a Vertex Object or Edge Object
          ms_log.debug("edges: input objects are Element objects");
          validatedIds = new Object[ids.length];
          for (int idx = 0; idx < ids.length; idx ++) {
            // Element arguments are replaced by their own ids before the parallel lookup.
            validatedIds[idx] = ((Element)ids[idx]).id();
          }
        }
        return (Iterator<T>)(Iterator<?>)elements(validatedIds, ms_defaultDOP, elementClass);
      }
    }
  }
  
  public final Iterator<Edge> edges(Object ...ids) {
    return elementsIterator(Edge.class, ids);
  }
  
  public final Iterator<Edge> edgesByProperty(String key, Object value) {
    // The wildcard default comes from the global ParametersBase setting.
    return edgesByProperty(key, value, ParametersBase.getInstance().getUseWildcards());
  }
  
  public final Iterator<Edge> edgesByProperty(String key, Object value, boolean useWildCard ) {
    // Whether the key is edge-auto-indexed becomes the useLuceneSyntax flag.
    return edgesByProperty(key, value, useWildCard, this.isEdgeAutoIndexEnabled(key));
  }
  
  public final Iterator<Edge> edgesByProperty(String key, Object value, Class<?> dtClass, boolean acceptWildcard) {
    return edgesByProperty(key, value, dtClass, acceptWildcard, this.isEdgeAutoIndexEnabled(key));
  }
  
  // Edge counterpart of verticesByProperty: a String value with wildcards accepted, or a null
  // value, is searched with a null data type class.
  public final Iterator<Edge> edgesByProperty(String key, Object value, boolean acceptWildcard, boolean useLuceneSyntax) {
    
    if (value != null)
    {
      Class<?> dtClass = getDatatypeClassFromValueObjForTextIndex(value);
      if (ms_bDebug)
      {
        ms_log.debug("edges: dtClass<?>", dtClass);
        ms_log.debug("edges: val ", value);
        ms_log.debug("edges: val class ", value.getClass());
      }
      
      if (dtClass != null && String.class.isAssignableFrom(dtClass) && acceptWildcard) {
        // convert to null as instructed by application
        ms_log.debug("edges: using a string value with no data type specified and wildcards, try all data types");
        dtClass = null;
      }
      
      return edgesByProperty(key, value, dtClass, acceptWildcard, useLuceneSyntax);
    }
    else
    {
      return edgesByProperty(key, null, null, acceptWildcard, useLuceneSyntax);
    }

  }
  
  public abstract Iterator<Edge> edgesByProperty(String key, Object value, Class<?> dtClass, boolean acceptWildcard, 
                                                 boolean useLuceneSyntax);
 
  // Default 30; the setter keeps the old value and only logs an error for zero or negative input.
  private int m_iBatchSize = 30;
  
  public int getBatchSize() {
    return m_iBatchSize;
  }
  
  public void setBatchSize(int batchsize) {
    if (batchsize > 0)
      m_iBatchSize = batchsize;
    else {
      ms_log.error("setBatchSize: batch size can not be smaller than 0");
    }
  }
  
  public abstract Edge addEdge(Object id, Vertex outVertex, Vertex inVertex, String label);
  
  public abstract Vertex addVertexById(Object id);
  
  // Builds "T" plus id.toString(), or "E" plus a random UUID when the id is null. Long 5 and
  // String "5" both give "T5", and so hash to the same id in getIDFromInternalLabel.
  protected static final String getEdgeInternalLabel(Object id) {
    StringBuilder sb = new StringBuilder();
    
    if (id == null)
      sb.append("E").append(UUID.randomUUID());
    else
      sb.append("T").append(id.toString());
    
    return sb.toString();
  }
  
  // Vertex counterpart: "S" plus id.toString(), or "V" plus a random UUID when the id is null.
  protected static final String getVertexInternalLabel(Object id) {
    StringBuilder sb = new StringBuilder();
    
    if (id == null)
      sb.append("V").append(UUID.randomUUID());
    else
      sb.append("S").append(id.toString());
    
    ms_log.debug("getVertexInternal: produced string id " + id);
    
    return sb.toString();
  }
  
  public abstract Edge getEdge(Object id);
  
  // A Long is returned unchanged and any other value is parsed from its toString: Integer 7 gives
  // 7L, "abc" throws NumberFormatException, and null throws the shared ms_nfe.
  protected static final Long getObjectIdIfLongType(Object id) throws NumberFormatException{
    if (id == null) throw ms_nfe;
    if (id instanceof Long)
      return (Long)id;
    else
      return Long.valueOf(id.toString());
  }
  
  public abstract Vertex getVertex(Object id);
  
  public abstract void removeEdge(Edge edge);

  // Only logs; queued operations are unaffected.
  public final void startTransaction() {
    ms_log.debug("startTransaction: start");
  }
  
  // Only logs; queued operations stay in the queue.
  public void rollback() {
    ms_log.debug("rollback: start. no op ");
  }
  
  public final void commitIndices() {
    ms_log.debug("commitIndices: commit indices");
    this.getOracleIndexManager().commitIndices();
  }
  
  // Default 100. Lowering it does not flush by itself; the next maintainQueue call flushes if the
  // queue is then over the new limit.
  private int m_iVecQueueSize = 100;
  public final void setQueueSize(int size) {
    if (size <= 0)
      throw new IllegalArgumentException("setQueueSize: size cannot be zero or negative");
    m_iVecQueueSize = size;
  }
  public final int getQueueSize() {
    return m_iVecQueueSize;
  }
  
  // Accumulated by flushUpdates only while progress display is on; the two reset methods clear
  // them independently.
  protected long m_lTimeSpentInRefreshIndices = 0l;
  protected long m_lCountRefreshIndicesCall = 0l;
  
  public long getTimeSpentOnRefreshIndices() {
    return m_lTimeSpentInRefreshIndices;
  }
  
  public long getNumRefreshIndicesCall() {
    return m_lCountRefreshIndicesCall;
  }
  
  public void resetTimeSpentOnRefreshIndices() {
    m_lTimeSpentInRefreshIndices = 0l;
  }
  
  public final void resetNumRefreshIndicesCall() {
    m_lCountRefreshIndicesCall = 0l;
  }
  
  private boolean m_bSolrJavaBinFormat;
  
  public final boolean useSolrJavaBinFormat() {
    return m_bSolrJavaBinFormat;
  }
  
  public final void setSolrJavaBinFormat(boolean bSolrJavaBinFormat) {
    m_bSolrJavaBinFormat = bSolrJavaBinFormat;
  }

  public final boolean isTransientPropertyGraphInstance() {
    return m_bTransientGraph;
  }

  // When true, the remove* methods throw before doing any work; consumeAndUpdateDataFromIterators
  // clears it on each per-iterator graph.
  protected boolean m_bTransientGraph = false;
  // Fixed byte limits reported by the getters below; this class offers no setters for them.
  private long maxValueLengthAllowed = 15000l;
  private long maxLabelLengthAllowed = 3100l;
  private long maxPropertyNameLengthAllowed = 15000l;
  
  public final void setTransientPropertyGraphInstance(boolean flag) {
    m_bTransientGraph = flag;
  }
  
  public final boolean isShutdown() {
    return this.m_bShutdownCalled;
  }
  
  public final boolean isDisposed() {
    return this.m_bDisposed;
  }
  
  // Read once per instance at construction; it turns on refresh timing in flushUpdates and the
  // thread-start log in consumeAndUpdateDataFromIterators.
  private boolean m_bShowProgress = ParametersBase.getInstance().showProgress();
  
  // A non-null id becomes the key-value pair (T.id, id); a null id creates a vertex with no
  // properties and no explicit label.
  public final Vertex addVertex(Object id) {
    if (id != null)
      return addVertex(org.apache.tinkerpop.gremlin.structure.T.id, id);
    else
      return addVertex((Object[])null);
  }
  
  // Checks the key-value array, pulls out the id and label (Vertex.DEFAULT_LABEL when none is
  // given), creates the vertex by id, sets the label, then attaches the remaining pairs.
  // ElementHelper.attachProperties skips the T.id and T.label keys.
  public final Vertex addVertex(Object... keyValues) {
    if (keyValues == null)
      return this.addVertexById(null);
    
    ElementHelper.legalPropertyKeyValueArray(keyValues);
    final Object idValue = ElementHelper.getIdValue(keyValues).orElse(null);
    
    if (ms_bDebug)
      ms_log.debug("addVertex(Object...): started with id, ", idValue);
    
    final String label = ElementHelper.getLabelValue(keyValues).orElse(Vertex.DEFAULT_LABEL);
    
    if (ms_bDebug)
      ms_log.debug("addVertex(Object...): using label, "+label);
    
    OracleVertexBase vertex = (OracleVertexBase)this.addVertexById(idValue);
    
    vertex.setLabel(label);
    ElementHelper.attachProperties(vertex, keyValues);
    return vertex;
  }
  
  public GraphComputer compute() throws IllegalArgumentException {
    throw new UnsupportedOperationException();
  }
  
  public <C extends GraphComputer> C compute(Class<C> graphComputerClass) throws IllegalArgumentException {
    throw new UnsupportedOperationException();
  }
  
  // Builds the source reflectively through a public constructor taking a Graph; any reflection
  // failure becomes an IllegalStateException.
  public <C extends TraversalSource> C traversal(Class<C> traversalSourceClass) {
    try {
      return traversalSourceClass.getConstructor(Graph.class).newInstance(this);
    } catch (final Exception e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
  
  // Null when the graph was built with an AbstractPgGraphConfig or with the no-argument
  // constructor.
  public  Configuration configuration() {
    return tinkerGraphConfig;
    
  }
  
  public final GraphTraversalSource traversal() {
    return new GraphTraversalSource(this);
  }
  
  public final Transaction tx() {
    // Always throws; this graph exposes no TinkerPop transactions, and writes go through the
    // update queue and commit instead.
    throw Exceptions.transactionsNotSupported();
  }
  
  public <I extends Io> I io(final Io.Builder<I> builder) {
    return (I) builder.graph(this).create();
  }
  
  public final Variables variables() {
    throw new OraclePropertyGraphException("not supported");
  }  
  
  public Features features() {
    // Returns the shared features instance, not a per-graph copy.
    return OraclePropertyGraphFeaturesBase.getInstance();
  }
  
  public abstract void commit();

  // Every element that is not an edge is cast to a vertex.
  protected final void addUpdatedElement(OracleElementBase e) {
    
    if (e instanceof OracleEdgeBase)
      addUpdatedEdge((OracleEdgeBase)e);
    else
      addUpdatedVertex((OracleVertexBase)e);
      
  }
  
  // Queues a plain add; flushUpdates later writes the edge without updating indices.
  public final void addUpdatedEdge(OracleEdgeBase e) {
    if (ms_bDebug) {
      ms_log.debug("addUpdatedEdge: adding e ", e);
    }
    maintainQueue(e, OraclePropertyGraphConstants.QueueAction.ADD);
  }
  
  public final void addUpdatedVertex(OracleVertexBase v) {
    if (ms_bDebug) {
      ms_log.debug("addUpdatedVertex: adding v ", v.id());
    }
    maintainQueue(v, OraclePropertyGraphConstants.QueueAction.ADD);
  }  
  
  protected final void addUpdatedElementWithIndices(OracleElementBase e) {
    
    if (e instanceof OracleEdgeBase)
      addUpdatedEdgeWithIndices((OracleEdgeBase)e);
    else
      addUpdatedVertexWithIndices((OracleVertexBase)e);
    
  }
  
  // Queues an add whose flush also updates indices.
  protected final void addUpdatedEdgeWithIndices(OracleEdgeBase e) {
    if (ms_bDebug) {
      ms_log.debug("addUpdatedEdgeWithIndices: adding e ", e);
    }   
    maintainQueue(e, OraclePropertyGraphConstants.QueueAction.ADD_UPDATE_INDICES);
  }
  
  final void addUpdatedVertexWithIndices(OracleVertexBase v) {
    if (ms_bDebug)
      ms_log.debug("addUpdatedVertexWithIndices: adding v ", v.id());
    maintainQueue(v, OraclePropertyGraphConstants.QueueAction.ADD_UPDATE_INDICES);
  }
  
  public abstract void removeVertex(Vertex vertex);

  public OracleVertexBase readVertexFromDB(Long lVID) throws IOException, ParseException {
    // Reads a fresh vertex (no existing instance, propOnly true).
    return readVertexFromDB(lVID, null, true) ; 
  }
  
  protected abstract OracleVertexBase readVertexFromDB(Long vId, OracleVertexBase v, boolean propOnly) throws IOException, ParseException;

  public OracleEdgeBase readEdgeFromDB(Long lEID) throws IOException, ParseException {
    // Reads a fresh edge (no existing instance, propOnly true).
    return readEdgeFromDB(lEID, null, true) ; 
  }
  
  protected abstract OracleEdgeBase readEdgeFromDB(Long eID, OracleEdgeBase e, boolean propOnly) throws IOException, ParseException;

  
  @Override
  public final String toString() {
    ms_log.debug("toString: starts");
    // Lower-cased simple class name plus the graph name; for example, a subclass MyGraph named g
    // prints "mygraph with name g".
    return this.getClass().getSimpleName().toLowerCase() + " with name " + this.getGraphName();
  }
  
  public boolean supportVertexLabels() {
    return true;
  }
  
  public long getMaxValueLengthAllowedInBytes() {
    return this.maxValueLengthAllowed;
  }

  public long getMaxLabelLengthAllowedInBytes() {
    return this.maxLabelLengthAllowed;
  }

  public long getMaxPropertyNameLengthAllowedInBytes() {
    return this.maxPropertyNameLengthAllowed;
  }
  
  static {
    // Same pattern as m_sdf; used by getStringForObj for Instant and OffsetDateTime values.
    ms_dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
  }
  
  public void removeEdges(Long[] ids) {
    // The dop is read from ParametersBase on each call.
    removeEdges(ids, ParametersBase.getInstance().getDOP());
  }

  // Loads the existing edges in parallel (ids that match nothing are skipped), queues a removal
  // for each through removeEdge, then calls commit. A null array does nothing, and a transient
  // graph throws before any lookup.
  public void removeEdges(Long[] ids, int dop) {
    if (ids == null) {
      ms_log.debug("removeEdges: edge ids array is null. Do nothing.");
      return;
    }

    if (this.isTransientPropertyGraphInstance())
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");
    
    Iterator<Edge> edges = this.edgesByIds(ids, dop); // parallel
    
    if (edges == null)
      return;
    
    while (edges.hasNext())
      removeEdge(edges.next());     // aggregate into update queue
    
    commit();
  }

  public void removeEdges(EdgeOpCallback eoc) {
    removeEdges(eoc, ParametersBase.getInstance().getDOP());
  }

  public void removeEdges(EdgeOpCallback eoc, int dop) {
    if (eoc == null) {
      ms_log.debug("removeEdges: opcallback is null. Do nothing.");
      return;
    }
    
    if (this.isTransientPropertyGraphInstance())
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");
    
    // Delegates to updateGraph with REMOVE_ENTITY and the graph's current progress listener.
    this.updateGraph(eoc, true, dop,
                     this.getProgressListener(), OpCallback.UpdateType.REMOVE_ENTITY);
  }
  
  public void removeVertices(VertexOpCallback voc) {
    removeVertices(voc, ParametersBase.getInstance().getDOP());
  }

  public void removeVertices(VertexOpCallback voc, int dop) {
    if (voc == null) {
      ms_log.debug("removeVertices: opcallback is null. Do nothing.");
      return;
    }
    
    if (this.isTransientPropertyGraphInstance())
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");
    
    
    // Delegates to updateGraph with REMOVE_ENTITY and the graph's current progress listener.
    this.updateGraph(voc, true, dop,
                     this.getProgressListener(), OpCallback.UpdateType.REMOVE_ENTITY);
  }
  
  public void removeVertices(Long[] ids) {
    removeVertices(ids, ParametersBase.getInstance().getDOP());    
  }

  // Vertex counterpart of removeEdges: parallel lookup, one queued removeVertex per vertex found,
  // then commit.
  public void removeVertices(Long[] ids, int dop) {
    if (ids == null) {
      ms_log.debug("removeVertices: vertex ids array is null. Do nothing.");
      return;
    }

    if (this.isTransientPropertyGraphInstance())
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");
    
    Iterator<Vertex> vertices = this.verticesByIds(ids, dop); // parallel
    
    if (vertices == null)
      return;
    
    while (vertices.hasNext())
      removeVertex(vertices.next());     // aggregate into update queue
    
    commit();
  }  
  
  protected abstract <T extends Element> OraclePropertyGraphBase getPropertyGraphFromIterator(boolean isVertex, 
    Iterator<T> elements);
  
  // Starts one thread per iterator, each running OpCallback oc with the given update type over its
  // own iterator. For each iterator it first obtains a graph from getPropertyGraphFromIterator and
  // marks it non-transient so that updates are allowed. After every thread has been joined, each
  // of those graphs is committed and then closed.
  protected final <T extends Element> void consumeAndUpdateDataFromIterators(Iterator<T>[] itElemsArray, boolean isVertex, 
                                                               OpCallback<T> oc,
                                                               OpCallback.UpdateType updateType, ProgressListener pl)
    throws InterruptedException, IOException {
   
    Thread[] threads = new Thread[itElemsArray.length];
    OraclePropertyGraphBase[] opgs = new OraclePropertyGraphBase[itElemsArray.length];
    
    for (int idx = 0; idx < itElemsArray.length; idx++) {
      Iterator<T> itElems = itElemsArray[idx];
      opgs[idx] = getPropertyGraphFromIterator(isVertex, itElems);
      // Without this, the remove and update paths of a per-iterator graph that is still marked
      // transient would refuse work.
      opgs[idx].setTransientPropertyGraphInstance(false);
   // assign each thread one block of iterator
      OracleGraphUpdateWorker<T> elementWorker = new OracleGraphUpdateWorker<T>(itElems, idx,
                                                                 oc,
                                                                 updateType,
                                                                 pl);
      threads[idx] = new Thread(elementWorker, elementWorker.getName());
      threads[idx].start();
      if (m_bShowProgress)
        ms_log.debug("updateGraph: start worker thread " + idx);
    }

    // Joins every thread before any commit; if a join is interrupted, the InterruptedException
    // propagates before any graph is committed or closed.
    for (int idx = 0; idx < threads.length; idx++) {
      if (threads[idx] != null)
        threads[idx].join();
    }
    
    for (int idx = 0; idx < opgs.length; idx++) {
      if (opgs[idx] != null) {
        // Commit comes before close, so each per-iterator graph's pending work is committed before
        // that graph is closed.
        opgs[idx].commit();
        opgs[idx].close();
      }
    }
  }  
  
}
