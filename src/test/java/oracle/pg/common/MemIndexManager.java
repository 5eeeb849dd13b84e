/*
 * Keeps index metadata for a MemGraph in two maps keyed by index name, one holding the MemIndex
 * objects and one their indexed keys, and answers the base manager's database-style hooks from
 * them. The getXxxFromPG hooks create indices through define, which fills both maps at once, and
 * the delete and drop hooks remove from both so they stay in step. indexElement is the save-time
 * path that passes an element to the vertex or edge auto index when that indexer is enabled.
 */
package oracle.pg.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.pg.text.OracleAutoIndex;
import oracle.pg.text.OracleIndex;
import oracle.pg.text.OracleIndexManager;
import oracle.pg.text.Parameter;

import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Vertex;

/**
 * The in-memory index engine of MemGraph. Its metadata "table" maps an index name to the index
 * and its indexed keys.
 */
public class MemIndexManager extends OracleIndexManager
{
  /**
   * Shares its names with m_keys: each name defined here has a key list there until a delete or
   * drop path removes both.
   */
  final Map<String, MemIndex<?>> m_indices = new LinkedHashMap<>();
  final Map<String, List<String>> m_keys = new LinkedHashMap<>();

  public MemIndexManager(OraclePropertyGraphBase opg)
  {
    super(opg);
  }

  /** What a backend does on saving an element with index updates: the auto index follows it. */
  void indexElement(OracleElementBase e, boolean updateIndices)
  {
    // Anything that is not a Vertex is treated as an edge; a disabled indexer leaves auto null, so
    // nothing is indexed.
    OracleAutoIndex auto = e instanceof Vertex ? (isVertexAutoIndexerEnabled() ? getVertexAutoIndexer() : null)
                                               : (isEdgeAutoIndexerEnabled() ? getEdgeAutoIndexer() : null);
    if (updateIndices && auto != null)
      ((MemIndex) auto).index(e);
  }

  private <T extends Element> MemIndex<T> define(String name, Class<T> indexClass, boolean auto, Parameter[] params)
  {
    // The cast means this manager works only when the graph it was built with is a MemGraph.
    MemIndex<T> index = new MemIndex<>(name, indexClass, auto, params, (MemGraph) m_opg, this);
    // Defining a name that already exists replaces the old index and resets its key list to empty.
    m_indices.put(name, index);
    m_keys.put(name, new ArrayList<>());
    return index;
  }

  private <T extends Element> List<OracleIndex<T>> select(Class<T> indexClass, Boolean auto)
  {
    return m_indices.values().stream()
      .filter(i -> (indexClass == null || indexClass.isAssignableFrom(i.getIndexClass())) && (auto == null || auto == i.m_bAuto))
      .map(i -> (OracleIndex<T>) i).collect(Collectors.toList());
  }

  protected List<OracleIndex> getAllIndicesFromDB()
  {
    return new ArrayList<>((List) select(null, null));
  }

  protected <T extends Element> List<OracleIndex<T>> getIndicesFromDB(Class<T> indexClass)
  {
    // Passes false, so only manual indices come back; auto indices are reached through
    // getAutoIndexFromDB.
    return select(indexClass, false);
  }

  protected <T extends Element> void addIndexMetadata(OracleIndex<T> index, String key)
  {
    // A null key adds nothing; the index name must already have a key list from define.
    if (key != null)
      m_keys.get(index.getIndexName()).add(key);
  }

  protected <T extends Element> void deleteIndexMetadata(String indexName, String key, Class<T> indexClass)
  {
    // A null key removes the whole index from both maps; otherwise only that key goes, and an
    // unknown name is left alone.
    if (key == null)
    {
      m_indices.remove(indexName);
      m_keys.remove(indexName);
    }
    else if (m_keys.containsKey(indexName))
      m_keys.get(indexName).remove(key);
  }

  protected void dropIndexMetadata()
  {
    m_indices.clear();
    m_keys.clear();
  }

  protected <T extends Element> boolean containsIndexedKeyFromDB(String key, String indexName, Class<T> indexClass)
  {
    // The class argument is not used; keys are looked up by index name only.
    return m_keys.containsKey(indexName) && m_keys.get(indexName).contains(key);
  }

  public <T extends Element> List<String> getIndexedKeys(String indexName, Class<T> indexClass)
  {
    // Returns the stored list itself, so edits through it change the metadata; an unknown name
    // gives null.
    return m_keys.get(indexName);
  }

  protected <T extends Element> boolean existsIndexInDB(String indexName, Class<T> indexClass)
  {
    return select(indexClass, null).stream().anyMatch(i -> i.getIndexName().equals(indexName));
  }

  protected <T extends Element> boolean existsIndexesInDB(Class<T> indexClass, boolean auto)
  {
    return !select(indexClass, auto).isEmpty();
  }

  protected <T extends Element> OracleAutoIndex<T> getAutoIndexFromDB(String key, Class<T> indexClass)
  {
    // Looked up by name alone, so the result is whatever index has that name.
    return (OracleAutoIndex<T>) m_indices.get(key);
  }

  protected OracleIndex getIndexFromDB(String key)
  {
    return m_indices.get(key);
  }

  protected void createIndexTable()
  {
  }

  protected OracleAutoIndex<Vertex> getVertexAutoIndexFromPG(Parameter[] params, boolean erase)
  {
    return define(getVertexAutoIndexName(), Vertex.class, true, params);
  }

  protected OracleIndex<Vertex> getVertexIndexFromPG(String indexName, Parameter[] params, boolean erase)
  {
    return define(indexName, Vertex.class, false, params);
  }

  protected OracleIndex<Edge> getEdgeIndexFromPG(String indexName, Parameter[] params, boolean erase)
  {
    return define(indexName, Edge.class, false, params);
  }

  protected OracleAutoIndex<Edge> getEdgeAutoIndexFromPG(Parameter[] params, boolean erase)
  {
    return define(getEdgeAutoIndexName(), Edge.class, true, params);
  }
}
