package oracle.pg.common;

import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.VertexProperty;

/**
 * A vertex holds one value per key (OracleVertexBase rejects set and list cardinality), no
 * meta-properties, and a numeric id.
 */
public class OracleVertexFeaturesBase implements Graph.Features.VertexFeatures
{
  @Override
  public VertexProperty.Cardinality getCardinality(final String key)
  {
    // This is the same answer for every key, including keys never seen, so a new value replaces
    // the old one.
    return VertexProperty.Cardinality.single;
  }

  @Override
  public boolean supportsMultiProperties()
  {
    // False matches single cardinality: a key never holds two values on one vertex.
    return false;
  }

  @Override
  public boolean supportsMetaProperties()
  {
    return false;
  }

  /**
   * A vertex property's id is derived from its key, value and vertex, never given.
   */
  @Override
  public Graph.Features.VertexPropertyFeatures properties()
  {
    return new Graph.Features.VertexPropertyFeatures()
    {
      @Override
      public boolean supportsUserSuppliedIds()
      {
        // A caller-given id on a vertex property is therefore not accepted.
        return false;
      }
    };
  }

  /**
   * Ids are numbers, or strings of numbers (OraclePropertyGraphBase.getObjectIdIfLongType).
   */
  @Override
  public boolean supportsAnyIds()
  {
    return false;
  }

  @Override
  public boolean supportsCustomIds()
  {
    return false;
  }

  @Override
  public boolean supportsUuidIds()
  {
    return false;
  }
}
