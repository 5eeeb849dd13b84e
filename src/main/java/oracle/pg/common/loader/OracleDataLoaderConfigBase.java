package oracle.pg.common.loader;

import oracle.pg.common.DataLoaderListener;
import oracle.pg.common.SimpleLog;

/**
 * Adds a batch size and a ghost-vertex flag to the splitter configuration.
 */
public class OracleDataLoaderConfigBase extends OracleFlatFileSplitterConfig {
    // Logger
    protected static SimpleLog ms_log = SimpleLog.getLog(OracleDataLoaderConfigBase.class);

    /** Batch size for loading the flatfiles */
    private int m_iBatchSize;

    /** By default, ghost vertices are not skipped. */
    private boolean m_bSkipGhostVertices = false;


    /**
     * @param lVertexSrcOffsetlines : Offset for reading vertices
     * @param lEdgeSrcOffsetlines   : Offset for reading edges
     * @param lVertexSrcMaxlines    : Max number of line for the vertices file
     * @param lEdgeSrcMaxlines      : Max number of line for the edges file
     * @param lVertexIDOffset       : Offset to add to the vertexID. Used to avoid id conflicts when loading multiple files into the graph
     * @param lEdgeIDOffset         : Offset to add to the edgeID. Used to avoid id conflicts when loading multiple files into the graph
     * @param iDop                  : Degree of Parallelism, how many threads will be used
     * @param iPartitions           : How many parts the input file will be split into and assigned to subsequent threads
     * @param iOffset               : Partition number that will be used as a starting point
     * @param batchSize             : The batch size for loading the input files
     * @param dll                   : DataLoaderListener for errors handling
     */
    OracleDataLoaderConfigBase(long lVertexSrcOffsetlines, long lEdgeSrcOffsetlines,
                               long lVertexSrcMaxlines, long lEdgeSrcMaxlines,
                               long lVertexIDOffset, long lEdgeIDOffset, int iDop,
                               int iPartitions, int iOffset, int batchSize, DataLoaderListener dll) {
        this.setVertexSrcOffsetlines(lVertexSrcOffsetlines);
        this.setEdgeSrcMaxlines(lEdgeSrcMaxlines);
        this.setVertexSrcMaxlines(lVertexSrcMaxlines);
        this.setEdgeSrcOffsetlines(lEdgeSrcOffsetlines);
        this.setVertexIDOffset(lVertexIDOffset);
        this.setEdgeIDOffset(lEdgeIDOffset);
        this.setDOP(iDop);
        this.setTotalPartitions(iPartitions);
        this.setPartitionsOffset(iOffset);
        this.setDataLoaderListener(dll);
        // The batch size is stored as given. Non-positive values are accepted here and replaced
        // only when first read.
        this.setBatchSize(batchSize);
    }

    /**
     * Leaves the batch size at 0, which reads as 1000, and ghost-vertex skipping off.
     */
    public OracleDataLoaderConfigBase() {

    }

    @Override
    public long getBatchSizeToDebug() {
        return m_lBatchSizeToDebug;
    }

    /**
     * A non-positive size is replaced by 1000 and stored, so later calls return 1000 without
     * logging. For example, setBatchSize(0) then getBatchSize() returns 1000. The message is
     * logged at error level, but only when debug is enabled.
     */
    public int getBatchSize() {
        if (m_iBatchSize <= 0) {
            if (ms_log.isDebugEnabled())
                ms_log.error("loadData: batch size must be positive; set to default(1000)");

            m_iBatchSize = 1000;
        }

        return m_iBatchSize;
    } // Config:: getBatchSize

    public void setBatchSize(int batchSize) {
        this.m_iBatchSize = batchSize;
    }

    /**
     * Neither constructor sets this, so it stays false unless this setter is called.
     */
    public void setSkipGhostVertices(boolean skip) {
        this.m_bSkipGhostVertices = skip;
    }

    public boolean isSkipGhostVerticesOn() {
        return m_bSkipGhostVertices;
    }


    /**
     * Creates a new LoaderConfig
     *
     * @param lVertexSrcOffsetlines : Offset for reading vertices
     * @param lEdgeSrcOffsetlines   : Offset for reading edges
     * @param lVertexSrcMaxlines    : Max number of line for the vertices file
     * @param lEdgeSrcMaxlines      : Max number of line for the edges file
     * @param lVertexIDOffset       : Offset to add to the vertexID. Used to avoid id conflicts when loading multiple files into the graph
     * @param lEdgeIDOffset         : Offset to add to the edgeID. Used to avoid id conflicts when loading multiple files into the graph
     * @param iDop                  : Degree of Parallelism, how many threads will be used
     * @param iPartitions           : How many parts the input file will be split into and assigned to subsequent threads
     * @param iOffset               : Partition number that will be used as a starting point
     * @param batchSize             : The batch size for loading the input files
     * @param dll                   : DataLoaderListener for errors handling
     */
    public static OracleDataLoaderConfigBase getInstance(long lVertexSrcOffsetlines,
                                                         long lEdgeSrcOffsetlines,
                                                         long lVertexSrcMaxlines, long lEdgeSrcMaxlines,
                                                         long lVertexIDOffset, long lEdgeIDOffset, int iDop,
                                                         int iPartitions, int iOffset, int batchSize, DataLoaderListener dll) {
        // The constructor is package-private, so this factory is the only way outside the package
        // to set all values at once. dll may be null, in which case EdgeLoader throws on the first
        // bad id.
        return new OracleDataLoaderConfigBase(lVertexSrcOffsetlines, lEdgeSrcOffsetlines,
                lVertexSrcMaxlines, lEdgeSrcMaxlines,
                lVertexIDOffset, lEdgeIDOffset, iDop,
                iPartitions, iOffset, batchSize, dll);
    }

}
