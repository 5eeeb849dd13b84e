/*
 * Declares the operations that add or remove one attribute on every vertex or every edge of a
 * graph. Every default overload fills in missing arguments and ends in the single abstract
 * updateGraph, passing ADD_PROPERTY or REMOVE_PROPERTY; the callback object supplies which
 * elements change and the key and value to use. Left out, skipStoreToCache defaults to true, the
 * degree of parallelism to the value from getDOPForMetadataOperations, and the listener to
 * getProgressListener().
 */
package oracle.pg.common;

import org.apache.tinkerpop.gremlin.structure.Element;

public interface OracleGraphAttributeUpdater
{
  public default void addAttributeToAllVertices(VertexOpCallback voc)
  {
    addAttributeToAllVertices(voc, true, getDOPForMetadataOperations(), getProgressListener());
  }
  public default void addAttributeToAllVertices(VertexOpCallback voc, boolean skipStoreToCache, int dop)
  {
    addAttributeToAllVertices(voc, skipStoreToCache, dop, getProgressListener());
  }
  public default void addAttributeToAllVertices(VertexOpCallback voc, boolean skipStoreToCache, int dop, ProgressListener pl)
  {
    updateGraph(voc, skipStoreToCache, dop, pl, OpCallback.UpdateType.ADD_PROPERTY);
  }
  /**
   * Implementations do the work for every overload; the update type says whether the callback's
   * attribute is added or removed.
   */
  public <T extends Element> void updateGraph(OpCallback<T> oc, boolean skipStoreToCache, int dop, ProgressListener pl, OpCallback.UpdateType updateType);

  public default void removeAttributeFromAllVertices(VertexOpCallback voc)
  {
    removeAttributeFromAllVertices(voc, true, getDOPForMetadataOperations(), getProgressListener());
  }
  public default void removeAttributeFromAllVertices(VertexOpCallback voc, boolean skipStoreToCache, int dop)
  {
    removeAttributeFromAllVertices(voc, skipStoreToCache, dop, getProgressListener());
  }
  public default void removeAttributeFromAllEdges(EdgeOpCallback eoc)
  {
    removeAttributeFromAllEdges(eoc, true, getDOPForMetadataOperations(), getProgressListener());
  }
  public default void removeAttributeFromAllEdges(EdgeOpCallback eoc, boolean skipStoreToCache, int dop)
  {
    removeAttributeFromAllEdges(eoc, skipStoreToCache, dop, getProgressListener());
  }
  public default void removeAttributeFromAllEdges(EdgeOpCallback eoc, boolean skipStoreToCache, int dop, ProgressListener pl)
  {
    updateGraph(eoc, skipStoreToCache, dop, pl, OpCallback.UpdateType.REMOVE_PROPERTY);
  }

  public default void removeAttributeFromAllVertices(VertexOpCallback voc, boolean skipStoreToCache, int dop, ProgressListener pl)
  {
    updateGraph(voc, skipStoreToCache, dop, pl, OpCallback.UpdateType.REMOVE_PROPERTY);
  }

  public default void addAttributeToAllEdges(EdgeOpCallback eoc)
  {
    addAttributeToAllEdges(eoc, true, getDOPForMetadataOperations(), getProgressListener());
  }
  public default void addAttributeToAllEdges(EdgeOpCallback eoc, boolean skipStoreToCache, int dop)
  {
    addAttributeToAllEdges(eoc, skipStoreToCache, dop, getProgressListener());
  }
  public default void addAttributeToAllEdges(EdgeOpCallback eoc, boolean skipStoreToCache, int dop, ProgressListener pl)
  {
    updateGraph(eoc, skipStoreToCache, dop, pl, OpCallback.UpdateType.ADD_PROPERTY);
  }

  /**
   * Taken from the shared parameters each time it is called, so a changed setting affects the next
   * call.
   */
  public default int getDOPForMetadataOperations()
  {
    return ParametersBase.getInstance().getDOP();
  }
  /**
   * Read by the default overloads whenever no listener is passed explicitly.
   */
  public ProgressListener getProgressListener();
  public void setProgressListener(ProgressListener pl);
  
  /**
   * Interface fields are implicitly public, static and final, so this is a single shared constant
   * that is always null and holds no listener per implementation.
   */
  ProgressListener m_pl = null;
}
