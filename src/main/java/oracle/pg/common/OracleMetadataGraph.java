package oracle.pg.common;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.tinkerpop.gremlin.structure.Element;

/**
 * Graph-wide counts, ID ranges and property-name scans. Each overload without a DOP takes it from
 * ParametersBase on every call, and each without a listener uses getProgressListener().
 * Implementers only write the abstract full-argument forms.
 */
public interface OracleMetadataGraph
{
  /**
   * Count edges
   * @return count of edges
   */
  public default long countEdges(){
    // The DOP is read from the shared ParametersBase instance at call time, so a changed setting
    // applies to the next call.
    return countEdges(ParametersBase.getInstance().getDOP(), getProgressListener());
  }

  /**
   * Count edges
   * @param dop 
   * @return count of edges
   */
  public default long countEdges(int dop){
    return countEdges(dop, getProgressListener());
  }
  
  /**
   * Count edges
   * @param dop 
   * @param progressListener progress listener for job execution and retrieving partial results
   * @return count of edges
   */
  public long countEdges(int dop, ProgressListener progressListener);

  /**
   * Count vertices
   * @return count of vertices
   */
  public default long countVertices(){
    return countVertices(ParametersBase.getInstance().getDOP(), getProgressListener());
  }

  /**
   * Count vertices
   * @param dop 
   * @return count of vertices
   */
  public default long countVertices(int dop){
    return countVertices(dop, getProgressListener());
  }
  
  /**
   * Count vertices
   * @param dop 
   * @param progressListener progress listener for job execution and retrieving partial results
   * @return count of vertices
   */
  public long countVertices(int dop, ProgressListener progressListener);
  
  /**
   * Every overload that takes no listener passes on whatever this returns, so the abstract forms
   * receive its value unchanged.
   */
  public ProgressListener getProgressListener();
  
  /**
   * Get minimum edge ID in the graph
   * @return minimum edge ID
   */
  public default long getMinEdgeID(){
    return getMinEdgeID(ParametersBase.getInstance().getDOP(), getProgressListener());
  }

  /**
   * Get minimum edge ID in the graph
   * @param dop 
   * @return minimum edge ID
   */
  public default long getMinEdgeID(int dop){
    return getMinEdgeID(dop, getProgressListener());
  }
  
  /**
   * Get minimum edge ID in the graph
   * @param dop 
   * @param progressListener progress listener for job execution and retrieving partial results
   * @return minimum edge ID
   */
  public long getMinEdgeID(int dop, ProgressListener progressListener);

  /**
   * Get minimum vertex ID in the graph
   * @return minimum vertex ID
   */
  public default long getMinVertexID(){
    // This goes through getMinVertexID(int) rather than straight to the full form, unlike
    // getMinEdgeID(). An implementation that overrides the one-argument form therefore also
    // changes this call.
    return getMinVertexID(ParametersBase.getInstance().getDOP());
  }
  
  /**
   * Get minimum vertex ID in the graph
   * @param dop 
   * @return minimum vertex ID
   */
  public default long getMinVertexID(int dop){
    return getMinVertexID(dop, getProgressListener());
  }
  
  /**
   * Get minimum vertex ID in the graph
   * @param dop 
   * @param progressListener progress listener for job execution and retrieving partial results
   * @return minimum vertex ID
   */
  public long getMinVertexID(int dop, ProgressListener progressListener);
  
  /**
   * Get maximum vertex ID in the graph
   * @return maximum vertex ID
   */
  public default long getMaxVertexID(){
    // This chains through getMaxVertexID(int), so overriding that overload also changes this call.
    return getMaxVertexID(ParametersBase.getInstance().getDOP());
  }
  
  /**
   * Get maximum vertex ID in the graph
   * @param dop 
   * @return maximum vertex ID
   */
  public default long getMaxVertexID(int dop){
    return getMaxVertexID(dop, getProgressListener());
  }

  /**
   * Get maximum vertex ID in the graph
   * @param dop 
   * @param progressListener progress listener for job execution and retrieving partial results
   * @return maximum vertex ID
   */
  public long getMaxVertexID(int dop, ProgressListener progressListener);
  
  /**
   * Get maximum edge ID in the graph
   * @return maximum edge ID
   */
  public default long getMaxEdgeID(){
    // This chains through getMaxEdgeID(int), so overriding that overload also changes this call.
    return getMaxEdgeID(ParametersBase.getInstance().getDOP());
  }

  /**
   * Get maximum edge ID in the graph
   * @param dop 
   * @return maximum edge ID
   */
  public default long getMaxEdgeID(int dop){
    return getMaxEdgeID(dop, getProgressListener());
  }

  /**
   * Get maximum edge ID in the graph
   * @param dop 
   * @param progressListener progress listener for job execution and retrieving partial results
   * @return maximum edge ID
   */
  public long getMaxEdgeID(int dop, ProgressListener progressListener);
  
  /**
   * Get all vertex property names in the graph.
   * 
   * @param dop 
   * @param timeout 
   * @param propertyNames 
   */
  public default int getVertexPropertyNames(int dop, int timeout, Set<String> propertyNames) {
    // The caller's set is handed unchanged to the full form. The Map overloads below differ only
    // in pairing each name with a Class.
    return getVertexPropertyNames(dop, timeout, propertyNames, getProgressListener());
  }

  /**
   * Get all vertex property names in the graph.
   * 
   * @param dop 
   * @param timeout 
   * @param propertyNames 
   * @param progressListener progress listener for job execution and retrieving partial results
   */
  public int getVertexPropertyNames(int dop, int timeout, Set<String> propertyNames, ProgressListener progressListener);
  
