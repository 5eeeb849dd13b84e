package oracle.pg.common;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import oracle.pg.common.messages.MesgConsts;
import oracle.pg.text.OracleAutoIndex;
import oracle.pg.text.OracleIndex;
import oracle.pg.text.OracleIndexManager;
import oracle.pg.text.OracleIndexParameters;
import oracle.pg.text.OracleIndexUtils;
import oracle.pg.text.Parameter;

import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Vertex;
import org.apache.tinkerpop.gremlin.structure.util.CloseableIterator;

/**
 * The OracleIndexableGraph is an interface that defines associated helper methods and
 * constants.
 * 
 */
public interface OracleIndexableGraph extends MesgConsts, OracleMessageConstants {

  public static final SimpleLog ms_log = SimpleLog
      .getLog(OracleIndexableGraph.class);
  /**
   * Computed once when the interface is initialised, so later changes to the log level do not
   * affect the guarded debug calls.
   */
  public static final boolean  ms_bDebug = ms_log.isDebugEnabled();
  

  /**
   * Create a new index with given indexName, indexed class and given parameters.
   * 
   * @param indexName
   *          The name of index
   * @param indexClass
   *          The indexed class
   * @param params
   *          The index parameters
   * @return the created index
   * @see {@link Vertex},  {@link Edge}
   */
  public abstract <T extends Element> OracleIndex<T> createIndex(String indexName,
      Class<T> indexClass, Parameter... params);

  /**
   * Refresh all automatic indices defined on the graph.
   */
  public default void refreshAutoIndices() {
    // Unlike getIndex and similar methods, a graph without an index manager is silently skipped
    // here instead of raising an exception.
    if (this.getOracleIndexManager() == null)
      return;
    
    ms_log.debug("refreshAutoIndices: refresh automatic indices cache before starting");
    // The cache is refreshed before the auto indices so the refresh works from the manager's
    // current index list.
    this.getOracleIndexManager().refreshAllIndicesCache();
    ms_log.debug("refreshAutoIndices: executed");
    this.getOracleIndexManager().refreshAutoIndices();
  }

  /**
   * Delete the index by the given index name.
   * 
   * @param indexName
   *          The index name.
   */
  public default void dropIndex(String indexName) {
    // Without an index manager, dropping an index is a no-op, not an error.
    if (this.getOracleIndexManager() == null)
      return;
    
    if (ms_bDebug)
      ms_log.debug("dropIndex: executed with index ", indexName);
    
    this.getOracleIndexManager().dropIndex(indexName);
  }

  public abstract OracleIndexManager getOracleIndexManager();

  /**
   * Get the automatic index associated with the graph for given indexed class (Vertex.class,
   * Edge.class)
   * 
   * @param indexClass
   *          indexed Class
   * @return An associated automatic index
   */
  public default <T extends Element> OracleIndex<T> getAutoIndex(Class<T> indexClass) {
    // Throws OraclePropertyGraphException when no index manager exists; every later
    // getOracleIndexManager() call relies on this check.
    this.validateIndexManager();
    ms_log.debug("getAutoIndex: refresh indices cache before starting");
    this.getOracleIndexManager().refreshAllIndicesCache();
    OracleIndex<T> index = null;
    
    // isAssignableFrom lets subtypes of Vertex or Edge select the matching auto indexer; any other
    // Element class is rejected.
    if (Vertex.class.isAssignableFrom(indexClass)) {
      ms_log.debug("getAutoIndex: indexClass<?>is assignable from vertex");
      index = (OracleIndex<T>) this.getOracleIndexManager().getVertexAutoIndexer();
    } else if (Edge.class.isAssignableFrom(indexClass)) {
      ms_log.debug("getAutoIndex: indexClass<?>is assignable from edge");
      index = (OracleIndex<T>) this.getOracleIndexManager().getEdgeAutoIndexer();
    } else {
      throw new IllegalArgumentException("Class<?>is not indexable: " + indexClass);
    }

    return index;
  }

