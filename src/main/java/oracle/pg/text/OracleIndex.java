/*
 * Declares the contract for an index over graph elements of type T, a vertex or an edge. It covers
 * adding and removing elements or key-value pairs, committing, counting and lookups, partitioned
 * lookups that return an array of iterators, and checks on the pending delete and update batches.
 * Its constants name the document fields that hold element ids and labels, and the one-character
 * codes that tag a value's data type.
 */
package oracle.pg.text;

import java.io.Serializable;
import java.util.Date;

import oracle.pg.common.SimpleJsonDataWrapper;
import oracle.pg.common.SimpleRdfDataWrapper;
import oracle.pg.common.SimpleSpatialDataWrapper;

import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.util.CloseableIterator;

public interface OracleIndex<T extends Element> {
  static public final String VERTEX_ID_PROP = "vid";
  static public final String VERTEX_LABEL_PROP = "vl";
  static public final String EDGE_ID_PROP = "eid";
  static public final String START_NODE_ID_PROP = "svid";
  static public final String END_NODE_ID_PROP = "dvid";
  static public final String EDGE_LABEL_PROP = "el";
  /**
   * The type codes run '1' to '9' and then 'A' to 'E', one character per supported value kind,
   * fourteen in all.
   */
  static final char TYPE_DT_STRING = '1';
  static final char TYPE_DT_DATE = '2';
  static final char TYPE_DT_BOOL = '3';
  static final char TYPE_DT_DOUBLE = '4';
  static final char TYPE_DT_INTEGER = '5';
  static final char TYPE_DT_FLOAT = '6';
  static final char TYPE_DT_SERIALIZABLE = '7';
  static final char TYPE_DT_LONG = '8';
  static final char TYPE_DT_SHORT = '9';
  static final char TYPE_DT_BYTE = 'A';
  static final char TYPE_DT_CHAR = 'B';
  static final char TYPE_DT_SPATIAL = 'C';
  static final char TYPE_DT_URI = 'D';
  static final char TYPE_DT_JSON = 'E';

  /**
   * Lists the fourteen value classes the index handles, the same fourteen that
   * OracleIndexUtils.getDatatypeClass can return. The order here differs from the TYPE_DT code
   * order; for example, Integer is second here but has code '5'.
   */
  static final Class m_dtValues[] = { 
     String.class,
     Integer.class, 
     Float.class, 
     Double.class, 
     Boolean.class, 
     Date.class,
     Long.class, 
     Character.class, 
     Byte.class,
     Short.class, 
     Serializable.class, 
     SimpleRdfDataWrapper.class, 
     SimpleJsonDataWrapper.class, 
     SimpleSpatialDataWrapper.class 
   };
   

  /**
   * The search engine choice as an enum; OracleIndexParameters stores its own engine setting as
   * the Integer 1 or 0 under SEARCH_ENGINE_PARAMETER, not as this enum.
   */
  public enum SEARCH_ENGINE {
    SOLRCLOUD, LUCENE, ORATEXT
  };

  public void add(T element);

  public void clearIndex();

  public void dropIndex();

  public void close();

  public void commit();

  public long count(String key, Object value, boolean delPrevious);

  public void put(String key, Object value, T element);

  public long count(String key, Object value, Class tClass, boolean delPrevious);

  public CloseableIterator<T> get(Object value);

  public CloseableIterator<T> get(String key, Object value, boolean delPrevious);

  public CloseableIterator<T> get(String key, Object value, Class tClass,
      boolean delPrevious);

  public CloseableIterator<T>[] getPartitioned(Object[] keys, String key,
      Object value, boolean delPrevious, int partitions);

  public CloseableIterator<T>[] getPartitioned(Object[] keys, Object value,
      int partitions);

  public CloseableIterator<T>[] getPartitioned(Object[] keys, String key,
      Object value, Class tClass, boolean delPrevious, int partitions);

  public int getTotalShards();

  public String getGraphName();

  public String getDirectoryName();

  public String getDocIdentifier();

  public Class<T> getIndexClass();

  public boolean isDelBatchEmpty();

  public boolean isDelBatchFull();

  public boolean isUpdatesBatchEmpty();

  public boolean isUpdatesBatchFull();

  public CloseableIterator<T> query(String queryString, Object idList,
      boolean validateKey);

  public void removeAll(String key);

  public void remove(T element);

  public void remove(final String key, final Object value, final T element);

  public void refreshIndex(long bufferSize, long timeToWait);

  public Parameter[] getParameters();

  public OracleIndexParameters getOracleIndexParameters();

  public SEARCH_ENGINE getSearchEngine();

  public String buildSearchTerm(String key, Object value);

  public String buildSearchTerm(String key, Object value, Class tClass);

  /** The name of the index
   * @return string of the name of the index
   */
  public String getIndexName();

  public long count(String key, Object value);

  public CloseableIterator<T> get(String key, Object value);

  public CloseableIterator<T> query(String key, Object value);

}
