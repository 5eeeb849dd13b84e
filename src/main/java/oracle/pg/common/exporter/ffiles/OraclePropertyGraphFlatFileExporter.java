package oracle.pg.common.exporter.ffiles;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import oracle.pg.common.OracleEdgeBase;
import oracle.pg.common.OraclePropertyGraphBase;
import oracle.pg.common.OraclePropertyGraphException;
import oracle.pg.common.OracleVertexBase;
import oracle.pg.common.ParametersBase;
import oracle.pg.common.SimpleLog;
import oracle.pg.common.exporter.ExporterUtils;

import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Vertex;

/**
 * Writes vertices and edges as flat-file records through ExporterUtils. The array-based methods
 * start one thread per iterator, and all threads share one output stream.
 */
public class OraclePropertyGraphFlatFileExporter
{
  // logger
  static SimpleLog ms_log  = SimpleLog.getLog(OraclePropertyGraphFlatFileExporter.class);

  // additional flag on deciding whether to show progress
  static boolean ms_bShowProgress = ParametersBase.getInstance().showProgress();

  // character set for manipulating vertex, edge attributes 
  protected final static String ms_szCS = ParametersBase.getCharset();

  /**
   * A null array throws. An empty array starts no thread and only flushes osEdge.
   */
  public static void exportEdges (Iterator<Edge>[] itEdgeArray, OutputStream osEdge) throws IOException, FileNotFoundException 
  {
    if(null == itEdgeArray) {
      throw(new OraclePropertyGraphException());
    }

    Thread[] edgeExporters = new Thread[itEdgeArray.length];
    ExportWorker[] workers = new ExportWorker[itEdgeArray.length];
    // loop through all the edge iterators
    for(int idx = 0; idx < itEdgeArray.length; idx++) {
      ms_log.debug("exportEdge: start exporting edges at index " + idx);
      // Every worker gets the same osEdge. Chunks from different workers land in arbitrary order,
      // but each chunk is written whole while holding the stream's lock.
      workers[idx] = new ExportWorker<Edge> (itEdgeArray[idx], Edge.class, osEdge);
      edgeExporters[idx] = new Thread(workers[idx]);
      edgeExporters[idx].start();
    } // for
    
    // Joining starts only after every thread is running, so the iterators are drained
    // concurrently. An InterruptedException is logged and rethrown, with the interrupt kept.
    for(int idx = 0; idx < itEdgeArray.length; idx++) {
      try {
        edgeExporters[idx].join();
        if(ms_bShowProgress) ms_log.debug("exportEdges: finish exporting edges at split " + idx);
      } catch (InterruptedException e) {
          ms_log.error("exportEdges: operation not completed, exception is ", e);
          Thread.currentThread().interrupt();
          throw new OraclePropertyGraphException(e);
      } // try
    } // for

    ms_log.debug("exportEdges: edges - flush streams");

    // Flushing comes after the joins so every worker's last chunk is already in the stream. A
    // worker's IOException is thrown here.
    for (ExportWorker worker : workers)
      if (worker.ioe != null) throw worker.ioe;
    osEdge.flush();

    ms_log.debug("exportEdges: end");
  } // exportEdges

  /**
   * Export vertices using multiple threads and concurrently write them to the output stream
   * @param itVertexArray
   * @param osVertex
   * @throws IOException
   * @throws FileNotFoundException
   */
  public static void exportVertices (Iterator<Vertex>[] itVertexArray, OutputStream osVertex) throws IOException, FileNotFoundException 
  {
    if(null == itVertexArray) {
      throw(new OraclePropertyGraphException());
    }

    Thread[] vertexExporters = new Thread[itVertexArray.length];
    ExportWorker[] workers = new ExportWorker[itVertexArray.length];
    // loop through all the vertex iterators
    for(int idx = 0; idx < itVertexArray.length; idx++) {
      ms_log.debug("exportVertices: start exporting vertices at index " + idx);
      workers[idx] = new ExportWorker<Vertex> (itVertexArray[idx], Vertex.class, osVertex);
      vertexExporters[idx] = new Thread(workers[idx]);
      vertexExporters[idx].start();
    } // for
    
    for(int idx = 0; idx < itVertexArray.length; idx++) {
      try {
        vertexExporters[idx].join();
        if(ms_bShowProgress) ms_log.debug("exportVertices: finish exporting vertices at split " + idx);
      } catch (InterruptedException e) {
          ms_log.error("exportFlatFiles: operation not completed, exception is ", e);
          Thread.currentThread().interrupt();
          throw new OraclePropertyGraphException(e);
      } // try
    } // for

    ms_log.debug("exportVertices: vertices - flush streams");

    for (ExportWorker worker : workers)
      if (worker.ioe != null) throw worker.ioe;
    osVertex.flush();

    ms_log.debug("exportVertices: end");
    
  } // exportVertices
  
