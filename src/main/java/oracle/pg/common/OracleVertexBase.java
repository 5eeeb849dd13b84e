/*
 * Abstract vertex that keeps a label on top of OracleElementBase and carries out the TinkerPop
 * Vertex operations by delegating writes to the owning graph m_opg. Label changes, edge creation
 * and removal first reject transient graphs, then pass the vertex to the graph's update queue,
 * addEdge or removeVertex. Property reads wrap propertyValue results in OracleVertexPropertyBase
 * objects. hashCode and equals are both derived from the id plus every key and value, and equals
 * refreshes both vertices before comparing. Edge and vertex traversal and degree counting are left
 * to subclasses.
 */
package oracle.pg.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.tinkerpop.gremlin.structure.Direction;
import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.Vertex;
import org.apache.tinkerpop.gremlin.structure.VertexProperty;
import org.apache.tinkerpop.gremlin.structure.util.ElementHelper;

public abstract class OracleVertexBase extends OracleElementBase implements Vertex, Comparable<Object>
{
  /**
   * Starts at the default label, but the constructor may overwrite it with null; label() later
   * swaps a null back to the default.
   */
  private String m_szLabel = Vertex.DEFAULT_LABEL;

  static SimpleLog ms_log = SimpleLog.getLog(OracleVertexBase.class);
  /**
   * Evaluated once when the class is initialised, so the guarded debug calls below follow the log
   * level in force at that moment.
   */
  static boolean ms_bDebug =  ms_log.isDebugEnabled();

  /**
   * The id goes to the superclass and the label is stored exactly as given, null included.
   */
  protected OracleVertexBase( OraclePropertyGraphBase opg, Long vid, String label )
  {
    super(opg, vid);
    // null labels are allowed
    m_szLabel = label;
  }

  protected OracleVertexBase(){}

  public abstract long degree(Direction dir, String... labels);
 
  @Override
  public final VertexProperty<Object> property(VertexProperty.Cardinality cardinality, final String key, final Object value,
    final Object... keyValues) {
      // A null or single cardinality writes the value through property(key, value); set and list
      // cardinalities throw UnsupportedOperationException before anything is written.
      ElementHelper.validateProperty(key, value);
      VertexProperty<Object> vertexProperty = null;

      // if a cardinality is specified then first determine if the cardinality is honored
      // before proceeding in treating this as an append
      if (cardinality != null && !VertexProperty.Cardinality.single.equals(cardinality)) {
          if (VertexProperty.Cardinality.set.equals(cardinality))
              throw new UnsupportedOperationException("Cardinality.set not yet supported");
         
          if (VertexProperty.Cardinality.list.equals(cardinality))
              throw new UnsupportedOperationException("Cardinality.list not yet supported");
      } else if (this.property(key) != null) {
          // In this branch keyValues are attached as meta-properties on the wrapper returned by
          // property(key, value).
          vertexProperty = this.property(key, value);
          ElementHelper.attachProperties(vertexProperty, keyValues);
      } else {
          vertexProperty = this.property(key,value);
      }
      return vertexProperty;
  }

  /**
   * Orders vertices by numeric id, e.g. ids 3 and 7 give -1 and equal ids give 0. Any argument
   * that is not an OracleVertexBase fails the cast with ClassCastException.
   */
  public final int compareTo(Object o)
  {
    if ( o == null ) throw new NullPointerException("Input argument must not be null");
    OracleVertexBase v = (OracleVertexBase) o;
    long lthis = m_lID;                               // here we actually know type
    long lthat = (Long) v.id();
    if ( lthis < lthat ) return -1;
    if ( lthis == lthat ) return 0;
    return 1;
  }

  @Override
  public String label()
  {
    // The null label is replaced in the field itself, so it is only logged on the first read.
    if ( m_szLabel == null )
    {
      ms_log.debug("label: label cannot be null, use default");
      m_szLabel = Vertex.DEFAULT_LABEL;
      return m_szLabel;
    }
    else
      return m_szLabel;
  }

  /**
   * Both flags false means the change is queued and the indices are maintained as well.
   */
  public final void setLabel(String szLbl) {

    setLabel(szLbl, false, false);
    
  }

