/*
 * Reads comma-separated flat files, keeps only the lines whose first ID falls in this loader's
 * partition, adds the configured ID offsets and writes each kept line to one of dop output
 * streams. Each input is a file path or an open InputStream. call reads the inputs in order and
 * passes each to processFile, which skips, validates, partitions and rewrites it line by line. A
 * bad line is either thrown as an exception or counted and skipped, as the DataLoaderListener
 * decides. When done, call closes every reader, writer and output stream through closeResources.
 */
package oracle.pg.common.loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import oracle.pg.common.DataLoaderListener;
import oracle.pg.common.OracleEdgeBase;
import oracle.pg.common.OraclePropertyGraphUtilsBase;
import oracle.pg.common.OracleVertexBase;
import oracle.pg.common.SimpleLog;
import oracle.pg.common.loader.exceptions.InvalidArgumentSizeException;
import oracle.pg.common.loader.exceptions.InvalidIdArgumentException;

public class OracleFlatFileSplitter extends CancellableCallable {  

  /**
   * Lines are split on this with no escaping, so a comma inside a value adds a field and changes
   * the field count.
   */
  final static String FLAT_FILE_DELIMITER = ",";      
  
  /**
   * Set once in the constructor; selects the line layout, the line limits and which ID columns get
   * which offset.
   */
  boolean m_bVertex = false;  
  
  /**
   * Each entry is a String path or an InputStream; held in a new array, so replacing entries in
   * the caller's array later has no effect here.
   */
  Object[] m_oaFlatFileNames;

  /**
   * Writer i in call wraps m_osa[i], so this array needs at least as many entries as the DOP that
   * call reads.
   */
  OutputStream[] m_osa = null;
    
  /**
   * Reader for the input currently being read; reassigned for each input and closed again in
   * closeResources.
   */
  BufferedReader brIn = null;
  InputStreamReader isr = null;
  /**
   * Only set when the input is a path; closeResources closes whichever stream was opened last.
   */
  InputStream is = null;
  
  /**
   * One writer per output stream, created in call; each kept line goes to exactly one of them.
   */
  OutputStreamWriter[] bwOuts = null;
  
  OracleFlatFileSplitterConfig m_fileSplitterConfig;
  
  /**
   * These values come from the config's getters in the constructor, and those getters replace
   * invalid values with defaults.
   */
  private int partitions;
  private int offset;
  private int dop;
  private DataLoaderListener dll;
  private long srcOffsetlines;
  private long srcMaxlines;
  private long vertexIDOffset;
  private long edgeIDOffset;
  protected long[] lErrors = new long[1];
  
  static SimpleLog ms_log =
      SimpleLog.getLog(OracleFlatFileSplitter.class);
  
  static boolean ms_bDebug =
    ms_log.isDebugEnabled();
  
  /**
   * Both arrays must be non-null. The line offset and limit are taken for vertices or for edges
   * according to bVertex. Both ID offsets are always read, because edge lines shift their endpoint
   * IDs by the vertex offset.
   */
  public OracleFlatFileSplitter (boolean bVertex, Object[]  oaFlatFileNames, OutputStream[]  osa, OracleFlatFileSplitterConfig fileSplitterConfig) {
      m_bVertex = bVertex;
      m_oaFlatFileNames = new Object[oaFlatFileNames.length];
      for(int i = 0; i < oaFlatFileNames.length; i++) {
          m_oaFlatFileNames[i] = oaFlatFileNames [i];
      }
      
      m_osa = new OutputStream[osa.length];
      for(int i = 0; i < osa.length; i++) {
        m_osa[i] = osa [i];
    }
      
      m_fileSplitterConfig = fileSplitterConfig;
      partitions = m_fileSplitterConfig.getTotalPartitions();
      offset = m_fileSplitterConfig.getPartitionsOffset();
      dop = m_fileSplitterConfig.getDOP();
      dll = m_fileSplitterConfig.getDataLoaderListener();
      if (m_bVertex) {
        srcOffsetlines = m_fileSplitterConfig.getVertexSrcOffsetlines();
        srcMaxlines = m_fileSplitterConfig.getVertexSrcMaxlines();
      } else {
        srcOffsetlines = m_fileSplitterConfig.getEdgeSrcOffsetlines();
        srcMaxlines = m_fileSplitterConfig.getEdgeSrcMaxlines();
      }
      vertexIDOffset = m_fileSplitterConfig.getVertexIDOffset();
      edgeIDOffset = m_fileSplitterConfig.getEdgeIDOffset();
  }

