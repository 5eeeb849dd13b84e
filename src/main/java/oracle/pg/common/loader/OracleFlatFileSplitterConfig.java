/*
 * Holds the settings for flat-file splitting: line offsets and limits for each element kind, ID
 * offsets, degree of parallelism, partition count and index, and the error listener. Setters store
 * values as given. Getters check them lazily: an out-of-range value is replaced by its default,
 * the default is written back to the field, and an error is logged only when debug logging is on.
 * The initial -1 values therefore mean unset and turn into defaults on first read, except for max
 * lines, where -1 itself means no limit.
 */
package oracle.pg.common.loader;

import oracle.pg.common.DataLoaderListener;
import oracle.pg.common.SimpleLog;

public class OracleFlatFileSplitterConfig {

  static SimpleLog ms_log = SimpleLog
        .getLog(OracleFlatFileSplitterConfig.class);
  
  /**
   * -1 means no limit, and the splitter then reads to the end of each input.
   */
  private long m_lEdgeSrcMaxlines = -1;
  private long m_lVertexSrcMaxlines = -1;  
  /**
   * Any negative offset, this -1 included, reads back as 0, so no lines are skipped.
   */
  private long m_lVertexSrcOffsetlines = -1; //default from source at beginning
  private long m_lEdgeSrcOffsetlines = -1; //default from source at beginning
  /**
   * Added to each vertex ID and to the endpoint IDs of edge lines; any value, negative included,
   * is used as given.
   */
  private long m_lVertexIDOffset = 0; //default 0 offset
  private long m_lEdgeIDOffset = 0;
  private int m_iDop = -1;
  private int m_iPartitions = -1;
  /**
   * Partition index for this loader; getPartitionsOffset checks it against m_iPartitions.
   */
  private int m_iOffset = -1; 
  private DataLoaderListener m_dll = null;
  
  /**
   * Each argument goes through its plain setter, so nothing is checked until the getters run; the
   * order of the setter calls has no effect.
   */
  OracleFlatFileSplitterConfig(long lVertexSrcOffsetlines, long lEdgeSrcOffsetlines,
                               long lVertexSrcMaxlines, long lEdgeSrcMaxlines, 
                               long lVertexIDOffset, long lEdgeIDOffset,
                               int iDop, int iPartitions, int iOffset, DataLoaderListener dll) {
    // Set source file offset and max lines
    setVertexSrcOffsetlines(lVertexSrcOffsetlines);
    setEdgeSrcMaxlines(lEdgeSrcMaxlines);
    setVertexSrcMaxlines(lVertexSrcMaxlines);
    setEdgeSrcOffsetlines(lEdgeSrcOffsetlines);
    
    // Set ID offset
    setVertexIDOffset(lVertexIDOffset);
    setEdgeIDOffset(lEdgeIDOffset);
    
    // Set DOP
    setDOP(iDop);
    
    // Set partition setting
    setTotalPartitions(iPartitions);
    setPartitionsOffset(iOffset);
    
    // Set data loader listener
    setDataLoaderListener(dll);
  }
  
  public OracleFlatFileSplitterConfig() {
  }
  
  public long getBatchSizeToDebug() {
    return m_lBatchSizeToDebug;
  }

  /**
   * A non-positive size leaves the current value, 10000 by default, in place.
   */
  public void setBatchSizeToDebug(long size) {
    if (size > 0) {
      m_lBatchSizeToDebug = size;
    } else {
      ms_log.debug("setBatchSizeToDebug: size should be positive, no op.");
    }
  }

  protected long m_lBatchSizeToDebug = 10000;
  
  // ------------------------------------------------------------------------
  // Flat file loader configuration
  public long getVertexSrcOffsetlines() {
    // The check and reset happen on read, so the field changes the first time an invalid value is
    // fetched.
    if (m_lVertexSrcOffsetlines < 0) {
      if (ms_log.isDebugEnabled())
        ms_log.error("loadData: offset of vertex input data source must be larger than or equal to 0; set to default(0)");
       m_lVertexSrcOffsetlines = 0;
    }    
    return m_lVertexSrcOffsetlines;
  }

  public void setVertexSrcOffsetlines(long lSrcOffsetlines) {
    m_lVertexSrcOffsetlines = lSrcOffsetlines;
  }

  public long getEdgeSrcOffsetlines() {
    if (m_lEdgeSrcOffsetlines < 0) {
      if (ms_log.isDebugEnabled())
        ms_log.error("loadData: offset of edge input data source must be larger than or equal to 0; set to default(0)");
       m_lEdgeSrcOffsetlines = 0;
    }    
    return m_lEdgeSrcOffsetlines; 
  }