  /**
   * <pre>
   * Export vertices stored in a property graph instance
   * 
   * @param      pg             Property graph instance
   * @param      osVertex       Output stream for vertex
   * @param      dop            Degree of Parallelism
   * @param      append         Whether to append to the output file
   * @param      closeStream    Whether to close stream 
   * @throws     IOException
   * @throws     FileNotFoundException
   * </pre>
   */
  public static void exportVertexFlatFile (OraclePropertyGraphBase pg, OutputStream osVertex, 
                                           int dop, boolean append, boolean closeStream) throws IOException, FileNotFoundException
  {
    // The whole graph goes through a single iterator, so exactly one worker thread writes.
    Iterator<Vertex> vertices = pg.vertices();
    exportVertices(new Iterator[]{vertices}, osVertex);

    // When closeStream is false the caller keeps ownership of the stream and must close it.
    if(closeStream) {
      // Export complete, close stream
      ms_log.debug("exportVertexFlatFile: edges - close streams");
      osVertex.close();
    } // if(closeStream)
  } // exportVertexFlatFile

  /**
   * <pre>
   * Export edges stored in a property graph instance
   * 
   * @param      pg             Property graph instance
   * @param      osEdge         Output stream for edges
   * @param      dop            Degree of Parallelism
   * @param      append         Whether to append to the output file
   * @param      closeStream    Whether to close stream 
   * @throws     IOException
   * @throws     FileNotFoundException
   * </pre>
   */
  public static void exportEdgeFlatFile (OraclePropertyGraphBase pg, OutputStream osEdge,           
                                         int dop, boolean append, boolean closeStream) throws IOException, FileNotFoundException
  { 
    Iterator<Edge> edges = pg.edges();
    // The whole graph goes through a single iterator, so exactly one worker thread writes.
    exportEdges(new Iterator[]{edges}, osEdge);
    
    if(closeStream) {
      // Export complete, close stream
      ms_log.debug("exportEdgeFlatFile: edges - close streams");
      osEdge.close();
    } // if(closeStream)

  } // exportEdgeFlatFile

  /**
   * Export the whole graph, vertices and edges, in a flat file format 
   * @param pg               The graph instance to be exported
   * @param osVertex         Vertex output stream
   * @param osEdge           Edge output stream
   * @param append           Whether to append or overwrite the flat files
   * @throws IOException
   * @throws FileNotFoundException
   */
  public static void exportFlatFiles (OraclePropertyGraphBase pg, 
                                      OutputStream osVertex, 
                                      OutputStream osEdge, 
                                      int  dop,
                                      boolean append) throws IOException, FileNotFoundException 
  { 
    ms_log.debug("exportFlatFiles: start");
    
    // 1. Export vertices using an iterator
    int  iCountVertices     = 0;
    int  iCountEdges        = 0;
    int  iCountVertexRows   = 0;
    int  iCountEdgeRows     = 0;
    Iterator<Vertex> itVertices = pg.vertices();

    // This path is single-threaded and writes straight to the streams without a buffer. A null
    // iterator is treated as an empty graph.
    while (null != itVertices &&
           itVertices.hasNext() ==  true) {
      iCountVertices++;
      // The cast requires OracleVertexBase, so any other Vertex implementation throws
      // ClassCastException.
      OracleVertexBase v = (OracleVertexBase)itVertices.next();     
      // outputVertex returns the number of records written for this vertex. They are summed apart
      // from the vertex count, so the two totals can differ.
      iCountVertexRows += ExporterUtils.outputVertex (osVertex, v);
    } // while

    if(ms_bShowProgress) ms_log.debug("exportFlatFiles: finished exporting vertices, processed vertices {} " + iCountVertices + ", generated records " + iCountVertexRows);
    
    // 2. Export edges using an iterator
    Iterator<Edge> itEdges = pg.edges();
    
    while (null != itEdges &&
           itEdges.hasNext() ==  true) {
      iCountEdges++;
      // The cast requires OracleEdgeBase, so any other Edge implementation throws
      // ClassCastException.
      OracleEdgeBase e = (OracleEdgeBase)itEdges.next();
      iCountEdgeRows += ExporterUtils.outputEdge (osEdge, e);
    } // while  

    if(ms_bShowProgress) ms_log.debug("exportFlatFiles: finished exporting edges, processed edges {} " + iCountEdges + ", generated records " + iCountEdgeRows);

    // 3. Must flush stream
    osVertex.flush();
    osEdge.flush();

    // Both streams are always closed here, whatever the value of append, so callers must not write
    // to them afterwards.
    osVertex.close();
    osEdge.close();

    ms_log.debug("exportFlatFiles: end");
  } // exportFlatFiles 

  /**
   * Buffers records in a private ByteArrayOutputStream and copies it to the shared stream in
   * chunks while holding the stream's monitor. One element's output therefore always stays
   * contiguous, provided every writer to os locks on os.
   */
  protected final static class ExportWorker<T extends Element> implements Runnable {
    Iterator<T> iterator;
    Class<T> theClass;
    OutputStream os;
    ByteArrayOutputStream baos;
    // the write error that stopped this worker, for the exporting thread to throw
    IOException ioe;
    
