/*
 * Fixes the callback's element type to edges by returning the edge class by default.
 */
package oracle.pg.common;

public interface EdgeOpCallback extends OpCallback<OracleEdgeBase>
{
  default public Class<OracleEdgeBase> getEntityType()
  {
    return OracleEdgeBase.class;
  }
}