  public final void setLabel(String szLbl, boolean skipQueue, boolean skipLucene) {

    // An unchanged label, whether both are null or both are equal strings, returns before anything
    // is queued.
    if ( szLbl == null && m_szLabel == null)
    {
      ms_log.debug("setLabel: both labels are equal to NULL, do nothing");
      return;
    }
    if( (szLbl != null) && (m_szLabel != null) && szLbl.equals(m_szLabel) )
    {
      ms_log.debug("setLabel: both labels are not null, but the same, do nothing");
      return;
    }

    ms_log.debug("setLabel: label changed, check update and add to queue");

    // The field is assigned before the transient check, so the new label stays in memory even when
    // the exception below is thrown.
    m_szLabel = szLbl;
    // With skipQueue the change lives only in this object, and the transient check is not reached.
    if(skipQueue) {
      if( ms_bDebug )
        ms_log.debug("setLabel: skipQueue set to true, do nothing");
    } else if(m_opg.isTransientPropertyGraphInstance()) {
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");
    } else{
      // skipLucene picks between queueing the element alone and queueing it with index
      // maintenance.
      if( skipLucene )
      {
        if( ms_bDebug )
          ms_log.debug("setLabel: skipLucene set to true, call addUpdatedElement");
        m_opg.addUpdatedElement(this);
      }
      else
      {
        if( ms_bDebug )
          ms_log.debug("setLabel: skipLucene set to false, call addUpdatedElementWithIndices");
        m_opg.addUpdatedElementWithIndices(this);
      }
    }

    return;
  }

  // **************************************************************
  @Override
  public final String toString()
  {
    // Produces text such as "Vertex ID 5 [person] " followed by the attributes; it reads the raw
    // field, so a null label prints as NULL instead of the default.
    StringBuilder sb = new StringBuilder("Vertex ID ");
    sb.append(m_lID);

    sb.append(" [");
    sb.append( m_szLabel == null ? "NULL" : m_szLabel).append("] ");
    sb.append(getAttributes());
    return sb.toString();
  }

  /**
   * Checks run in this order: transient graph, null target, target type, label, then key/value
   * pairs. An id supplied among keyValues is used for the new edge, otherwise null lets the graph
   * choose one; the remaining pairs are attached after the edge exists.
   */
  public final Edge addEdge(String label, Vertex inVertex, Object... keyValues) {
    ms_log.debug("addEdge: start");
    if(m_opg.isTransientPropertyGraphInstance()) {
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");
    }

    if (null == inVertex) throw Graph.Exceptions.argumentCanNotBeNull("vertex");
    if (!(inVertex instanceof OracleVertexBase)) throw new OraclePropertyGraphException("Cannot add vertex as it is not an instance of OracleVertex");
    ElementHelper.validateLabel(label);
    ElementHelper.legalPropertyKeyValueArray(keyValues);
    final Object idValue = ElementHelper.getIdValue(keyValues).orElse(null);
    Edge e = m_opg.addEdge(idValue, this, inVertex, label);
    ms_log.debug("addEdge: append properties");
    ElementHelper.attachProperties(e, keyValues);
    ms_log.debug("addEdge: done");
    return e;
  }


  /**
   * With no keys, every key of the vertex is used. Only keys holding a value are handed out.
   */
  public final Iterator<VertexProperty<Object>> properties(String... propertyKeys) {
    List<VertexProperty<Object>> properties = new ArrayList<>();
    if (null == propertyKeys || propertyKeys.length <=0) {
        Set<String> keys = this.keys();
        propertyKeys = new String[keys.size()];
        propertyKeys = keys.toArray(propertyKeys);
    }
    for (final String key : propertyKeys) {
        // Each wrapper captures the value read at this moment, so the returned iterator walks a
        // list built in advance and does not see later changes.
        final VertexProperty<Object> property = this.property(key);
        if (property.isPresent()) properties.add(property);
    }

    return properties.iterator();
}

 @Override
  public final int hashCode()  // must implement in a deterministic way !
  {
    ms_log.debug("hashCode: start");

    // Folds the id hash, the number of keys and then each key's hash and value's hash through
    // OracleCommonUtils.revolve, so the result depends on every property as well as the id.
    int hc = id().hashCode();
    Set<String> setKeys = keys();
    hc = OracleCommonUtils.revolve(hc, setKeys.size());

    for( String szKey : setKeys ) 
    {
      hc = OracleCommonUtils.revolve(hc, szKey.hashCode());
      Object obj = propertyValue(szKey);
      hc = OracleCommonUtils.revolve(hc, obj.hashCode());
    }

    return hc;
 }

  /**
   * Always returns a wrapper, even for a key with no value; isPresent on it tells whether a value
   * exists.
   */
  public final OracleVertexPropertyBase<Object> property(String key)
  {
    return new OracleVertexPropertyBase<>(this, key, propertyValue(key));
  }

  /**
   * Writes through the three-argument property overload and returns a wrapper around the value
   * passed in, not one read back from the vertex.
   */
  public final OracleVertexPropertyBase<Object> property(String key, Object value) {
    property(key, value, false);
    return new OracleVertexPropertyBase<>(this, key, value);
  }