    public ExportWorker (Iterator<T> iterator, Class<T> theClass, OutputStream os) {
      this.iterator = iterator;
      this.theClass = theClass;
      this.os = os;
      // The initial capacity is 16 MiB (16777216). Chunks are written once the buffer passes 12
      // MiB, so a chunk fits without regrowing unless one element adds more than about 4 MiB.
      baos = new ByteArrayOutputStream(16777216);
    }
    
    @Override
    public void run() {
      // The two checks are independent. A class that is neither a Vertex nor an Edge writes
      // nothing.
      if (Vertex.class.isAssignableFrom(theClass))
        exportVertices((Iterator<Vertex>)iterator, os);
      
      if (Edge.class.isAssignableFrom(theClass))
        exportEdges((Iterator<Edge>)iterator, os);
    }
    
    /**
     * Export vertices to flat files using ByteArrayBufferOutputStream and report progress
     * 
     * @param itVertices
     * @param os
     */
    private void exportVertices(Iterator<Vertex> itVertices, OutputStream os) {
      try {
        int  iCountVertices     = 0;
        int  iCountVertexRows   = 0;
  
        while (null != itVertices &&
               itVertices.hasNext() ==  true) {
          iCountVertices++;
          OracleVertexBase v = (OracleVertexBase)itVertices.next();     
          // Records go to the private buffer, never directly to os.
          iCountVertexRows += ExporterUtils.outputVertex (baos, v);
          
          // every 12 MB, flush BAOS to original OS
          if (baos.size() > 12*1024*1024) {
            // The threshold is 12*1024*1024 = 12,582,912 bytes, checked after each whole vertex.
            baos.flush();
            // writeTo and reset run under one lock so no other worker's chunk can split them.
            // reset keeps the buffer's capacity for the next chunk.
            synchronized (os) {
              baos.writeTo(os);
              baos.reset();
            } // synchronized
  
            if(ms_bShowProgress) ms_log.debug("exportVertices: flush baos, size go down to " + baos.size());
          } // if(baos.size()
        } // while  
  
        if(ms_bShowProgress) ms_log.debug("exportFlatFiles: finished exporting vertices, processed vertices {} " + iCountVertices + ", generated records " + iCountVertexRows);
        
        // Must flush baos one last time
        baos.flush();
        // This final copy runs even when the iterator was empty or null, and then writes zero
        // bytes. os is flushed inside the lock.
        synchronized (os) {
          baos.writeTo(os);
          baos.reset();
          os.flush();
        } // synchronized
        if(ms_bShowProgress) ms_log.debug("exportVertices: last batch flush baos, size go down to " + baos.size());
      } catch (IOException ioe) {
        // The IOException is logged and kept, so the caller throws it after the join.
        ms_log.error("hit IOException when exporting vertices");
        this.ioe = ioe;
      } // try 
      
    } // exportVertices
    
    /**
     * Export edges to flat files using ByteArrayBufferOutputStream and report progress
     * 
     * @param itEdges
     * @param os
     */
    private void exportEdges(Iterator<Edge> itEdges, OutputStream os) {
      // Uses the same chunking, locking and error handling as exportVertices.
      try {
        int  iCountEdges        = 0;
        int  iCountEdgeRows     = 0;
        
        while (null != itEdges &&
               itEdges.hasNext() ==  true) {
          iCountEdges++;
          OracleEdgeBase e = (OracleEdgeBase)itEdges.next();
          iCountEdgeRows += ExporterUtils.outputEdge (baos, e);

          // every 12 MB, flush BAOS to original OS
          if (baos.size() > 12*1024*1024) {
            // The threshold is 12,582,912 bytes, checked after each whole edge.
            baos.flush();
            synchronized (os) {
              baos.writeTo(os);
              baos.reset();
            } // synchronized
            
            if(ms_bShowProgress) ms_log.debug("exportEdges: flush baos, size go down to " + baos.size());
          } // if(baos.size()
        } // while
       
        if(ms_bShowProgress) ms_log.debug("exportFlatFiles: finished exporting edges, processed edges {} " + iCountEdges + ", generated records " + iCountEdgeRows);

        // Must flush baos one last time
        baos.flush();
        synchronized (os) {
          baos.writeTo(os);
          baos.reset();
          os.flush();
        } // synchronized
        if(ms_bShowProgress) ms_log.debug("exportEdges: last batch flush baos, size go down to " + baos.size());
      } catch (IOException ioe) {
        // The IOException is logged and kept, so the caller throws it after the join.
        ms_log.error("hit IOException when exporting edges");
        this.ioe = ioe;
      } // try 
    } // exportEdges
  } // ExportWorker

} // OraclePropertyGraphFlatFileExporter class
