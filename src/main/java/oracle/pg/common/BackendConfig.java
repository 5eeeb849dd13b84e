package oracle.pg.common;

/**
 * Size limits of the caller's backend. The byte arrays checked are the escaped, encoded text; a
 * value exceeds a limit when it is longer than the limit.
 */
public interface BackendConfig
{
  public long getPropertyNameSizeLimit();

  public long getEdgeLabelSizeLimit();

  public long getPropertyStringValueSizeLimit();

  public default boolean doesPropertyNameSizeExceedLimit(byte[] ba)
  {
    // The comparison is strict, so an array exactly as long as the limit still fits. With a limit
    // of 255, 255 bytes pass and 256 exceed it.
    return ba.length > getPropertyNameSizeLimit();
  }

  public default boolean doesEdgeLabelSizeExceedLimit(byte[] ba)
  {
    return ba.length > getEdgeLabelSizeLimit();
  }

  public default boolean doesPropertyStringValueSizeExceedLimit(byte[] ba)
  {
    return ba.length > getPropertyStringValueSizeLimit();
  }
}