  /**
   * Equal means same class, same id and the same value for every key, checked after both vertices
   * are refreshed. Values that fail equals are rejected when this side is a String, boxed
   * primitive or Date. Two Serializable values are compared by their serialized strings, so for
   * example two distinct int[]{1, 2} arrays fail equals but can still match. Any other mismatch
   * returns false.
   */
  public boolean equals(Object o)
  {
    ms_log.debug("equals: starts");
    if ( o == null )
    {
      ms_log.debug("equals: object to compare is null, return false");
      return false;
    }
    if ( this == o )
    {
      ms_log.debug("equals: object is the same, return true");
      return true;
    }
    if ( getClass() != o.getClass() )
    {
      ms_log.debug("equals: object class are different, o class is ", o.getClass().getName());
      return false;
    }
    
    ms_log.debug("equals: refresh this object, to get most updated state");
    refresh();
    ms_log.debug("equals: refresh object to compare, to get most updated state");
    OracleVertexBase ov = (OracleVertexBase) o;    // type enforced !
    ov.refresh();

    if( !id().equals(ov.id()))   // longs
    {
      ms_log.debug("equals: ids are different, return false");
      return false;
    }

    // need to compare properties

    Set<String> setKeys = keys();                                     // may contain NULL values
    Set<String> setKeys2 = ov.keys();

    // Matching sizes plus a value for every key of this vertex found in the other one means both
    // vertices have the same key set.
    if( setKeys.size() != setKeys2.size() )
    {
      ms_log.debug("equals: different key sets, return false");
      return false;
    }

    for( String szKey : setKeys ) 
    {
      Object obj  = propertyValue(szKey);
      Object obj1 = ov.propertyValue(szKey);

      // When both values are null this check passes, but the next one still returns false.
      if( obj == null && obj1 != null )
      {
        ms_log.debug("equals: value exists for key in the object to compare but not in this one ");
        return false;
      }

      if( obj1 == null )
      {
        ms_log.debug("equals: value exists for key ----- in this object but not in object to compare ");
        return false;
      }
      if( !obj.equals(obj1) )
      {
        ms_log.debug("equals: different values for key ----, this object: , other vertex:---");
        if(    (obj instanceof String) || (obj instanceof Integer)   || (obj instanceof Long)
            || (obj instanceof Double) || (obj instanceof Float)     || (obj instanceof Date)
            || (obj instanceof Boolean)
            || (obj instanceof Byte)   || (obj instanceof Short)     || (obj instanceof Character))             
        {
          ms_log.debug("equals: primitive types return false");
          return false;
        }
        if( (obj instanceof Serializable) && (obj1 instanceof Serializable) )
        {
          ms_log.debug("equals: parse serializable objects and compare");
          // here we suppose that equal strings can be generated if and only if content is equal as well
          try
          {
            String str1 = OraclePropertyGraphBase.serializableToStr((Serializable) obj);
            String str2 = OraclePropertyGraphBase.serializableToStr((Serializable) obj1);
            if( ms_bDebug ) ms_log.debug("equals: str1: ----, str2: ----");
            if( str1 == null || str2 == null || !str1.equals(str2) ) { 
              return false;
            }
          }
          catch(Exception e)
          {
            if( ms_bDebug ) ms_log.debug("equals: exception found when trying to parse serializable ", e);
            return false;
          }
          continue; 
        }      
        else
        {
          if( ms_bDebug ) ms_log.debug("equals: different values even in serializable");
          return false;
        }  
      } // if obj not equal obj1
    } // for szKey

    ms_log.debug("equals: true");
    return true;
  }

  /**
   * Passing a null optimization flag leaves the choice to the subclass.
   */
  @Override
  public final Iterator<Edge> edges(Direction direction, String... labels)
  {
    return edges(direction, null, labels);
  }

  public abstract Iterator<Edge> edges(Direction direction, OraclePropertyGraphBase.OptimizationFlag graphOptimizationFlag, String... labels);
  
  @Override
  public final Iterator<Vertex> vertices(Direction direction, String... labels)
  {
    return vertices(direction, null, labels);
  }

  public abstract Iterator<Vertex> vertices(Direction direction, OraclePropertyGraphBase.OptimizationFlag graphOptimizationFlag, String... labels);

  /**
   * This overload passes inVertex straight to the graph without the null and type checks of the
   * variadic one, and always lets the graph choose the edge id.
   */
  public final Edge addEdge(String label, Vertex inVertex)
  {
    ms_log.debug("addEdge: start");

    if(m_opg.isTransientPropertyGraphInstance()) {
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");
    }

    Edge e =  m_opg.addEdge(null, this, inVertex, label);
    ms_log.debug("addEdge: done");
    return e;
  }

  public final void remove()
  {
    ms_log.debug("remove: start");

    if(m_opg.isTransientPropertyGraphInstance()) {
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");
    }

    // The graph removes the vertex first, and only then does cleanup clear this object's own
    // state.
    m_opg.removeVertex(this);
    cleanup();
    return;
  }

  @Override
  public final void forceRefresh() throws Exception {
    // Rereads this vertex by its id into the same object, so existing references see the stored
    // state.
    m_opg.readVertexFromDB(m_lID, this, true);
  }
}