  /**
   * Get index associated with the graph by given name and indexed class (Vertex.class,
   * Edge.class)
   * 
   * @param indexName
   *          the name of index
   * @param indexClass
   *          indexed class
   * @return An associated index
   */
  public default <T extends Element> OracleIndex<T> getIndex(String indexName,
      Class<T> indexClass) {
    this.validateIndexManager();
    ms_log.debug("getIndex: refresh indices cache before starting");
    this.getOracleIndexManager().refreshAllIndicesCache();
    OracleIndex<T> index = null;

    if (Vertex.class.isAssignableFrom(indexClass)) {
      ms_log.debug("getIndex: indexClass<?>is assignable from vertex");

      // The auto index name is checked first, so a name equal to the vertex auto index name always
      // resolves to the auto indexer even if a manual index of that name exists.
      if (this.getOracleIndexManager()
          .getVertexAutoIndexName().equals(indexName)) { 
        // vertex auto index
        index = (OracleIndex<T>) this.getOracleIndexManager().getVertexAutoIndexer();
      } else if (this.getOracleIndexManager().existVertexIndex(indexName)) { 
          // vertex index
        ms_log.debug("getIndex: vertex index exists, get from index manager");
        index = this.getOracleIndexManager().getVertexIndex(indexName, false);
      } else if (this.getOracleIndexManager().existEdgeIndex(indexName)) {
          // it is an edge index, but not valid
        ms_log.debug("getIndex: index does not support vertex class");
        // A name that exists only as an edge index is an error for the vertex class rather than a
        // null result; a name that exists nowhere returns null.
        throw new IllegalStateException(indexName+" does not support class: "+indexClass);
      } else {
        ms_log.debug("getIndex: vertex index does not exists, return null");
      }
    } else if (Edge.class.isAssignableFrom(indexClass)) {
      ms_log.debug("getIndex: indexClass<?>is assignable from edge");
      if (this.getOracleIndexManager()
          .getEdgeAutoIndexName().equals(indexName)) {
        // edge auto index
        index = (OracleIndex<T>) this.getOracleIndexManager().getEdgeAutoIndexer();
      } else if (this.getOracleIndexManager().existEdgeIndex(indexName)) {
          // edge index
        ms_log.debug("getIndex: edge index exists, get from index manager");
        index = this.getOracleIndexManager().getEdgeIndex(indexName, false);
      } else if (this.getOracleIndexManager().existVertexIndex(indexName)) {
        ms_log.debug("getIndex: index does not support edge class");
        // Mirror of the vertex branch: a vertex-only index name requested as an edge index throws,
        // an unknown name returns null.
        throw new IllegalStateException(indexName+" does not support class: "+indexClass);
      } else {
        ms_log.debug("getIndex: edge index does not exists, return null");
      }
    } else {
      throw new IllegalArgumentException("Class<?>is not indexable: " + indexClass);
    }

    return index;
  }
  
  /**
   * Get an iterator of indices associated with this graph.
   * 
   * @return an iterator of indices associated with this graph.
   */
  public default Iterator<OracleIndex<? extends Element>> getIndices() {
    this.validateIndexManager();
    ms_log.debug("getIndices: executed");
    return this.getOracleIndexManager().getIndices();
  }

  /**
   * Delete all indices defined on the graph.
   */
  public default void dropAllIndices() {
    this.validateIndexManager();
    ms_log.debug("dropIndices: executed");
    this.getOracleIndexManager().dropAllIndices();
  }

  /**
   * Delete all manual indices defined on the graph
   */
  public default void dropAllManualIndices() {
    this.validateIndexManager();
    ms_log.debug("dropAllManualIndices: executed");
    this.getOracleIndexManager().dropAllManualIndices();
  }

