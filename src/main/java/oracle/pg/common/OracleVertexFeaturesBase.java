package oracle.pg.common;

import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.VertexProperty;

/**
 * A vertex holds one value per key (OracleVertexBase rejects set and list cardinality) and no
 * meta-properties.
 */
public class OracleVertexFeaturesBase implements Graph.Features.VertexFeatures
{
  @Override
  public VertexProperty.Cardinality getCardinality(final String key)
  {
    return VertexProperty.Cardinality.single;
  }

  @Override
  public boolean supportsMultiProperties()
  {
    return false;
  }

  @Override
  public boolean supportsMetaProperties()
  {
    return false;
  }
}
