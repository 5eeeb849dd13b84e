/*
 * Provides the shared edge behaviour for a property graph: it holds an edge's label and its two
 * endpoint vertices and exposes them through the TinkerPop Edge methods. Property views are built
 * on the inherited keys() and propertyValue(). Label changes and removal are routed to the owning
 * graph, which refuses them for transient instances. Equality and hashing combine the id, every
 * property value, the label and both endpoints, and equals() refreshes both edges from the graph
 * before comparing. Each id-taking constructor marks the edge partial.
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
import org.apache.tinkerpop.gremlin.structure.Property;
import org.apache.tinkerpop.gremlin.structure.Vertex;

public abstract class OracleEdgeBase extends OracleElementBase implements Edge
{
  /**
   * May stay null; toString() prints it as NULL, while equals() and hashCode() treat null labels
   * separately.
   */
  protected   String                    m_szEdgeLabel  = null;
  public      static final String       NULL_LBL       = Character.toString('\0');
  public      static final String       EMPTY_LBL      = Character.toString('\0'); 
  static      SimpleLog                 ms_log         = SimpleLog.getLog(OracleEdgeBase.class);
  /**
   * Read once when the class loads; it guards the debug calls that build message strings.
   */
  static      boolean                   ms_bDebug      = ms_log.isDebugEnabled();

  protected  OracleVertexBase           m_vOut;
  protected  OracleVertexBase           m_vIn;

  /**
   * Creates an edge known only by id, whose endpoints stay null until setInVertex() and
   * setOutVertex() are called.
   */
  protected OracleEdgeBase(OraclePropertyGraphBase opg, Long eid)
  {
    super(opg,eid);
    m_bPartial = true;

    m_opg = opg;
    m_lID = eid;
  }

  /**
   * Creates a partial edge with an id and label but no endpoints; the graph and id are assigned to
   * fields here.
   */
  protected OracleEdgeBase(OraclePropertyGraphBase opg, Long eid, String label)
  {
    m_bPartial = true;

    m_opg = opg;
    m_lID = eid;
    m_szEdgeLabel = label;
  }

  /**
   * Has endpoints but no label, so label() returns null until setLabel() runs.
   */
  protected OracleEdgeBase(OraclePropertyGraphBase opg, OracleVertexBase outVertex, OracleVertexBase inVertex, Long eid)
  {
    super(opg,eid);
    m_bPartial = true;

    m_vOut = outVertex;
    m_vIn = inVertex;
  }

  protected OracleEdgeBase(OraclePropertyGraphBase opg, OracleVertexBase outVertex, OracleVertexBase inVertex, String edgeLabel, Long eid)
  {
    // Reuses the endpoint constructor, then adds the label.
    this(opg, outVertex,inVertex, eid);
    m_szEdgeLabel = edgeLabel;
  }

  /**
   * Leaves the graph, id, label and endpoints unset.
   */
  public OracleEdgeBase()
  {
  }

  /**
   * Precondition: the in vertex must already be set, because its id() is called directly.
   */
  public Object  inVertexID(){
    return m_vIn.id();
  }

  public Object outVertexID(){
    return m_vOut.id();
  }

  @Override
  public OracleVertexBase inVertex()
  {
    return m_vIn;
  }

  @Override
  public  OracleVertexBase outVertex()
  {
    return m_vOut;
  }

  @Override
  public final Iterator<Vertex> vertices(Direction direction) {
    List<Vertex> vertices = new ArrayList<Vertex>();
    if (Direction.OUT.equals(direction) || Direction.BOTH.equals(direction)) {
      vertices.add(outVertex());
    }
    if (Direction.IN.equals(direction) || Direction.BOTH.equals(direction)) {
      vertices.add(inVertex());
    }
    return vertices.iterator();
  }


  @Override
  public final String toString()
  {
    // Uses the endpoint vertices' own toString() and the inherited getAttributes() for the
    // property part.
    StringBuilder    sb     = new StringBuilder("Edge ID ").append(m_lID)
                             .append(" from ").append(m_vOut)
                             .append(" =[").append((this.m_szEdgeLabel==null)?"NULL":this.m_szEdgeLabel)
                             .append("]=> ").append(m_vIn)
                             .append(" edgeKV[").append(getAttributes()).append("]");
    return sb.toString();
  }

  @Override
  public  final Iterator<Property<Object>> properties(String... propertyKeys)
  {
    List<Property<Object>> properties = new ArrayList<Property<Object>>();

    Set<String> keys = null;

    // With no keys given, it snapshots every current key into the array and reports all present
    // properties.
    if ((propertyKeys == null) || (propertyKeys.length<=0))
    {
      keys = keys();
      propertyKeys = new String[keys.size()];
      propertyKeys = keys.toArray(propertyKeys);
    }

    for (String key : propertyKeys)
    {
      Property<Object> property = property(key);
      if (property.isPresent())
        properties.add(property);
    }

    return properties.iterator();
  }

  @Override
  public final OraclePropertyBase<Object> property(String key) {
    // Wraps whatever propertyValue() returns without checking that the key exists; properties()
    // filters these with isPresent().
    return new OraclePropertyBase<Object>(this, key, propertyValue(key));
  }


  @Override
  public final OraclePropertyBase<Object>  property(String key, Object value) {

    // Stores through the three-argument overload with false, then returns a wrapper over the given
    // value rather than a fresh read.
    property(key, value, false);
    return new OraclePropertyBase<Object>(this, key, value);
  }


  @Override
  public final int hashCode()
  {
    ms_log.debug("hashCode: start");
    // Starts from the id and folds in the key count, each key and its value, the label, the in
    // vertex and the out vertex through revolve(); every stored value must be non-null. Unlike
    // equals(), it does not refresh first.
    int     hc   = id().hashCode();
    Set<String>     setKeys = keys();

    hc = OracleCommonUtils.revolve(hc, setKeys.size());

    for (String szKey : setKeys)
    {
      hc = OracleCommonUtils.revolve(hc, szKey.hashCode());
      Object obj = propertyValue(szKey);
      hc = OracleCommonUtils.revolve(hc, obj.hashCode());
    }

    if (label() != null)
      hc = OracleCommonUtils.revolve(hc, label().hashCode());

    if (inVertex() != null)
      hc = OracleCommonUtils.revolve(hc, inVertex().hashCode());

    if (outVertex() != null)
      hc = OracleCommonUtils.revolve(hc, outVertex().hashCode());

    return hc;
  }


  @Override
  public final boolean equals(Object o)
  {
    // Checks run in this order: null, identity, class, refresh, id, key count, each value, label,
    // in vertex and out vertex. The first mismatch returns false.
    ms_log.debug("equals: starts");

    if (o == null) {
      ms_log.debug("equals: object to compare is null, return false");
      return false;
    }

    if (this == o) {
      ms_log.debug("equals: object is the same, return true");
      return true;
    }

    if (getClass() != o.getClass()) {
      if (ms_bDebug)
        ms_log.debug("equals: object class are different, o class is ",o.getClass().getName());
      return false;
    }

    if (ms_bDebug)
      ms_log.debug("equals: refresh this object, to get most updated state");
    // Both edges are reloaded, so comparing two distinct instances of the same class costs two
    // refreshes.
    this.refresh();
    if (ms_bDebug)
      ms_log.debug("equals: refresh object to compare, to get most updated state");
    OracleEdgeBase    oe = (OracleEdgeBase)o;
    oe.refresh();

    if (!id().equals(oe.id()))
    {
      if (ms_bDebug)
        ms_log.debug("equals: ids are different, return false");
      return false;
    }

    Set<String>     setKeys = keys();
    Set<String>     setKeys2 = oe.keys();

    // Only the sizes are compared; a key present here but absent in the other edge gives a null
    // obj1 and returns false below.
    if (setKeys.size() != setKeys2.size())
    {
      if (ms_bDebug)
        ms_log.debug("equals: different key sets, return false");
      return false;
    }

    for (String szKey : setKeys)
    {
      Object obj = propertyValue(szKey);
      Object obj1 = oe.propertyValue(szKey);
      if (obj == null && obj1 != null) {
        if (ms_bDebug)
          ms_log.debug("equals: value exists for key ----- in the object",
                       " to compare but not in this one " );
        return false;
      }
      if ((obj1 == null)) {
        if (ms_bDebug)
          ms_log.debug("equals: value exists for key ----- in this object",
                       " but not in object to compare " );
        return false;
      }

      // Values that differ by equals() are not yet final: only the listed boxed, String and Date
      // types fail at once.
      if (!obj.equals(obj1))
      {
        if (ms_bDebug)
          ms_log.debug("equals: different values for key -----, this object: " + obj, ", other vertex: " + obj1);

        // For these types equals() compares by value, so a mismatch means the values really
        // differ.
        if (obj instanceof String        ||
            obj instanceof Integer       ||
            obj instanceof Long          ||
            obj instanceof Double        ||
            obj instanceof Float         ||
            obj instanceof Date          ||
            obj instanceof Boolean       ||
            obj instanceof Byte          ||
            obj instanceof Short         ||
            obj instanceof Character
           )
        {
          // It is a primitive type
          if (ms_bDebug)
            ms_log.debug("equals: primitive types return false");
          return false;
        }
        else
        {
          // Now let's try to parse objects that implement serializable
          if (obj instanceof Serializable &&
              obj1 instanceof Serializable)
          {
            ms_log.debug("equals: parse serializable objects and compare" );

            try
            {
              String str1 = OraclePropertyGraphBase.serializableToStr((Serializable)obj);
              String str2 = OraclePropertyGraphBase.serializableToStr((Serializable)obj1);

              if (ms_bDebug)
                ms_log.debug("equals: str1: ----, str2: ----");
              // The empty branch lets equal strings fall through to the next key; a null string or
              // any exception counts as unequal.
              if (str1 != null &&
                  str2 != null &&
                  str1.equals(str2))
              {
              }
              else
              {
                return false;
              }
            }
            catch(Exception e)
            {
              if (ms_bDebug)
                ms_log.debug("equals: exception found when trying to parse serializable ", e);
              return false;
            }
          }
          else
          {
            if (ms_bDebug)
              ms_log.debug("equals: different values for key -----, this object: , other vertex: ");
            return false;
          }
        }

      }
    }

    // Labels are compared null-safely: both null match, and a null on one side only fails.
    String szEdgeLabel = label();
    if ((szEdgeLabel == null) &&
        (oe.label() != null))
      return false;
    if ((szEdgeLabel != null) &&
        (!szEdgeLabel.equals(oe.label())))
      return false;

    // Endpoints are compared with the vertices' own equals(), after the same null-safe check.
    OracleVertexBase ovIn = inVertex();
    if ((ovIn == null) &&
        (oe.inVertex() != null))
      return false;
    if ((ovIn != null) &&
        (!ovIn.equals(oe.inVertex())))
      return false;

    OracleVertexBase  ovOut = outVertex();
    if ((ovOut == null) &&
        (oe.outVertex() != null))
      return false;
    if ((ovOut != null) &&
        (!ovOut.equals(oe.outVertex())))
      return false;

    ms_log.debug("equals: true");

    return true;
  }

  /**
   * Orders edges by numeric id, so ids 5 and 9 give -1; a non-edge argument fails the cast.
   */
  public final int compareTo(Object o) throws NullPointerException {
    if (o == null) {
      throw new NullPointerException("Input argument must not be null");
    }
    OracleEdgeBase e = (OracleEdgeBase)o;
    long lthis = m_lID;
    long lthat = (Long) e.id();
    if (lthis < lthat) return -1;
    if (lthis == lthat) return 0;
    return 1;
  }


  @Override
  public final void remove()
  {
    ms_log.debug("remove: start");

    // The transient check comes first, so nothing is removed from a transient graph; cleanup()
    // runs only after the graph has removed the edge.
    if (m_opg.isTransientPropertyGraphInstance())
      throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");

    m_opg.removeEdge(this);
    cleanup();
  }

  @Override
  public final String label() {
    return m_szEdgeLabel;
  }

  public final void setLabel(String label)
  {
    setLabel(label, false);
  }

  /**
   * Does nothing when the label is unchanged, whether both are null or both are equal.
   */
  public final void setLabel(String label, boolean skipUpdate)
  {
    if (label == null &&
        m_szEdgeLabel == null)
    {
      ms_log.debug("setLabel: both labels are equal to NULL, do nothing");
      return;
    }

    if (label != null &&
        m_szEdgeLabel != null &&
        label.equals(m_szEdgeLabel))
    {
      ms_log.debug("setLabel: both labels are not null, but the same, do nothing");
      return;
    }

    ms_log.debug("setLabel: label changed, update and add to queue");
    // With skipUpdate true, only the in-memory label changes and the graph is not told about it.
    m_szEdgeLabel = label;

    if (!skipUpdate)
    {
      if (m_opg.isTransientPropertyGraphInstance())
        throw new OraclePropertyGraphException("Property Graph is a transient graph, no update operations allowed");

      // Queues the edge on the graph as updated, so it is written out later rather than here.
      m_opg.addUpdatedEdge(this);
    }
  }

  /**
   * Setting an endpoint neither registers an update with the graph nor checks for a transient
   * graph.
   */
  public  final void setInVertex(OracleVertexBase v)
  {
    m_vIn = v;
  }

  public final void setOutVertex(OracleVertexBase v)
  {
    m_vOut = v;
  }

  @Override
  public final void forceRefresh() throws Exception {
    // Reloads this edge's state from the store by id into this same object, passing true as the
    // third argument.
    m_opg.readEdgeFromDB(m_lID, this, true);
  }
}
