package oracle.pg.common;

public class OracleCommonUtils
{
  /**
   * Combines a running hash code with one more value, in a deterministic way.
   */
  public static int revolve(int hc, int value)
  {
    // Overflow wraps silently, which is harmless for a hash. For example, revolve(1, 2) is 33.
    return 31 * hc + value;
  }
}
