/*
 * Resolves the tuning values for an index task from a key-value parameter list. The constructor
 * copies the given parameters into a map keyed by name; when none are given, it uses the graph's
 * default index parameters instead. On its first call, each getter reads one entry from that map
 * and checks it. A value in range is kept, an oversized one is clamped to its maximum, and
 * anything else falls back to a fixed default. The result is cached in a field, so later calls
 * skip the lookup.
 */
package oracle.pg.text;

import java.util.HashMap;
import java.util.Map;

import oracle.pg.common.OraclePropertyGraphBase;
import oracle.pg.common.ParametersBase;
import oracle.pg.common.SimpleLog;

/**
 * IndexParametersBase take index parameters from an input list or from an opg.
 *  
 */
public class IndexParametersBase {
  private static SimpleLog    ms_log = SimpleLog.getLog(IndexParametersBase.class);
  private static boolean      ms_bDebug = ms_log.isDebugEnabled();
  /**
   * Package-private and read once at class load from the shared ParametersBase instance; it only
   * decides whether the extra progress log lines are written.
   */
  static boolean              ms_bShowProgress = ParametersBase.getInstance().showProgress();
  /**
   * -1 means the value is not resolved yet; getBatchSize reads the map again while this is zero or
   * below.
   */
  private int                 m_iBatchSize = -1;
  /**
   * Unlike the other cached values, this one is resolved only while it is exactly -1.
   */
  private int                 m_iCommitSize = -1;
  protected final Map<String, Object> m_indexParams;
  private OraclePropertyGraphBase m_opg;
  private int m_iNumConns = -1;
  private long m_lWriteTimeout = -1;

  public IndexParametersBase(Parameter[] indexParams, OraclePropertyGraphBase opg) {
    // A null or empty array takes the defaults from opg, so opg must be non-null in that case or
    // getDefaultIndexParameters throws NullPointerException.
    if (indexParams == null || indexParams.length <= 0) {
      ms_log.debug("setParameters: parameters is null, use ones from opg");
      indexParams = opg.getDefaultIndexParameters().getParameters();
    }

    m_indexParams = setParameters(indexParams);
    m_opg = opg;
  }

  // ///////////////////// //
  // Getter methods        //
  // ///////////////////// //

  /**
   * Retrieve the batch size that will be used during an index task.
   * The batch size is defined with the tuning parameters of the index,
   * or by the default value if no parameters were added
   * to the index.
   *
   * @return The size of the batch
   */
  public final int getBatchSize() {
    if (m_iBatchSize <=0) {
      if (m_indexParams.containsKey(OracleIndexParameters.BATCH_SIZE_PARAMETER)==true) {
        // The cast assumes the stored value is an Integer; any other type throws
        // ClassCastException here.
        Integer batchSize = (Integer) m_indexParams.get(OracleIndexParameters.BATCH_SIZE_PARAMETER);
  
        // Values from 1 to MAX_BATCH - 1 are kept as given. For example, 5000 caches 5000, 2000000
        // is clamped to 1000000, and 0 or a negative value falls through to the default.
        if (batchSize != null && batchSize.intValue() > 0 && batchSize < OracleIndexParameters.MAX_BATCH) {
          if (ms_bDebug)
            ms_log.debug("getBatchSize: use batch size from index parameters ", batchSize);
          m_iBatchSize = batchSize.intValue();
  
          if (ms_bShowProgress)
            ms_log.debug("getBatchSize: initialize batch size with " + m_iBatchSize);
  
          return m_iBatchSize;
        }
        else if (batchSize != null && batchSize >= OracleIndexParameters.MAX_BATCH ) {
          m_iBatchSize = OracleIndexParameters.MAX_BATCH;
          return m_iBatchSize;
        }
      }
      ms_log.debug("getBatchSize: use default batch size (10k)");
      // The default is MAX_BATCH / 100, which is 1000000 / 100 = 10000.
      m_iBatchSize = OracleIndexParameters.MAX_BATCH/100;
    }
    return m_iBatchSize;
  }

  /**
   * Retrieve the commit batch size that will be used during an index task.
   * The batch size is defined with the tuning parameters of the index,
   * or by the default value if no parameters were 
   * added to the index.
   *
   * @return The size of the batch
   */
  public final int getCommitBatchSize() {
    if (m_iCommitSize==-1) {
      ms_log.debug("getCommitBatchSize: initialize batch size");
      if (m_indexParams.containsKey(OracleIndexParameters.COMMIT_BATCH_SIZE_PARAMETER) == true) {

        Integer batchSize = (Integer) m_indexParams.get(OracleIndexParameters.COMMIT_BATCH_SIZE_PARAMETER);
        // Values from 1 up to 99999999 are kept, and 100000000 or more is clamped to MAX_COMMIT. A
        // missing, null, zero or negative entry falls through to the 500000 default below.
        if (batchSize != null && batchSize.intValue() > 0 && batchSize < OracleIndexParameters.MAX_COMMIT) {
          if (ms_bDebug)
            ms_log.debug("getCommitBatchSize: use commit batch size from index ", "parameters ");
          m_iCommitSize = batchSize.intValue();

          if (ms_bShowProgress)
            ms_log.debug("getCommitBatchSize: initialize commit size with " + m_iCommitSize);

          return m_iCommitSize;
        }
        else if (batchSize != null && batchSize.intValue() >= OracleIndexParameters.MAX_COMMIT) {
          m_iCommitSize = OracleIndexParameters.MAX_COMMIT.intValue();
          return m_iCommitSize;
        }
      }
      ms_log.debug("getCommitBatchSize: use default commit batch size (500k)");
      m_iCommitSize = 500000;
    }
    return m_iCommitSize;
  }
  
