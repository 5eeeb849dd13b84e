package oracle.pg.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging facade over java.util.logging. debug maps to FINE, info to INFO, warn to WARNING and
 * error to SEVERE; a second argument is appended to the message text.
 */
public class SimpleLog
{
  private final Logger m_logger;

  private SimpleLog(Logger logger)
  {
    m_logger = logger;
  }

  public static SimpleLog getLog(Class<?> clazz)
  {
    // The logger is named after the class's full name, so the java.util.logging settings for that
    // name set its level.
    return new SimpleLog(Logger.getLogger(clazz.getName()));
  }

  public boolean isDebugEnabled()
  {
    return m_logger.isLoggable(Level.FINE);
  }

  public boolean isInfoEnabled()
  {
    return m_logger.isLoggable(Level.INFO);
  }

  public void debug(String msg)
  {
    // This is unguarded: the Logger checks the level itself, and the caller has already built msg.
    m_logger.log(Level.FINE, msg);
  }

  public void debug(String msg, Object arg)
  {
    // The guard means msg + arg, and so arg.toString(), is only evaluated when FINE is enabled.
    if (isDebugEnabled())
      m_logger.log(Level.FINE, msg + arg);
  }

  public void info(String msg)
  {
    m_logger.log(Level.INFO, msg);
  }

  public void info(String msg, Object arg)
  {
    if (isInfoEnabled())
      m_logger.log(Level.INFO, msg + arg);
  }

  public void warn(String msg)
  {
    m_logger.log(Level.WARNING, msg);
  }

  public void error(Object msg)
  {
    // A Throwable is logged with its stack trace and its toString as the text. Anything else, null
    // included, goes through String.valueOf.
    if (msg instanceof Throwable)
      m_logger.log(Level.SEVERE, String.valueOf(msg), (Throwable) msg);
    else
      m_logger.log(Level.SEVERE, String.valueOf(msg));
  }

  public void error(String msg, Throwable t)
  {
    m_logger.log(Level.SEVERE, msg, t);
  }
}