  public void setEdgeSrcOffsetlines(long lSrcOffsetlines) {
    m_lEdgeSrcOffsetlines = lSrcOffsetlines;
  }

  public long getVertexSrcMaxlines() {
    // Only values below -1 are reset; -1 stays as the no-limit marker, and 0 is kept, so a limit
    // of 0 makes the splitter process no lines.
    if (m_lVertexSrcMaxlines < 0 && m_lVertexSrcMaxlines != -1) {
      if (ms_log.isDebugEnabled())
        ms_log.error("loadData: max lines of vertex input data source must be larger than or equal to 0, or equal to -1; set to default(-1)");
       m_lVertexSrcMaxlines = -1;
    }
    return m_lVertexSrcMaxlines;
  }

  public void setVertexSrcMaxlines(long lSrcMaxlines) {
    m_lVertexSrcMaxlines = lSrcMaxlines;
  }

  public long getEdgeSrcMaxlines() {
    if (m_lEdgeSrcMaxlines < 0 && m_lEdgeSrcMaxlines != -1) {
      if (ms_log.isDebugEnabled())
        ms_log.error("loadData: max lines of edge input data source must be larger than or equal to 0, or equal to -1; set to default(-1)");
       m_lEdgeSrcMaxlines = -1;
    }
    return m_lEdgeSrcMaxlines;
  }

  public void setEdgeSrcMaxlines(long lSrcMaxlines) {
    m_lEdgeSrcMaxlines = lSrcMaxlines;
  }

  public long getVertexIDOffset() {
    return m_lVertexIDOffset;
  }

  public void setVertexIDOffset(long lVertexIDOffset) {
    m_lVertexIDOffset = lVertexIDOffset;
  }

  public long getEdgeIDOffset() {
    return m_lEdgeIDOffset;
  }

  public void setEdgeIDOffset(long lEdgeIDOffset) {
    m_lEdgeIDOffset = lEdgeIDOffset;
  }
  
  public int getDOP() {
    // Both zero and negative values become 4.
    if (m_iDop <= 0) {
      if (ms_log.isDebugEnabled())
        ms_log.error("loadData: Dop must be positive; set to default(4)");
       m_iDop = 4; 
    }
    return m_iDop;
  }

  public void setDOP(int iDop) {
    m_iDop = iDop;
  }
  
  public int getTotalPartitions() {
    if (m_iPartitions <= 0) {
      if (ms_log.isDebugEnabled())
        ms_log.error("loadData: number of partitions must be positive; set to default(1)");
       m_iPartitions = 1;
    }
    return m_iPartitions;
  }

  public void setTotalPartitions(int iPartitions) {
    m_iPartitions = iPartitions;
  }

  public int getPartitionsOffset() {
    // Compares with the raw m_iPartitions field, not getTotalPartitions, so the result depends on
    // the count having been set or normalized first; the splitter's constructor calls
    // getTotalPartitions before this. With 3 partitions, offset 2 is kept and 3 becomes 0; while
    // the count is still -1, every offset fails the check and becomes 0.
    if (m_iOffset < 0 || m_iOffset >= m_iPartitions) {
      if (ms_log.isDebugEnabled())
        ms_log.error("loadData: offset must be non-negative and less than number of partitions; set to default(0)");
       m_iOffset = 0;
    }
    return m_iOffset;
  }
  
  public void setPartitionsOffset(int iOffset) {
    m_iOffset = iOffset;
  }
  
  /**
   * May be null; the splitter then throws on bad lines instead of counting them.
   */
  public DataLoaderListener getDataLoaderListener() {
    return m_dll;
  }
  
  public void setDataLoaderListener(DataLoaderListener dll) {
    m_dll = dll;
  }
  
  /**
   * Public route to the package-private constructor; values are stored unchecked as there.
   */
  public static OracleFlatFileSplitterConfig getInstance(long lVertexSrcOffsetlines, 
                                                 long lEdgeSrcOffsetlines, 
                                                 long lVertexSrcMaxlines, 
                                                 long lEdgeSrcMaxlines, 
                                                 long lVertexIDOffset, 
                                                 long lEdgeIDOffset, 
                                                 int iDop, 
                                                 int iPartitions, 
                                                 int iOffset, 
                                                 DataLoaderListener dll) {
    
    return new OracleFlatFileSplitterConfig(lVertexSrcOffsetlines,
                                            lEdgeSrcOffsetlines, 
                                            lVertexSrcMaxlines, 
                                            lEdgeSrcMaxlines, 
                                            lVertexIDOffset, 
                                            lEdgeIDOffset, 
                                            iDop, 
                                            iPartitions, 
                                            iOffset, 
                                            dll);
  }
  
  public static OracleFlatFileSplitterConfig getInstance() {
    return new OracleFlatFileSplitterConfig();
  }
  
}
