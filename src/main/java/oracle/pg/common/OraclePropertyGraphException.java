package oracle.pg.common;

/**
 * Unchecked exception that the library throws or wraps checked exceptions in.
 */
public class OraclePropertyGraphException extends RuntimeException
{
  public OraclePropertyGraphException()
  {
    super();
  }

  public OraclePropertyGraphException(String msg)
  {
    super(msg);
  }

  public OraclePropertyGraphException(Throwable cause)
  {
    // The message becomes cause.toString(); a null cause leaves the message null.
    super(cause);
  }

  public OraclePropertyGraphException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
