/*
 * Gives TinkerPop the graph-level feature flags it checks before trying such operations; every
 * flag shown answers false.
 */
package oracle.pg.common;

import org.apache.tinkerpop.gremlin.structure.Graph;

/**
 * The graph has no transactions, no graph computer and no variables.
 */
public class OracleGraphFeaturesBase implements Graph.Features.GraphFeatures
{
  @Override
  public boolean supportsComputer()
  {
    return false;
  }

  @Override
  public boolean supportsTransactions()
  {
    return false;
  }

  @Override
  public boolean supportsThreadedTransactions()
  {
    return false;
  }

  @Override
  public Graph.Features.VariableFeatures variables()
  {
    // A new anonymous object is built on each call; only supportsVariables is overridden, and the
    // other variable flags keep the interface defaults.
    return new Graph.Features.VariableFeatures()
    {
      @Override
      public boolean supportsVariables()
      {
        return false;
      }
    };
  }
}