  public String getName() {
    if (m_bVertex) {
      return "VertexFileSplitter";
    } else {
      return "EdgeFileSplitter";
    }
  }

  /**
   * Iterates bwOuts, so it needs call to have created that array. Closing a writer flushes its
   * buffered text and closes the stream beneath it. The m_osa streams are then closed again
   * quietly. idx runs across both loops and only numbers the debug messages.
   */
  public void closeResources() {
      int idx = 0;
      if (ms_bDebug)
          ms_log.debug ("(" + getName() + ") closeResources: close buffered reader");
      OraclePropertyGraphUtilsBase.quietlyClose(brIn);
      OraclePropertyGraphUtilsBase.quietlyClose(is);      
      for (OutputStreamWriter bwOut: bwOuts) {          
          if (bwOut != null) {
              // Failures while closing are ignored, so one failing writer does not stop the rest
              // from being closed.
              try { bwOut.close(); } catch (Throwable e) {}
              if (ms_bDebug)
                  ms_log.debug ("(" + getName() + ") closeResources: close output stream writer (pipe) " + idx);              
              idx++;
          }
      }

      for (OutputStream os: m_osa) {
        OraclePropertyGraphUtilsBase.quietlyClose(os);
        if (ms_log.isDebugEnabled())
          ms_log.debug ("(" + getName() + ") closeResources: close output stream " + idx);
        idx++;
      }
  }
  
  /**
   * Returns 0, not a line count; the result of the work is the lines written to the streams.
   */
  @Override
  public Long call () throws Exception {
      
      if (ms_bDebug)
          ms_log.debug ("call(" + getName() +"): starts");

      long lStartTime = System.currentTimeMillis();

      int dop = m_fileSplitterConfig.getDOP();
      DataLoaderListener dll = m_fileSplitterConfig.getDataLoaderListener();        
      
      if (ms_bDebug)
          ms_log.debug ("call(" + getName() +"): using DOP ",dop);

      /*
       * Set up writer streams
       */
      brIn = null;
      // Sized by dop, so m_osa must hold at least dop streams.
      bwOuts = new OutputStreamWriter[dop];
      String msg = null;
      
      // One counter, the field's, tallies the errors of isValidLineSize, processFile and this
      // method.
      lErrors[0] = 0;
 
      try {
          
          for (int i=0; i<dop; ++i) {
              bwOuts[i] = new OutputStreamWriter (m_osa[i]);
          }
          
          // Inputs are read one after another into the same writers, so on each stream the lines
          // of earlier inputs come before those of later ones.
          int iFileCounter = m_oaFlatFileNames.length;
          
          for (int i=0; i<iFileCounter; ++i) {
              try {
                  brIn = getBufferReaderFromInputObject(m_oaFlatFileNames[i]);
                  // processFile starts a new line index for each input, so srcOffsetlines and
                  // srcMaxlines apply to each file separately.
                  processFile (brIn, bwOuts, lErrors);  
              }
              finally {
                  if (ms_bDebug)
                      ms_log.debug ("call(" + getName() +"): done reading close stream");
                  if (brIn != null) {
                      // Closed per input, so only one input is open at a time.
                      brIn.close ();
                  }
              }
          }
          
          for (int i=0; i<dop; ++i) {
              if (bwOuts[i] != null) {
                  bwOuts[i].flush();
              }
          }
      }
      catch (Exception ex) {
          
          // Without a listener, any failure ends the split wrapped in a RuntimeException. With
          // one, the failure counts as one error, reported with line index -1 and no line. If the
          // listener allows going on, the exception is dropped, but inputs after the failing one
          // are not read and the flush loop is skipped; closing the writers then flushes them.
          if (dll == null) {
              ms_log.error ("call(" + getName() +"): exception found. Exception is ",ex);
              throw new RuntimeException (ex);              
          } else {
              lErrors[0] ++;
              if (!dll.continueOnError(lErrors[0], -1, null, msg)){                  
                  ms_log.error ("call(" + getName() +"): exception found and cannot continue. Exception is ",ex);
                  throw ex;
              }
          }          
      }
      finally {
          // Close resources
          closeResources();
      }
        
      if (ms_bDebug)
          ms_log.debug ("("+ getName() + ") finished file splitting. Execution done in: " 
                  + (System.currentTimeMillis() - lStartTime) + " ms.");
      
      return 0L;
  }