  /**
   * Delete all automatic indices defined on the graph.
   */
  public default void dropAllAutoIndices() {
    this.validateIndexManager();
    ms_log.debug("dropAllAutoIndices: executed");
    this.getOracleIndexManager().dropAllAutoIndices();
  }

  /**
   * Create the key index using the given key and indexed Class (Vertex.class, Edge.class)
   * 
   * @see {@link Vertex}, {@link Edge}
   * @param key
   *          Property key to be indexed.
   * @param elementClass
   *          indexed Class
   */
  public default <T extends Element> void createKeyIndex(String key,
      Class<T> elementClass, Parameter... parameters) {
    // Checked before the manager so a null key fails even on a graph without an index manager.
    if (key == null) throw new OraclePropertyGraphException(MSG_IDX_KEY_NOT_NULL.toString());
    this.validateIndexManager();
    ms_log.debug("createKeyIndex: refresh indices cache before starting");
    this.getOracleIndexManager().refreshAllIndicesCache();
    if (Vertex.class.isAssignableFrom(elementClass)) {
      ms_log.debug("createKeyIndex: element class is vertex, get vertex auto indexer");
      if (!this.getOracleIndexManager().isVertexAutoIndexerEnabled()) {
        ms_log.debug("createKeyIndex: vertex auto index is not enabled, enable it");
        this.getOracleIndexManager().enableVertexAutoIndexer();
      }

      // The parameters are passed only to the lookup here; startAutoIndexingProperty is called
      // without them.
      if (this.getOracleIndexManager().getVertexAutoIndexer(parameters)
          .containsIndexedKey(key) == false) {
        if (ms_bDebug) ms_log.debug("createKeyIndex: add key  to vertex auto index");
        this.getOracleIndexManager().startAutoIndexingProperty(key,
            elementClass);
      } else {
        if (ms_bDebug) ms_log.debug("createKeyIndex: key  already indexed in ",
            "vertex auto index");
      }
    } else if (Edge.class.isAssignableFrom(elementClass)) {
      ms_log.debug("createKeyIndex: element class is edge, get edge auto indexer");
      if (!this.getOracleIndexManager().isEdgeAutoIndexerEnabled()) {
        ms_log.debug("createKeyIndex: edge auto index is not enabled, enable it");
        this.getOracleIndexManager().enableEdgeAutoIndexer();
      }
      if (this.getOracleIndexManager().getEdgeAutoIndexer(parameters)
          .containsIndexedKey(key) == false) {
        if (ms_bDebug) ms_log.debug("createKeyIndex: add key  to edge auto index");
        this.getOracleIndexManager()
            .startAutoIndexingProperty(key, elementClass);
      } else {
        if (ms_bDebug) ms_log.debug("createKeyIndex: key  already indexed in edge auto index");
      }
    } else {
      throw new IllegalArgumentException("Class<?>is not indexable: " + elementClass);
    }
  }
  

  /**
   * Create the key index using the array of keys and indexed Class (Vertex.class, Edge.class)
   * using the default index parameters.
   * 
   * @see {@link Vertex}, {@link Edge}
   * @param keys
   *          Property keys to be indexed.
   * @param elementClass
   *          indexed Class
   */
  public default <T extends Element> void createKeyIndex(String[] keys,
      Class<T> elementClass) {
    createKeyIndex(keys, elementClass,
      this.getDefaultIndexParameters().getParameters());
  }

