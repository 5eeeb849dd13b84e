/*
 * Supplies the TinkerPop Graph.Features view by holding one graph, one edge and one vertex feature
 * object per instance, created when the instance is built and handed out unchanged by the three
 * accessors. toString renders them through StringFactory. getInstance builds a fresh object on
 * each call instead of sharing one.
 */
package oracle.pg.common;

import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.util.StringFactory;

public class OraclePropertyGraphFeaturesBase implements Graph.Features
{
  private final OracleGraphFeaturesBase graphFeatures = new OracleGraphFeaturesBase();
  private final OracleEdgeFeaturesBase edgeFeatures = new OracleEdgeFeaturesBase();
  private final OracleVertexFeaturesBase vertexFeatures = new OracleVertexFeaturesBase();

  @Override
  public Graph.Features.GraphFeatures graph()
  {
    return graphFeatures;
  }

  @Override
  public Graph.Features.EdgeFeatures edge()
  {
    return edgeFeatures;
  }

  @Override
  public Graph.Features.VertexFeatures vertex()
  {
    return vertexFeatures;
  }

  @Override
  public String toString()
  {
    return StringFactory.featureString(this);
  }

  public static OraclePropertyGraphFeaturesBase getInstance()
  {
    return new OraclePropertyGraphFeaturesBase();
  }
}
