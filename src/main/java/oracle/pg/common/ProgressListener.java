package oracle.pg.common;

/**
 * Handed in by the caller to follow a long running job.
 */
public interface ProgressListener
{
  /**
   * progressTo is called each time the count of processed items is a multiple of this number.
   */
  public long reportProgressFrequency();

  /**
   * With a frequency of 1000, calls come at counts 1000, 2000, 3000 and so on.
   */
  public void progressTo(long lCount, String msg);
}