  /**
   * Get all vertex property names and its data types in the graph.
   * 
   * @param dop 
   * @param timeout 
   * @param propertyNames 
   */
  public default int getVertexPropertyNames(int dop, int timeout, Map<String, Class> propertyNames) {
    return getVertexPropertyNames(dop, timeout, propertyNames, getProgressListener());
  }
  
  /**
   * Get all vertex property names and its data types in the graph.
   * 
   * @param dop 
   * @param timeout 
   * @param propertyNames 
   * @param progressListener progress listener for job execution and retrieving partial results
   */
  public int getVertexPropertyNames(int dop, int timeout, Map<String, Class> propertyNames, ProgressListener progressListener);

  /**
   * Get all edge property names in the graph.
   * 
   * @param dop 
   * @param timeout 
   * @param propertyNames 
   */
  public default int getEdgePropertyNames(int dop, int timeout, Set<String> propertyNames){
    return getEdgePropertyNames(dop, timeout, propertyNames, getProgressListener());
  }
  
  /**
   * Get all edge property names in the graph.
   * 
   * @param dop 
   * @param timeout 
   * @param propertyNames 
   * @param progressListener progress listener for job execution and retrieving partial results
   */
  public int getEdgePropertyNames(int dop, int timeout, Set<String> propertyNames, ProgressListener progressListener);
 
  /**
   * Get all edge property names and its data types in the graph.
   * 
   * @param dop 
   * @param timeout 
   * @param propertyNames 
   */
  public default int getEdgePropertyNames(int dop, int timeout, Map<String, Class> propertyNames) {
    return getEdgePropertyNames(dop, timeout, propertyNames, getProgressListener());
  }
  
  /**
   * Get all edge property names and its data types in the graph.
   * 
   * @param dop 
   * @param timeout 
   * @param propertyNames 
   * @param progressListener progress listener for job execution and retrieving partial results
   */
  public int getEdgePropertyNames(int dop, int timeout, Map<String, Class> propertyNames, ProgressListener progressListener);

  /**
   * Check if the property graph is empty
   * @return true if the property graph is empty
   * @throws IOException
   */
  public default boolean isEmpty() throws IOException {
    // This short-circuits: edges are counted only when the vertex count is zero. A graph with
    // vertices costs one count, and both counts use the default DOP and listener.
    return countVertices() > 0 || countEdges() > 0 ? false : true;
  }
  
  /**
   * Retrieves a set with all vertex IDs in Property Graph
   * It could be an expensive operation
   * @return set of vertex IDs
   */
  public default Set<Long> getVertexIDSet(){
    // Every vertex ID is gathered into one set, so memory grows with the number of vertices.
    return getVertexIDSet(ParametersBase.getInstance().getDOP(), getProgressListener());
  }

  /**
   * Retrieves a set with all vertex IDs in Property Graph
   * It could be an expensive operation
   * @param dop
   * @return set of vertex IDs
   */
  public default Set<Long> getVertexIDSet(int dop){
    return getVertexIDSet(dop, getProgressListener());
  }
  
  /**
   * Retrieves a set with all vertex IDs in Property Graph
   * It could be an expensive operation
   * @param dop
   * @param progressListener progress listener for job execution and retrieving partial results
   * @return set of vertex IDs
   */
  public Set<Long> getVertexIDSet(int dop, ProgressListener progressListener);
  
  /**
   * Finds edges where source vertex of edge not exists
   * @return set of invalid edge IDs
   */
  public default Set<Long> getInvalidEdgeIDSet(){
    // Edges whose source vertex does not exist are reported by ID, using the default DOP and
    // listener.
    return getInvalidEdgeIDSet(ParametersBase.getInstance().getDOP(), getProgressListener());
  }

  /**
   * Finds edges where source vertex of edge not exists
   * @param dop
   * @return set of invalid edge IDs
   */
  public default Set<Long> getInvalidEdgeIDSet(int dop){
    return getInvalidEdgeIDSet(dop, getProgressListener());
  }
  
  /**
   * Finds edges where source vertex of edge not exists
   * @param dop
   * @param progressListener progress listener for job execution and retrieving partial results
   * @return set of invalid edge IDs
   */
  public Set<Long> getInvalidEdgeIDSet(int dop, ProgressListener progressListener);

  /**
   * Retrieves an iterator with all elements of a graph with its correspondent
   * properties. For example, if you have vertex id=1, firstname=Jon, lastname=Doe
   * and you want only name, this method returns an iterator with the values [Jon, Doe]
   * Empty iterator is returned if element has no values
   * 
   * @param ids is a list of identifiers for vertexes or edges, based on elementClass 
   * @param propertyName is the property name to be retrieved for given ids
   * @param elementClass is the type of element (vertex or edge)
   * @return all values find for each element
   */
  
  public default Iterator<Map.Entry<Object, Object>> getElementsProperties(Object[] ids, String propertyName, Class<? extends Element> elementClass){
    // Unlike the other defaults, no progress listener is involved, because the full form takes
    // only a DOP.
    return getElementsProperties(ids, propertyName, ParametersBase.getInstance().getDOP(), elementClass);
  }
  
  /**
   * Whether ids are vertex or edge identifiers is decided by elementClass.
   */
  public Iterator<Map.Entry<Object, Object>> getElementsProperties(Object[] ids, String propertyName, int dop, Class<? extends Element> elementClass);
}
