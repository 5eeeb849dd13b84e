package oracle.pg.common;

/**
 * Interface fields are implicitly public, static and final. The order of the date patterns is the
 * order in which they are tried.
 */
public interface OraclePropertyGraphConstants
{
  /**
   * What a queued element is flushed for.
   */
  public enum QueueAction { ADD, ADD_UPDATE_INDICES, REMOVE };

  /**
   * Date patterns tried in this order on CSV values, the most specific first.
   */
  public static final String[] CSV_DATE_TIME_FORMATS = {
    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
    "yyyy-MM-dd'T'HH:mm:ssXXX",
    "yyyy-MM-dd'T'HH:mm:ss.SSS",
    "yyyy-MM-dd'T'HH:mm:ss",
    "yyyy-MM-dd HH:mm:ss.SSS",
    "yyyy-MM-dd HH:mm:ss",
    "yyyy-MM-dd"
  };
}
