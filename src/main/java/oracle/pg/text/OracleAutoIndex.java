/*
 * Extends the base index contract with a set of indexed property keys and with methods that build
 * or rebuild the index from graph elements. These can work on the whole graph, on one key or on a
 * key array, either in one pass or split into partitions. Partitioned work goes with
 * getPartitionsNumber, the iterator arrays from getElementsFromPG, and a connection array obtained
 * from getConnectionsArray and released with closeConnectionsArray.
 */
package oracle.pg.text;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.util.CloseableIterator;

public interface OracleAutoIndex<T extends Element> extends OracleIndex<T> {

  public boolean containsIndexedKey(String key);

  Iterator<T> getElementsFromPG();

  @Override
  public CloseableIterator<T> get(String key, Object value, boolean exact);

  Iterator<T> getElementsFromPG(String key);

  Iterator<T> getElementsFromPG(String[] keys);

  Iterator<T>[] getElementsFromPG(String[] keys, Object[] keyArray,
      int partitions);

  public int getPartitionsNumber();

  Set<String> getIndexedKeys();

  void indexElements();

  void indexElementsPartitioned();

  List<String> loadIndexedKeys();

  void reindexElements(String key);

  void reindexElementsPartitioned(String key);

  void reindexElements();

  void reindexElementsPartitioned();

  void reindexElements(String[] keys);

  void reindexElementsNoPartitioned(String[] keys);

  void reindexElementsPartitioned(String[] keys);

  Object[] getConnectionsArray() throws Exception;

  void closeConnectionsArray();

}