  /**
   * Create the key index using the array of keys and indexed Class (Vertex.class, Edge.class).
   * 
   * @see {@link Vertex}, {@link Edge}
   * @param keys
   *          Property keys to be indexed.
   * @param elementClass
   *          indexed Class
   */
  public default <T extends Element> void createKeyIndex(String[] keys,
      Class<T> elementClass, Parameter... parameters) {
    // An empty array is rejected the same way as null, with the "keys not null" message.
    if (keys == null || keys.length <= 0) throw new OraclePropertyGraphException(MSG_IDX_KEYS_NOT_NULL.toString());
    if (this.getOracleIndexManager() == null) {
      ms_log.info("No indexmanager for graph was found, "
          + "index will not be created");
      return;
    }
    OracleIndexParameters tmpParams = this.getDefaultIndexParameters();
    // The caller's parameters become the graph default for the duration of the call, presumably so
    // the manager's indexer calls pick them up; the previous default is restored at the end, also
    // when an exception is thrown below.
    this.setDefaultIndexParameters(new OracleIndexParameters(parameters));
    try {
      ms_log.debug("createKeyIndex: refresh indices cache before starting");
      this.getOracleIndexManager().refreshAllIndicesCache();
      String key = null;
      if (Vertex.class.isAssignableFrom(elementClass)) {
        ms_log.debug("createKeyIndex: element class is vertex, get vertex auto indexer");
        if (!this.getOracleIndexManager().isVertexAutoIndexerEnabled()) {
          ms_log.debug("createKeyIndex: vertex auto index is not enabled, enable it");
          this.getOracleIndexManager().enableVertexAutoIndexer();
        }
        // Starts true so that a key array where every key is already indexed skips reindexing; one
        // unindexed key is enough to reindex the whole array, including keys already present.
        boolean bAlreadyIndexed = true;
        for (int i = 0; i < keys.length; i++) {
          key = keys[i];
          if ( this.getOracleIndexManager().getVertexAutoIndexer().containsIndexedKey(key))
            continue;
          else {
            if (ms_bDebug) ms_log.debug("createKeyIndex: key  not indexed, add to vertex auto index");
            bAlreadyIndexed = false;
            break;
          }
        }
      
        if (!bAlreadyIndexed) {
          if (ms_bDebug) ms_log.debug("createKeyIndex: reindex keys to vertex auto index");
          // All keys are passed, not just the missing ones, so already indexed keys in the array are
          // submitted again.
          this.getOracleIndexManager().startAutoIndexingProperties(keys, elementClass);
        }

      } else if (Edge.class.isAssignableFrom(elementClass)) {
        ms_log.debug("createKeyIndex: element class is edge, get edge auto indexer");
        if (!this.getOracleIndexManager().isEdgeAutoIndexerEnabled()) {
          ms_log.debug("createKeyIndex: edge auto index is not enabled, enable it");
          this.getOracleIndexManager().enableEdgeAutoIndexer();
        }
      
        // Same rule as the vertex branch: one missing key triggers indexing of the whole array.
        boolean bAlreadyIndexed = true;
        for (int i = 0; i < keys.length; i++) {
          key = keys[i];
          if ( this.getOracleIndexManager().getEdgeAutoIndexer().containsIndexedKey(key))
            continue;
          else {
            if (ms_bDebug) ms_log.debug("createKeyIndex: key  not indexed, add to vertex auto index");
            bAlreadyIndexed = false;
            break;
          }
        }
      
        if (!bAlreadyIndexed) {
          if (ms_bDebug) ms_log.debug("createKeyIndex: reindex keys to edge auto index");
          this.getOracleIndexManager().startAutoIndexingProperties(keys, elementClass);
        }

      } else {
        throw new IllegalArgumentException("Class<?>is not indexable: " + elementClass);
      }
    } finally {
      // Restores the default saved before the call.
      this.setDefaultIndexParameters(tmpParams);
    }
  }