  /**
   * A String is opened as a file path and passed through handleGZipInputStream; anything else is
   * cast to InputStream, so any other type throws ClassCastException. Both kinds are decoded with
   * the platform default charset and read through a 1 MB buffer.
   */
  private BufferedReader getBufferReaderFromInputObject(Object flatFileInput) throws FileNotFoundException, IOException {    
    if (flatFileInput instanceof String ) {
      is = new FileInputStream(new File((String)flatFileInput));
      isr = new InputStreamReader (OraclePropertyGraphUtilsBase.handleGZipInputStream(is));
    } else
      isr = new InputStreamReader((InputStream)flatFileInput);
      
    return new BufferedReader (isr,1048576);
  }
  
  protected boolean isValidElementLineSize(int size) {
    if (m_bVertex) {
      // A vertex line may have either of two field counts, with or without a label; an edge line
      // must match exactly one.
      return (size == VertexLoader.VERTEX_ITEMS_PER_LINE) || (size == VertexLoader.VERTEX_ITEMS_PER_LINE_NO_LABEL);
    } else {
      return size == EdgeLoader.EDGE_ITEMS_PER_LINE;
    }
  }

  /**
   * Returns true when the field count fits. Otherwise it builds an InvalidArgumentSizeException
   * and throws it, unless a listener, after the shared error count is raised, allows going on; it
   * then returns false and the caller skips the line.
   */
  protected boolean isValidLineSize(long currentLineNumber, String[] fields, String line) {
    if (!isValidElementLineSize(fields.length)) {
      InvalidArgumentSizeException iase = new InvalidArgumentSizeException(currentLineNumber, line, 
        fields.length, (m_bVertex) ? OracleVertexBase.class : OracleEdgeBase.class);
      String msg = iase.getMessage();
      
      if (m_fileSplitterConfig.getDataLoaderListener() != null) {
        lErrors[0]++;
        if (!m_fileSplitterConfig.getDataLoaderListener()
          .continueOnError(lErrors[0], currentLineNumber, line, msg))
          throw iase;
        else
          return false;
      } else
        throw iase;
    }
    return true;
  }
  
