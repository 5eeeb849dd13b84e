package oracle.pg.common;

import org.apache.tinkerpop.gremlin.structure.Graph;

/**
 * An edge has a numeric id.
 */
public class OracleEdgeFeaturesBase implements Graph.Features.EdgeFeatures
{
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
    // Like supportsAnyIds, this keeps both custom objects and UUIDs out of the advertised id
    // types.
    return false;
  }

  @Override
  public boolean supportsUuidIds()
  {
    return false;
  }
}
