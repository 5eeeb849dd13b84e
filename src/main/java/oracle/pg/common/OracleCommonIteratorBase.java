/*
 * Base for iterators over query results whose hasNext delegates to hasNextInternal and closes the
 * iterator once no items remain, after which hasNext answers false without asking the subclass
 * again. It also tracks a query time budget: setQueryTimeOut records a start time and a deadline
 * in milliseconds, and subclasses call checkGracefulTimeout to ask whether to stop quietly or
 * checkQueryExecutionTimeOut to fail with an IOException, both allowing 10 ms past the deadline.
 * remove always throws.
 */
package oracle.pg.common;

import java.io.IOException;

import oracle.pg.common.messages.MesgConsts;
import oracle.pg.common.messages.Message;

public abstract class OracleCommonIteratorBase implements MesgConsts, AutoCloseable
{
  static SimpleLog ms_log = SimpleLog.getLog(OracleCommonIteratorBase.class);
  public static final boolean ms_bDebug = ms_log.isDebugEnabled(); 

  protected static final Message MSG_ERR_NO_OP_SUPPORTED = new Message("ERR_NO_OP_SUPPORTED", "remove");
  protected static final Message MSG_ERR_NO_ELEM_TO_BE_CONSUMED = 
    new Message("ERR_NO_ELEM_TO_BE_CONSUMED"); 

  protected static final Message MG_ERR_USER_REQ_OP_CANCEL =
    new Message("ERR_USER_REQ_OP_CANCEL");

  protected long    m_lNextCallCount      = 0;

  protected boolean bNextInovked          = false;
  protected boolean bNextExhausted        = false;

  //If graceful timeout is on, checkGracefulTimeout reports once the deadline has passed
  protected long    m_lQueryStartTime     = 0;
  protected boolean m_gracefulTimeout     = false;
  protected long    m_lQueryTimeOut       = 0;
  protected long    m_lQueryDeadLine      = 0;

  /**
   * Set by checkQueryExecutionTimeOut just before it throws, recording that the deadline was
   * exceeded.
   */
  protected boolean m_bHitTimeoutAlready  = false;
  /**
   * Latched on the first false from hasNextInternal so later hasNext calls neither reach the
   * subclass nor close again.
   */
  protected boolean m_bNoMoreItems        = false;

  protected boolean m_bTimedOut           = false;

  public OracleCommonIteratorBase() {}

  public final void setGracefulTimeout(boolean gracefulTimeout)
  {
    if( ms_log.isDebugEnabled() )
    {
      ms_log.debug("setGracefulTimeout ", Boolean.toString(gracefulTimeout));
    }

    m_gracefulTimeout = gracefulTimeout;
  }

  public final void remove()
  {
    throw new UnsupportedOperationException(OracleMessageConstants.MSG_ERR_NO_OP_SUPPORTED.toString());
  }

  public final boolean hasNext()
  {
    if(m_bNoMoreItems)
    {
      return false;
    }

    boolean b = hasNextInternal();

    if(b == false)
    {
      m_bNoMoreItems = true;

      // close runs once through this path, but a caller may still call close directly as well.
      close();
    }

    return b;
  }

  protected abstract boolean hasNextInternal();

  // explicit close methods
  public abstract void close();

  public final long getQueryStartTime()
  {
    return m_lQueryStartTime;
  }

  /**
   * Only the start moves; the deadline set by setQueryTimeOut stays as it was.
   */
  public final void setQueryStartTime(long queryStartTime)
  {
    m_lQueryStartTime = queryStartTime;

    ms_log.debug("setQueryStartTime:", queryStartTime);
  }

  public final long getQueryDeadline()
  {
    return m_lQueryDeadLine;
  }

  public final long getQueryTimeOut()
  {
    return m_lQueryTimeOut;
  }

  public final void setQueryTimeOut(long timeOut)
  {
    m_lQueryTimeOut = timeOut;

    m_lQueryStartTime = System.currentTimeMillis();
    // The timeout is in seconds: timeOut 30 at start 1,000,000 ms gives deadline 1,030,000 ms. A
    // timeout of 0 sets the deadline equal to the start, so the checks trip about 10 ms later.
    m_lQueryDeadLine = getQueryStartTime() + 1000 * timeOut;
  }

  protected final boolean checkGracefulTimeout()
  {
    if ( !m_gracefulTimeout )
    {
      return false;
    }

    long queryStart = getQueryStartTime();
    long queryDeadline = getQueryDeadline();

    // A zero start or deadline means no timeout was set, so no timeout is reported.
    if( queryStart == 0 || queryDeadline == 0 )
    {
      return false;
    }
    else
    {
      if( ms_log.isDebugEnabled() )
      {
        ms_log.debug("checkGracefulTimeout: time and deadline:",
            System.currentTimeMillis() + " " + queryDeadline);
      }

      //allow 10ms past the deadline
      if ((System.currentTimeMillis() > queryDeadline + 10))
        return true;
      return false;
    }
  }

  protected final void checkQueryExecutionTimeOut() throws IOException
  {
    long queryStart = getQueryStartTime();
    long queryDeadline = getQueryDeadline();

    if( queryStart != 0 && queryDeadline != 0 )
    {
      long lCurrent = System.currentTimeMillis();
      if( ms_log.isDebugEnabled() )
      {
        ms_log.debug("checkQueryExecutionTimeOut: called, time out in (ms, negative means due already) = "
            , Long.toString(queryDeadline - lCurrent));
      }

      // With deadline 1,030,000 ms, a check at 1,030,011 ms throws while one at 1,030,010 ms does
      // not.
      if( lCurrent > ( queryDeadline + 10 ) )//allow 10ms past the deadline
      {
        ms_log.debug("checkQueryExecutionTimeOut: time out due. send out 1013 exception");

        m_bHitTimeoutAlready = true;

        throw new IOException(MG_ERR_USER_REQ_OP_CANCEL.toString());
      }
    }
  }
}