  /**
   * lLineIdx counts each line of this input from 0, skipped ones included, and is the index given
   * in error reports.
   */
  private void processFile(BufferedReader brIn, OutputStreamWriter[] bwOuts,
      long [] lErrors) throws IOException {
    
    long lLineIdx = 0;
    String szLine;

    /*
     * If srcOffsetlines is larger than 0, skip the first [srcOffsetlines] lines
     */
    while (lLineIdx < srcOffsetlines && (szLine = brIn.readLine()) != null) {
      // Skipped lines are only counted, never parsed; an input shorter than the offset ends here,
      // and the main loop then reads nothing.
      ++lLineIdx;
    }

    /*
     * Start loading data
     */
    String subStr = null;
    while ((srcMaxlines == -1 || lLineIdx < srcMaxlines)
        && (szLine = brIn.readLine()) != null) {
      // The -1 limit keeps trailing empty fields, so "5,a," has 3 fields and is checked with that
      // count.
      String[] fields = szLine.split(FLAT_FILE_DELIMITER, -1);
      if (!isValidLineSize(lLineIdx, fields, szLine)) {
        ++lLineIdx;
        continue;
      }

      //process first column. For edge, it is eid; for vertex, it is vid
      int iFirstComma = szLine.indexOf(FLAT_FILE_DELIMITER);
      // The first field is the vertex ID for vertices and the edge ID for edges; it alone decides
      // the partition and the output stream.
      long lFirstID = 0;
      try {
        subStr = szLine.substring(0, iFirstComma);
        lFirstID = Long.parseLong(subStr);        
      } catch (NumberFormatException ex) {
        InvalidIdArgumentException ive = new InvalidIdArgumentException(
          subStr, lLineIdx, szLine,
          (m_bVertex) ? InvalidIdArgumentException.Column.VID : InvalidIdArgumentException.Column.EID,
          InvalidIdArgumentException.CauseType.INVALID_NUMERIC_VALUE);
        String msg = ive.getMessage();

        // When the listener allows going on, the line is skipped.
        if (dll == null) 
          throw ive;
        else {
          lErrors[0]++;
          if (!dll.continueOnError(lErrors[0], lLineIdx, szLine, msg))
            throw ive;
          ++lLineIdx;
          continue;
        }
      }
      // Finish processing the first column
      
      /*
       * Check if the ID is in this partition; 
       * if it is not, continue reading the next line
       */

      // get remainder
      long lRemainder = lFirstID % (long)(partitions*dop);
      // handle negative Id case
      if (lRemainder < 0)
        lRemainder = -lRemainder;

      // Keeps an ID only if its remainder modulo partitions*dop falls in this partition's block of
      // dop values; the output stream is then remainder % dop. With 2 partitions, dop 4 and offset
      // 1: ID 13 gives 13 % 8 = 5, which is in [4, 7], so it goes to stream 1; ID 10 gives 2 and
      // is skipped. A negative ID uses the absolute remainder, so -13 lands where 13 does.
      if (lRemainder < offset*dop || lRemainder > (offset+1)*dop - 1) {
        ++lLineIdx;
        continue;
      }
      /*
       * Finish checking; change the id columns and write to the output pipe
       */
      
      //decide the location of output stream
      int idxOutStream = (int) (lRemainder % dop);
      
      //Construct a string with corrected id
      StringBuilder sbLineWithNewID = new StringBuilder();
      
      //handle vertex line 
      if (m_bVertex) {
        // Only the vertex ID changes; the text after the first comma is copied unchanged.
        sbLineWithNewID.append(String.valueOf(lFirstID+vertexIDOffset));
        sbLineWithNewID.append(',');
        sbLineWithNewID.append(szLine.substring(iFirstComma+1));
      } else { //handle edge line
        //process second column    
        long lSecondID = 0;
        // Columns two and three hold the source and destination vertex IDs. Both get
        // vertexIDOffset, the same amount added to vertex IDs in vertex mode, so endpoints match
        // the shifted vertices when both use one config. The edge ID gets edgeIDOffset.
        int iSecondComma = szLine.indexOf(FLAT_FILE_DELIMITER, iFirstComma+1);
        try {
          subStr = szLine.substring(iFirstComma+1, iSecondComma);
          lSecondID = Long.parseLong(subStr);        
        } catch (NumberFormatException ex) {
          // A parse failure here is handled as in the first column, but tagged as the source
          // vertex column.
          InvalidIdArgumentException ive = new InvalidIdArgumentException(
            subStr, lLineIdx, szLine, InvalidIdArgumentException.Column.SVID,
            InvalidIdArgumentException.CauseType.INVALID_NUMERIC_VALUE);
          String msg = ive.getMessage();

          if (dll == null) 
            throw ive;
          else {
            lErrors[0]++;
            if (!dll.continueOnError(lErrors[0], lLineIdx, szLine, msg))
              throw ive;
            ++lLineIdx;
            continue;
          }
        }
        
        //process third column
        long lThirdID = 0;
        int iThirdComma = szLine.indexOf(FLAT_FILE_DELIMITER, iSecondComma+1);
        try {
          subStr = szLine.substring(iSecondComma+1, iThirdComma);
          lThirdID = Long.parseLong(subStr);        
        } catch (NumberFormatException ex) {
          InvalidIdArgumentException ive = new InvalidIdArgumentException(
            subStr, lLineIdx, szLine, InvalidIdArgumentException.Column.DVID,
            InvalidIdArgumentException.CauseType.INVALID_NUMERIC_VALUE);
          String msg = ive.getMessage();

          if (dll == null) 
            throw ive;
          else {
            lErrors[0]++;
            if (!dll.continueOnError(lErrors[0], lLineIdx, szLine, msg))
              throw ive;
            ++lLineIdx;
            continue;
          }
        }
        
        //change every ID based on the offset
        sbLineWithNewID.append(String.valueOf(lFirstID+edgeIDOffset));
        sbLineWithNewID.append(',');
        sbLineWithNewID.append(String.valueOf(lSecondID+vertexIDOffset));
        sbLineWithNewID.append(',');
        sbLineWithNewID.append(String.valueOf(lThirdID+vertexIDOffset));
        sbLineWithNewID.append(',');
        sbLineWithNewID.append(szLine.substring(iThirdComma+1));
      }
      
      // The text stays buffered in the writer until it is flushed or closed.
      bwOuts[idxOutStream].write(sbLineWithNewID.toString());
      bwOuts[idxOutStream].write("\n");
      
      ++lLineIdx;
    }

  }
}
