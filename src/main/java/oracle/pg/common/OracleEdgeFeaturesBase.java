package oracle.pg.common;

import org.apache.tinkerpop.gremlin.structure.Graph;

/**
 * Edges support what TinkerPop's edge features state by default.
 */
public class OracleEdgeFeaturesBase implements Graph.Features.EdgeFeatures
{
}
