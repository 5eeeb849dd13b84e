/*
 * Runs one pass over an iterator of elements, for use as one of possibly several parallel tasks
 * told apart by an index. For each element the callback's needOp decides whether it is touched;
 * matching elements are removed whole, or have the callback's attribute added or removed,
 * according to the update type. Only touched elements are counted, and that count drives the
 * periodic progress log lines and listener reports, both timed from the last report of either
 * kind.
 */
package oracle.pg.common;

import java.util.Iterator;

import org.apache.tinkerpop.gremlin.structure.Element;

public class OracleGraphUpdateWorker<T extends Element> implements Runnable
{
  /* */
  static SimpleLog ms_log=SimpleLog.getLog(OracleGraphUpdateWorker.class);

  private Iterator<T> m_iterator = null;
  private int m_workerThread;
  /**
   * Start of the current timing interval; reset after each progress report.
   */
  private long m_lPrevTime = System.currentTimeMillis();

  private OpCallback.UpdateType m_updateType;
  private OpCallback<T>   m_oc;

  protected enum Action 
  { 
    ADD, DELETE 
  };

  private ProgressListener m_pl;
  /**
   * Read once when the worker is created.
   */
  private boolean m_bShowProgress = ParametersBase.getInstance().showProgress();
  
  /**
   * Adds or removes the callback's attribute on the given element,
   * depending on the update type
   * @param element
   */
  public void updateAttribute(T element)
  {
    // Only ADD_PROPERTY and REMOVE_PROPERTY change anything here; any other update type leaves the
    // element alone.
    if(OpCallback.UpdateType.ADD_PROPERTY.equals(m_updateType))
    {
      String szPropertyKey = m_oc.getAttributeKeyName(element);
      Object value = m_oc.getAttributeKeyValue(element);
      
      element.property(szPropertyKey, value);
    }
    else if(OpCallback.UpdateType.REMOVE_PROPERTY.equals(m_updateType))
    {
      String szPropertyKey = m_oc.getAttributeKeyName(element);
      // Removes through the Property object returned for the key rather than through an element
      // method.
      element.property(szPropertyKey).remove();
    }
  }
  public void run() 
  {
    int iCount = 0;
    while(m_iterator.hasNext())
    {
      T element = m_iterator.next();
      // Elements the callback rejects are neither changed nor counted.
      if(m_oc.needOp(element))
      {
        if(OpCallback.UpdateType.REMOVE_ENTITY.equals(m_updateType))
        {
          element.remove();
        }
        else
        {
          updateAttribute(element);
        }
        iCount++;
      }
      else
        continue; // a skipped element leaves the count, and so the progress, as it was
      // Logs every 100000 touched elements, e.g. at counts 100000 and 200000.
      if(iCount % 100000 == 0 &&
         m_bShowProgress)
      {
        ms_log.info("[" + Thread.currentThread() + "] run: progress to " + iCount + " in (ms) " + (System.currentTimeMillis() - m_lPrevTime));
        
        m_lPrevTime = System.currentTimeMillis();
      }
      if(m_pl != null)
      {
        // The listener sets its own reporting interval; the time passed is the time since the last
        // report of either kind.
        if(iCount % m_pl.reportProgressFrequency() == 0)
        {
          m_pl.progressTo(iCount,"[" + Thread.currentThread() + "]: run in (" + (System.currentTimeMillis()-m_lPrevTime) + " ms)");
          m_lPrevTime = System.currentTimeMillis();
        }
      }
    }
    if(m_bShowProgress)
      ms_log.info("run [" + m_workerThread + "] : total number of elements " + iCount);
  }

  public OracleGraphUpdateWorker(Iterator<T> it, int idx, OpCallback<T> oc, OpCallback.UpdateType updateType, ProgressListener pl)
  {
    m_iterator = it;
    m_workerThread = idx;
    m_oc = oc;
    m_updateType = updateType;
    m_pl = pl;
  }
  
  public String getName()
  {
    return "OracleGraphUpdateWorker" + m_workerThread;
  }
  
  
}
