/*
 * Keeps an in-memory index for a MemGraph that maps each element id to the keys and values indexed
 * for it. It answers exact lookups by comparing the string forms of the stored and the asked
 * values. MemIndexManager creates each instance and owns the list of indexed keys, so
 * containsIndexedKey and getIndexedKeys read the manager's metadata while the entries live here.
 * The manager feeds auto indices through index on each save, and reindexElements rebuilds the
 * entries from every vertex or edge of the graph. Results are resolved back to graph elements by
 * id at query time, as vertices or edges according to the index class.
 */
package oracle.pg.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.pg.text.OracleAutoIndex;
import oracle.pg.text.IndexParametersBase;
import oracle.pg.text.OracleIndexParameters;
import oracle.pg.text.Parameter;

import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Vertex;
import org.apache.tinkerpop.gremlin.structure.util.CloseableIterator;

/**
 * An index of MemIndexManager, manual or automatic: for each element id, the indexed keys and
 * values. A text query is "key:value".
 */
public class MemIndex<T extends Element> implements OracleAutoIndex<T>
{
  private final String m_szName;
  private final Class<T> m_indexClass;
  /**
   * Read by MemIndexManager to tell auto indices from manual ones when it filters its list.
   */
  final boolean m_bAuto;
  private final Parameter[] m_params;
  private final MemGraph m_graph;
  private final MemIndexManager m_oim;
  /**
   * Insertion-ordered, so lookups return elements in the order they were first indexed; an element
   * re-indexed through index is removed first and so moves to the end.
   */
  private final Map<Object, Map<String, Object>> m_entries = new LinkedHashMap<>();
  /**
   * Counts calls to close, and closes exposes the count so a caller can check how often the index
   * was closed.
   */
  private int m_iCloses;

  MemIndex(String szName, Class<T> indexClass, boolean bAuto, Parameter[] params, MemGraph graph, MemIndexManager oim)
  {
    m_szName = szName;
    m_indexClass = indexClass;
    m_bAuto = bAuto;
    m_params = params;
    m_graph = graph;
    m_oim = oim;
  }

  /** Indexes the element's values of the indexed keys. */
  void index(Element e)
  {
    // Dropping the old entry first means a key the element no longer has, or no longer indexes,
    // leaves no stale value; an element with no indexed key ends with no entry at all.
    m_entries.remove(e.id());
    for (String key : e.keys())
      if (containsIndexedKey(key))
        put(key, e.value(key), (T) e);
  }

  public void put(String key, Object value, T element)
  {
    // Creates the element's key map on first use; a second put for the same key replaces the
    // value, so an element holds one value per key.
    m_entries.computeIfAbsent(element.id(), id -> new LinkedHashMap<>()).put(key, value);
  }

  public CloseableIterator<T> get(String key, Object value)
  {
    List<T> found = new ArrayList<>();
    m_entries.forEach((id, kv) -> {
      // Values match by their String.valueOf forms, so the integer 30 and the string "30" find
      // each other, and a stored null matches an asked null or the string "null".
      if (kv.containsKey(key) && String.valueOf(kv.get(key)).equals(String.valueOf(value)))
        found.add((T) (Vertex.class.isAssignableFrom(m_indexClass) ? m_graph.getVertex(id) : m_graph.getEdge(id)));
    });
    return new MemGraph.MemIterator<T>(m_graph, found);
  }

  public CloseableIterator<T> get(Object query)
  {
    // The query must be a String with a colon; the limit of 2 splits only at the first colon, so
    // "name:a:b" looks up key name with value "a:b".
    String[] kv = ((String) query).split(":", 2);
    return get(kv[0], kv[1]);
  }

  public long count(String key, Object value)
  {
    long n = 0;
    // Counts by walking the whole result of get, so it costs as much as the lookup itself.
    for (Iterator<T> it = get(key, value); it.hasNext(); it.next())
      n++;
    return n;
  }

  public void remove(T element)
  {
    m_entries.remove(element.id());
  }

  public void remove(String key, Object value, T element)
  {
    // An element without an entry is looked up in a throwaway empty map, so removing from it does
    // nothing.
    m_entries.getOrDefault(element.id(), new LinkedHashMap<>()).remove(key);
  }

  public void removeAll(String key)
  {
    // Drops the key from every element's map; an element left with no keys keeps an empty entry
    // that matches no lookup.
    m_entries.values().forEach(kv -> kv.remove(key));
  }

  public void clearIndex()
  {
    m_entries.clear();
  }

  public void dropIndex()
  {
    m_entries.clear();
    // Removes the index from the manager's metadata too, so the manager no longer lists it or its
    // keys.
    m_oim.m_indices.remove(m_szName);
    m_oim.m_keys.remove(m_szName);
  }

  public void close()
  {
    m_iCloses++;
  }

  public void commit()
  {
  }

  public int closes()
  {
    return m_iCloses;
  }

  public boolean containsIndexedKey(String key)
  {
    return m_oim.containsIndexedKeyFromDB(key, m_szName, m_indexClass);
  }