  /**
   * Drop the key index on the graph.
   * 
   * @param key
   *          property key to be dropped.
   * @param elementClass
   *          indexed class
   */
  public default <T extends Element> void dropKeyIndex(String key,
      Class<T> elementClass) {
    // A null key is rejected before the manager check, so it fails even when there is no index
    // manager.
    if (key == null) throw new OraclePropertyGraphException(MSG_IDX_KEY_NOT_NULL.toString());
    
    if (this.getOracleIndexManager() == null) {
      ms_log.info("No index manager for graph was found, "
          + "index will not be dropped");
      return;
    }

    ms_log.debug("dropKeyIndex: refresh indices cache before starting");
    this.getOracleIndexManager().refreshAllIndicesCache();
    
    if (Vertex.class.isAssignableFrom(elementClass)) {
      ms_log.debug("dropKeyIndex: element class is vertex, get vertex auto indexer");
      // Disabled auto indexing means there is nothing to drop, so the call returns without error.
      if (!this.getOracleIndexManager().isVertexAutoIndexerEnabled()) {
        ms_log.debug("dropKeyIndex: vertex auto index is not enabled, do nothing");
        return;
      }
      ms_log.debug("dropKeyIndex: remove key from vertex auto index");
      this.getOracleIndexManager().stopAutoIndexingProperty(key, elementClass);
    } else if (Edge.class.isAssignableFrom(elementClass)) {
      ms_log.debug("dropKeyIndex: element class is edge, get edge auto indexer");
      if (!this.getOracleIndexManager().isEdgeAutoIndexerEnabled()) {
        ms_log.debug("dropKeyIndex: edge auto index is not enabled, do nothing");
        return;
      }
      ms_log.debug("dropKeyIndex: remove key from edge auto index");
      this.getOracleIndexManager().stopAutoIndexingProperty(key, elementClass);
    } else {
      ms_log.debug("dropKeyIndex: element class is not indexable");
      throw new IllegalArgumentException("Class<?>is not indexable: " + elementClass);
    }
  }

  /**
   * Drop keys index on the graph, using the default index parameters.
   * 
   * @param keys
   *          array of property keys to be dropped.
   * @param elementClass
   *          indexed class
   */
  public default <T extends Element> void dropKeyIndex(String[] keys,
      Class<T> elementClass) {
    dropKeyIndex(keys, elementClass, this.getDefaultIndexParameters().getParameters());
  }

  /**
   * This method to provide an interface for drop keys index using different settings.
   * 
   * @param keys
   *          array of property keys to be dropped.
   * @param elementClass
   *          indexed class
   */
  public default <T extends Element> void dropKeyIndex(String[] keys,
      Class<T> elementClass, Parameter... parameters) {
    if (keys == null || keys.length <= 0) throw new OraclePropertyGraphException(MSG_IDX_KEYS_NOT_NULL.toString());
    if (this.getOracleIndexManager() == null) {
      ms_log.info("No index manager for graph was found, "
          + "index will not be dropped");
      return;
    }
    OracleIndexParameters tmpParams = this.getDefaultIndexParameters();
    // Same swap as in the key-array createKeyIndex: tmpParams is restored at the end, on every exit
    // path.
    this.setDefaultIndexParameters(new OracleIndexParameters(parameters));
    try {
      ms_log.debug("dropKeyIndex: refresh indices cache before starting");
      this.getOracleIndexManager().refreshAllIndicesCache();
    
      if (Vertex.class.isAssignableFrom(elementClass)) {
        ms_log.debug("dropKeyIndex: element class is vertex, get vertex auto indexer");
        if (!this.getOracleIndexManager().isVertexAutoIndexerEnabled()) {
          ms_log.debug("dropKeyIndex: vertex auto index is not enabled, do nothing");
          return;
        }
        ms_log.debug("dropKeyIndex: remove keys from vertex auto index");
        this.getOracleIndexManager().stopAutoIndexingProperties(keys, elementClass);
      } else if (Edge.class.isAssignableFrom(elementClass)) {
        ms_log.debug("dropKeyIndex: element class is edge, get edge auto indexer");
        if (!this.getOracleIndexManager().isEdgeAutoIndexerEnabled()) {
          ms_log.debug("dropKeyIndex: edge auto index is not enabled, do nothing");
          return;
        }
        ms_log.debug("dropKeyIndex: remove keys from edge auto index");
        this.getOracleIndexManager().stopAutoIndexingProperties(keys, elementClass);
      } else {
        ms_log.debug("dropKeyIndex: element class is not indexable");
        throw new IllegalArgumentException("Class<?>is not indexable: " + elementClass);
      }
    } finally {
      this.setDefaultIndexParameters(tmpParams);
    }
  }

