package oracle.pg.common;

/**
 * Handed in by the caller of a converter to follow its progress and decide on errors.
 */
public interface DataConverterListener extends ProgressListener
{
  /**
   * Returns true to go on, false to stop.
   */
  public boolean continueOnError(long lErrors, long lLine, Object offender, String msg);
}
