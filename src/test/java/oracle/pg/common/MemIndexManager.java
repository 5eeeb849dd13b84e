package oracle.pg.common;

import java.util.List;

import oracle.pg.text.OracleAutoIndex;
import oracle.pg.text.OracleIndex;
import oracle.pg.text.OracleIndexManager;
import oracle.pg.text.Parameter;

import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Vertex;

/**
 * The in-memory index engine of MemGraph: holds no index.
 */
public class MemIndexManager extends OracleIndexManager
{
  public MemIndexManager(OraclePropertyGraphBase opg)
  {
    super(opg);
  }

  void indexElement(OracleElementBase e, boolean updateIndices)
  {
  }

  protected List<OracleIndex> getAllIndicesFromDB()
  {
    return null;
  }

  protected <T extends Element> void addIndexMetadata(OracleIndex<T> index, String key)
  {
  }

  protected <T extends Element> boolean containsIndexedKeyFromDB(String key, String indexName, Class<T> indexClass)
  {
    return false;
  }

  protected <T extends Element> void deleteIndexMetadata(String indexName, String key, Class<T> indexClass)
  {
  }

  protected void dropIndexMetadata()
  {
  }

  protected <T extends Element> boolean existsIndexInDB(String indexName, Class<T> indexClass)
  {
    return false;
  }

  protected <T extends Element> boolean existsIndexesInDB(Class<T> indexClass, boolean auto)
  {
    return false;
  }

  protected <T extends Element> OracleAutoIndex<T> getAutoIndexFromDB(String key, Class<T> indexClass)
  {
    return null;
  }

  public <T extends Element> List<String> getIndexedKeys(String indexName, Class<T> indexClass)
  {
    return null;
  }

  protected OracleIndex getIndexFromDB(String key)
  {
    return null;
  }

  protected <T extends Element> List<OracleIndex<T>> getIndicesFromDB(Class<T> indexClass)
  {
    return null;
  }

  protected void createIndexTable()
  {
  }

  protected OracleAutoIndex<Vertex> getVertexAutoIndexFromPG(Parameter[] indexParameters, boolean erase)
  {
    return null;
  }

  protected OracleIndex<Vertex> getVertexIndexFromPG(String indexName, Parameter[] indexParameters, boolean erase)
  {
    return null;
  }

  protected OracleIndex<Edge> getEdgeIndexFromPG(String indexName, Parameter[] indexParameters, boolean erase)
  {
    return null;
  }

  protected OracleAutoIndex<Edge> getEdgeAutoIndexFromPG(Parameter[] indexParameters, boolean erase)
  {
    return null;
  }
}