  /**
   * Get the default index parameters of the graph.
   * 
   * @return the default index parameters object
   */
  public abstract OracleIndexParameters getDefaultIndexParameters();

  /**
   * Get the index parameters associated with the index defined by name and Class
   * 
   * @param indexName
   *          index name
   * @param indexClass
   *          indexed clas
   * @return the associated index parameters object
   */
  public default <T extends Element> OracleIndexParameters getIndexParameters(String indexName,
      Class<T> indexClass) {
    // getIndex returns null for an unknown name, which is turned into an exception here, so this
    // method never returns null for a missing index.
    OracleIndex<T> index = this.getIndex(indexName, indexClass);
    if (index == null) {
      ms_log.debug("getIndexParameters: index not found");
      throw new OraclePropertyGraphException(MSG_TXT_IDX_NOT_FOUND.toString());
    }

    return index.getOracleIndexParameters();
  }

  /**
   * Get a set of indexed keys for given indexed class (Vertex.class, Edge.class)
   * 
   * @param elementClass
   *          indexed Class
   * @return a set of indexed keys associated with the class
   */
  public default <T extends Element> Set<String> getIndexedKeys(Class<T> elementClass) {
    
    if (this.getOracleIndexManager() == null) {
      ms_log.info("No index manager for graph was found");
      return Collections.<String> emptySet();
    }
    ms_log.debug("getIndexedKeys: refresh indices cache before starting");
    this.getOracleIndexManager().refreshAllIndicesCache();

    // Both the no-manager path and a disabled auto indexer yield an empty set, never null from
    // this method itself.
    Set<String> indexedKeys = Collections.<String> emptySet();
    if (Vertex.class.isAssignableFrom(elementClass)) {
      
      ms_log.debug("getIndexedKeys: element class is assignable from Vertex");
      if (!this.getOracleIndexManager().isVertexAutoIndexerEnabled()) {
        if (ms_bDebug) ms_log.debug("getIndexedKeys: vertex auto index is not enabled, ",
            "return empty set");
        return indexedKeys;
      }
      ms_log.debug("getIndexedKeys: get indexed keys from auto index");
      indexedKeys = this.getOracleIndexManager().getVertexAutoIndexer()
          .getIndexedKeys();
    } else if (Edge.class.isAssignableFrom(elementClass)) {
      ms_log.debug("getIndexedKeys: element class is assignable from edgex");
      if (!this.getOracleIndexManager().isEdgeAutoIndexerEnabled()) {
        if (ms_bDebug) ms_log.debug("getIndexedKeys: edge auto index is not enabled, return empty set");
        return indexedKeys;
      }
      ms_log.debug("getIndexedKeys: get indexed keys from auto index");
      indexedKeys = this.getOracleIndexManager().getEdgeAutoIndexer()
          .getIndexedKeys();
    } else {
      throw new IllegalArgumentException("Class<?>is not indexable: " + elementClass);
    }
    return indexedKeys;
  }

  /**
   * Set the default index parameters.
   * 
   * @param params
   *          index parameters configuration
   */
  public abstract void setDefaultIndexParameters(OracleIndexParameters params);
  