  public Set<String> getIndexedKeys()
  {
    // Returns a copy, so changing the set leaves the manager's key list as it is.
    return new HashSet<>(m_oim.getIndexedKeys(m_szName, m_indexClass));
  }

  public void reindexElements()
  {
    // Clearing first drops elements that were deleted from the graph; index then adds back each
    // current element that has an indexed key.
    m_entries.clear();
    (Vertex.class.isAssignableFrom(m_indexClass) ? m_graph.vertices() : m_graph.edges()).forEachRemaining(this::index);
  }

  public void reindexElements(String key)
  {
    // The key is not used: every indexed key of every element is rebuilt.
    reindexElements();
  }

  public SEARCH_ENGINE getSearchEngine()
  {
    Object engine = new IndexParametersBase(m_params, m_graph).getParametersMap().get(OracleIndexParameters.SEARCH_ENGINE_PARAMETER);
    // An absent or unknown engine parameter yields ORATEXT; only the Lucene and Solr values pick
    // the other two engines.
    return OracleIndexParameters.LUCENE_ENGINE.equals(engine) ? SEARCH_ENGINE.LUCENE
           : OracleIndexParameters.SOLR_ENGINE.equals(engine) ? SEARCH_ENGINE.SOLRCLOUD : SEARCH_ENGINE.ORATEXT;
  }

  public Parameter[] getParameters()
  {
    return m_params;
  }

  public OracleIndexParameters getOracleIndexParameters()
  {
    return new OracleIndexParameters(m_params);
  }

  public String getIndexName()
  {
    return m_szName;
  }

  public Class<T> getIndexClass()
  {
    return m_indexClass;
  }

  public String getGraphName()
  {
    return m_graph.getGraphName();
  }

  // ----- not used by the tested paths
  public void add(T element) { throw new UnsupportedOperationException(); }
  public long count(String key, Object value, boolean delPrevious) { throw new UnsupportedOperationException(); }
  public long count(String key, Object value, Class tClass, boolean delPrevious) { throw new UnsupportedOperationException(); }
  public CloseableIterator<T> get(String key, Object value, boolean exact) { throw new UnsupportedOperationException(); }
  public CloseableIterator<T> get(String key, Object value, Class tClass, boolean delPrevious) { throw new UnsupportedOperationException(); }
  public CloseableIterator<T>[] getPartitioned(Object[] keys, String key, Object value, boolean delPrevious, int partitions) { throw new UnsupportedOperationException(); }
  public CloseableIterator<T>[] getPartitioned(Object[] keys, Object value, int partitions) { throw new UnsupportedOperationException(); }
  public CloseableIterator<T>[] getPartitioned(Object[] keys, String key, Object value, Class tClass, boolean delPrevious, int partitions) { throw new UnsupportedOperationException(); }
  public int getTotalShards() { throw new UnsupportedOperationException(); }
  public String getDirectoryName() { throw new UnsupportedOperationException(); }
  public String getDocIdentifier() { throw new UnsupportedOperationException(); }
  public boolean isDelBatchEmpty() { throw new UnsupportedOperationException(); }
  public boolean isDelBatchFull() { throw new UnsupportedOperationException(); }
  public boolean isUpdatesBatchEmpty() { throw new UnsupportedOperationException(); }
  public boolean isUpdatesBatchFull() { throw new UnsupportedOperationException(); }
  public CloseableIterator<T> query(String queryString, Object idList, boolean validateKey) { throw new UnsupportedOperationException(); }
  public CloseableIterator<T> query(String key, Object value) { throw new UnsupportedOperationException(); }
  public void refreshIndex(long bufferSize, long timeToWait) { throw new UnsupportedOperationException(); }
  public String buildSearchTerm(String key, Object value) { throw new UnsupportedOperationException(); }
  public String buildSearchTerm(String key, Object value, Class tClass) { throw new UnsupportedOperationException(); }
  public Iterator<T> getElementsFromPG() { throw new UnsupportedOperationException(); }
  public Iterator<T> getElementsFromPG(String key) { throw new UnsupportedOperationException(); }
  public Iterator<T> getElementsFromPG(String[] keys) { throw new UnsupportedOperationException(); }
  public Iterator<T>[] getElementsFromPG(String[] keys, Object[] keyArray, int partitions) { throw new UnsupportedOperationException(); }
  public int getPartitionsNumber() { throw new UnsupportedOperationException(); }
  public void indexElements() { throw new UnsupportedOperationException(); }
  public void indexElementsPartitioned() { throw new UnsupportedOperationException(); }
  public List<String> loadIndexedKeys() { throw new UnsupportedOperationException(); }
  public void reindexElementsPartitioned(String key) { throw new UnsupportedOperationException(); }
  public void reindexElementsPartitioned() { throw new UnsupportedOperationException(); }
  public void reindexElements(String[] keys) { throw new UnsupportedOperationException(); }
  public void reindexElementsNoPartitioned(String[] keys) { throw new UnsupportedOperationException(); }
  public void reindexElementsPartitioned(String[] keys) { throw new UnsupportedOperationException(); }
  public Object[] getConnectionsArray() { throw new UnsupportedOperationException(); }
  public void closeConnectionsArray() { throw new UnsupportedOperationException(); }
}