  /**
   * Retrieve the number of connections to be used when using partitioning
   */
  public final int getNumConnections() {
    if (m_iNumConns<=0) {
      ms_log.debug("getNumConnections: initialize number of connections ");
      if (m_indexParams.containsKey(OracleIndexParameters.REINDEX_NUM_CONNS_PARAMETER)) {
        Integer numConn = (Integer) m_indexParams.get(OracleIndexParameters.REINDEX_NUM_CONNS_PARAMETER);

        // MAX_CONNS is Integer.MAX_VALUE, so any positive Integer below it is used as is, and the
        // clamp branch matches only that exact value. A missing, zero or negative entry gives 1.
        if (numConn != null && numConn.intValue() > 0 && numConn.intValue() < OracleIndexParameters.MAX_CONNS) {
          if (ms_bDebug)
            ms_log.debug("getNumConnections: initialize number of connections", " with index parameters ");
          m_iNumConns = numConn.intValue();

          if (ms_bShowProgress)
            ms_log.debug("getNumConnections: initialize connections to " + m_iNumConns);

          return m_iNumConns;
        }
        else if (numConn != null && numConn.intValue() >= OracleIndexParameters.MAX_CONNS) {
          m_iNumConns = OracleIndexParameters.MAX_CONNS.intValue();
          return m_iNumConns;
        }
      }
      if (ms_bDebug)
        ms_log.debug("getNumConnections:initialize number of connections with", " default value");
      m_iNumConns = 1;
    }

    return m_iNumConns;
  }

  /**
   * The maximum time, in milliseconds, that the index should wait for
   * pending updates.
   */
  public final long getWriteTimeout() {
    if (m_lWriteTimeout<=0) {
      ms_log.debug("getWriteTimeout:initialize write timeout");
      if (m_indexParams.containsKey(OracleIndexParameters.WRITE_TIMEOUT_PARAMETER)==true) {
        // The entry must be a Long holding seconds, which is scaled to milliseconds before the
        // range test. For example, 30 becomes 30000 and is kept because it is below
        // MAX_WAIT_TIMEOUT (120000), while 200 becomes 200000 and is clamped to 120000.
        Long timeout = (Long) m_indexParams.get(OracleIndexParameters.WRITE_TIMEOUT_PARAMETER);
        //we store it in seconds, so * 1000
        timeout = timeout * 1000;
  
        if (timeout !=null && timeout > 0 && timeout < OracleIndexParameters.MAX_WAIT_TIMEOUT) {
          if (ms_bDebug)
            ms_log.debug("getWriteTimeout: use write timeout from index ", "parameters ");
          m_lWriteTimeout = timeout.longValue();
  
          if (ms_bShowProgress)
            ms_log.debug("getWriteTimeout: initialize write timeout with " + m_lWriteTimeout);
  
          return m_lWriteTimeout;
        }
        else if (timeout!=null && timeout >= OracleIndexParameters.MAX_WAIT_TIMEOUT) {
          m_lWriteTimeout = OracleIndexParameters.MAX_WAIT_TIMEOUT.intValue();
          return m_lWriteTimeout;
        }
      }
      ms_log.debug("getWriteTimeout: use default write timeout (15 sec)");
      // The fallback is 2000, in the same millisecond unit as the values returned above.
      m_lWriteTimeout = 2000;
    }
    return m_lWriteTimeout;
  }

  // ///////////////////// //
  // Private Methods       //
  // ///////////////////// //

  private final Map<String, Object> setParameters(Parameter[] indexParameters) {

    // Skips any entry whose parameter, key or value is null. Keys are cast to String, so a
    // non-String key throws ClassCastException. For a repeated key, HashMap.put keeps the later
    // value.
    Map<String, Object> indexParams = new HashMap<String, Object>();
    ms_log.debug("setParameters: put parameters into hash map, for fast look up");

    for (int i = 0; i < indexParameters.length; i++) {
      Parameter p = indexParameters[i];
      if (p != null && p.getKey() != null && p.getValue() != null) {
        if (ms_bDebug)
          ms_log.debug("setParameters: add parameter ", p.toString());
        indexParams.put((String) p.getKey(), p.getValue());
      }
    }

    return indexParams;
  }

  /**
   * Returns the live map, not a copy, so a caller's changes are seen by any getter that has not
   * yet cached its value.
   */
  public Map<String, Object> getParametersMap() {
    return m_indexParams;
  }

}