  /**
   * Use text search query to search auto indexed edges
   * @param query
   *   query
   * @return
   *   An iterator of homogeneous edges which match the criteria defined by query over auto indexed fields
   */
  public default CloseableIterator<Edge> edgesUsingTextSearch(String query) {
    this.validateIndexManager();
    
    OracleAutoIndex<Edge> autoIndex = this.getOracleIndexManager().getEdgeAutoIndexer();
    if (autoIndex == null) throw new OraclePropertyGraphException(MSG_E_AUTO_IDX_NOT_EXIST.toString());
    
    OracleIndex.SEARCH_ENGINE searchEngine = autoIndex.getSearchEngine();
    // Text queries are allowed only when the edge auto index uses Lucene or SolrCloud; any other
    // engine, including null, throws.
    if (!OracleIndex.SEARCH_ENGINE.LUCENE.equals(searchEngine) && !OracleIndex.SEARCH_ENGINE.SOLRCLOUD.equals(searchEngine)) {
      throw new OraclePropertyGraphException(MSG_E_AUTO_IDX_MUST_SOLR_OR_LUCENE.toString());
    }
    
    // The returned iterator is closeable; callers are expected to close it.
    return autoIndex.get(query);
    
  }


  /**
   * Get the datatype class of the given value object for text indexing
   * @param value
   *   value object
   * @return
   *   the datatype class of value
   */
  public default Class<?> getDatatypeClassFromValueObjForTextIndex(Object value) {
    return OracleIndexUtils.getDatatypeClass(value);
  }
  
  /**
   * Check if the edge key is auto indexed
   * @param key
   *   edge key
   * @return
   *   true if the key is auto indexed
   */
  public default boolean isEdgeAutoIndexEnabled(String key) {
    // Every missing piece (no manager, indexer disabled, indexer null) answers false instead of
    // throwing.
    if (this.getOracleIndexManager() != null &&
        this.getOracleIndexManager().isEdgeAutoIndexerEnabled()) {
      OracleAutoIndex<Edge> autoIndex = this.getOracleIndexManager().getEdgeAutoIndexer();
      if (autoIndex == null) return false;
      else {
        if (autoIndex.containsIndexedKey(key))
          return true;
        else return false;
      }
    } else return false;
  }
  
  /**
   * Check if the vertex key is auto indexed
   * @param key
   *   vertex key
   * @return
   *   true if the key is auto indexed
   */
  public default boolean isVertexAutoIndexEnabled(String key) {
    // Every missing piece (no manager, indexer disabled, indexer null) answers false instead of
    // throwing.
    if (this.getOracleIndexManager() != null &&
        this.getOracleIndexManager().isVertexAutoIndexerEnabled()) {
      OracleAutoIndex<Vertex> autoIndex = this.getOracleIndexManager().getVertexAutoIndexer();
      if (autoIndex == null) return false;
      else {
        if (autoIndex.containsIndexedKey(key))
          return true;
        else return false;
      }
    } else return false;
  }
  
  
  /**
   * Use text search query to search auto indexed vertices
   * @param query
   * @return
   *   An iterator of homogeneous vertices which match the criteria defined by query over auto indexed fields
   */
  public default CloseableIterator<Vertex> verticesUsingTextSearch(String query) {
    this.validateIndexManager();
    OracleAutoIndex<Vertex> autoIndex = this.getOracleIndexManager().getVertexAutoIndexer();
    if (autoIndex == null) throw new OraclePropertyGraphException(MSG_V_AUTO_IDX_NOT_EXIST.toString());
    OracleIndex.SEARCH_ENGINE searchEngine = autoIndex.getSearchEngine();
    // Vertex search has the same engine rule as edge search: Lucene or SolrCloud only.
    if (!OracleIndex.SEARCH_ENGINE.LUCENE.equals(searchEngine) && !OracleIndex.SEARCH_ENGINE.SOLRCLOUD.equals(searchEngine)) {
      throw new OraclePropertyGraphException(MSG_V_AUTO_IDX_MUST_SOLR_OR_LUCENE.toString());
    }
    
    return autoIndex.get(query);
  }

  /**
   * Make sure the index manager is instantiated
   */
  public default void validateIndexManager() {
    // Shared precondition for the methods that cannot work without a manager; methods that
    // tolerate a missing manager check for null themselves.
    if (this.getOracleIndexManager() == null) {
      throw new OraclePropertyGraphException("Index manager is not instantiated or graph is not indexable ");
    }
  }
  
}
