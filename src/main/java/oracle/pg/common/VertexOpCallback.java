package oracle.pg.common;

public interface VertexOpCallback extends OpCallback<OracleVertexBase>
{
  /**
   * Fixes the entity type so vertex callbacks only need needOp and the attribute key methods.
   */
  default public Class<OracleVertexBase> getEntityType()
  {
    // This returns the class literal itself, so it is never a subclass of OracleVertexBase.
    return OracleVertexBase.class;
  }
}
