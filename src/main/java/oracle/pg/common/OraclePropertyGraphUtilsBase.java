package oracle.pg.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPInputStream;

import oracle.jdbc.OracleConnection;
import oracle.pg.common.exporter.ExporterUtils;
import oracle.pg.common.exporter.ffiles.OraclePropertyGraphFlatFileExporter;
import oracle.pg.common.loader.OracleFlatFileSplitter;
import oracle.pg.common.loader.OracleFlatFileSplitterConfig;
import oracle.pg.common.messages.MesgConsts;
import oracle.pg.common.messages.Message;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.AbstractPgGraphConfigBuilder;

import org.apache.commons.io.FilenameUtils;
import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Vertex;
import org.apache.tinkerpop.gremlin.structure.io.IoCore;

public abstract class OraclePropertyGraphUtilsBase extends OracleConvertersUtilsBase implements MesgConsts
{
    static SimpleLog ms_log = SimpleLog.getLog(OraclePropertyGraphUtilsBase.class);
    protected final static boolean ms_bDebug = ms_log.isDebugEnabled();
    protected static final boolean ms_bShowProgress = ParametersBase.getInstance().showProgress();

    public OraclePropertyGraphUtilsBase()
    {
        super();
    }

    public static OracleConnection castAsOracleConnection(Connection connection)
    throws SQLException
    {
        return connection.unwrap(OracleConnection.class);
    }

    /**
     * Returns the numeric property type code of the given value,
     * or -1 for null.
     */
    public static int getPropertyType(Object obj)
    {
        // Codes are a fixed numeric mapping shared with other code, so changing one alters stored
        // or compared types. The order of checks matters: every specific type is tested before the
        // Serializable fallback, which many of them also implement.
        if (obj == null) return -1;

        if (obj instanceof String)
        {
            return 1;
        }
        if (obj instanceof Float)
        {
            return 3;
        }
        if (obj instanceof Integer)
        {
            return 2;
        }
        if (obj instanceof Double)
        {
            return 4;
        }
        if (obj instanceof Long)
        {
            return 7;
        }
        if (obj instanceof Short)
        {
            return 8;
        }
        if (obj instanceof Byte)
        {
            return 9;
        }
        if (obj instanceof Character)
        {
            return 10;
        }
        if (obj instanceof Date)
        {
            return 5;
        }
        if (obj instanceof Boolean)
        {
            return 6;
        }
        if (obj instanceof SimpleSpatialDataWrapper)
        {
            return 20;
        }
        if (obj instanceof SimpleRdfDataWrapper)
        {
            return 30;
        }
        if (obj instanceof SimpleJsonDataWrapper)
        {
            return 25;
        }
        // Any other Serializable value gets the generic code 101; a value that is not Serializable
        // is rejected with an exception.
        if (obj instanceof Serializable)
        {
            return 101;
        }
        throw new OraclePropertyGraphException("getPropertyType: unsupported type. " + obj.getClass().getName());
    }

    /**
     * Codes 3, 2, 7, 4, 8 and 9 (Float, Integer, Long, Double, Short, Byte) count as numeric;
     * Character (10) does not.
     */
    public static boolean isNumericValue(int propertyType)
    {
        if ((propertyType == 3) ||
                (propertyType == 2) ||
                (propertyType == 7) ||
                (propertyType == 4) ||
                (propertyType == 8) ||
                (propertyType == 9)) return true;
		return false;
    }

    public static boolean isDateValue(int propertyType)
    {
        if (propertyType == 5) return true;
		return false;
    }

    public static String getPropertyValueAsStr(Object value)
        throws IOException
    {
        // Mirrors getPropertyType: every specific type is handled before the Serializable
        // fallback. Booleans become "Y" or "N", not "true" or "false".
        if (value == null) return null;

        if (value instanceof Float)
        {
            return ((Float)value).toString();
        }
        if (value instanceof Integer)
        {
            return ((Integer)value).toString();
        }
        if (value instanceof Double)
        {
            return ((Double)value).toString();
        }
        if (value instanceof Long)
        {
            return ((Long)value).toString();
        }
        if (value instanceof Short)
        {
            return ((Short)value).toString();
        }
        if (value instanceof Byte)
        {
            return ((Byte)value).toString();
        }
        if (value instanceof Character)
        {
            return ((Character)value).toString();
        }
        if (value instanceof Boolean)
        {
            return ((Boolean)value).booleanValue() == true ? "Y" : "N";
        }
        if (value instanceof SimpleRdfDataWrapper)
        {
            return (((SimpleRdfDataWrapper)value).serialize());
        }
        if (value instanceof SimpleJsonDataWrapper)
        {
            return (((SimpleJsonDataWrapper)value).serialize());
        }
        if (value instanceof SimpleSpatialDataWrapper)
        {
            return (((SimpleSpatialDataWrapper)value).serialize());
        }
        // A String is returned exactly as given, without escaping.
        if (value instanceof String)
        {
            // handle special case of string
            return ((String)value);
        }
        if (value instanceof Serializable)
        {
            return (HelperUtilities.serializableToStr((Serializable)value));
        }
        throw new OraclePropertyGraphException("getPropertyValueAsStr: unsupported type. " + value.getClass().getName());
    }

    /**
     * Writes a vertex record to the stream provided.
     *
     * @param os - output stream to write record
     * @param vid - vertex id
     * @param szPropertyKey - property key
     * @param value - property value associated with the property
     * @throws IOException
     */
    public static void outputVertexRecord(OutputStream os, Long vid, String szPropertyKey, Object value)
        throws IOException
    {
        outputVertexRecord(os, vid, null, szPropertyKey, value);
    }

    /**
     * Writes a vertex record to the stream provided.
     *
     * @param os - output stream to write record
     * @param vid - vertex id
     * @param szLabel - vertex label
     * @param szPropertyKey - property key
     * @param value - property value associated with the property
     * @throws IOException
     */
    public static void outputVertexRecord(OutputStream os, Long vid, String szLabel, String szPropertyKey, Object value)
        throws IOException
    {
        ExporterUtils.outputVertexRecord(os, vid, szLabel, szPropertyKey, value);
    }

    /**
     * Writes an edge record to the stream provided.
     *
     * @param os - output stream to write record
     * @param eid - edge id
     * @param svid - source vertex id
     * @param dvid - destination vertex id
     * @param label - edge label
     * @param szPropertyKey - property key
     * @param value - property value associated with the property
     * @throws IOException
     */
    public static void outputEdgeRecord(OutputStream os, 
                                        Long eid,
                                        Long svid, 
                                        Long dvid, 
                                        String label,
                                        String szPropertyKey, 
                                        Object value)
        throws IOException
    {
        ExporterUtils.outputEdgeRecord(os, eid, svid, dvid, label, szPropertyKey, value);
    }

    public static boolean compareValueObjects(Object obj, Object other)
    {
        if (obj == null && other != null)
        {
            if (ms_bDebug) ms_log.debug("equals: value exists in the " + 
                  "object", " to compare but not in this one ");
            return false;
        }
        // At this point obj may still be null only if other is null too, in which case false is
        // returned, so two nulls are unequal.
        if (other == null)
        {
            if (ms_bDebug) ms_log.debug("equals: value exists in this object", 
                              " but not in object to compare ");
            return false;
        }

        // now check value properties
        if (obj.equals(other) == false)
        {
            if (ms_bDebug) ms_log.debug("compareValueObjects: different values for " +
                        " this object: other vertex: ");

            // check for primitive types, return false if different now
            if ((obj instanceof String) == true ||
                (obj instanceof Integer) == true ||
                (obj instanceof Long) == true ||
                (obj instanceof Double) == true ||
                (obj instanceof Float) == true ||
                (obj instanceof Date) == true ||
                (obj instanceof Boolean) == true ||
                (obj instanceof Byte) == true ||
                (obj instanceof Short) == true ||
                (obj instanceof Character) == true)
            {
                if (ms_bDebug) ms_log.debug("equals: primitive types return false");
                return false;
            }

            // finally check serializable
            if (obj instanceof Serializable &&
                other instanceof Serializable)
            {
                ms_log.debug("equals: parse serializable objects and compare");
                try
                {
                    // compare strings
                    String str1 = OraclePropertyGraphBase.serializableToStr((Serializable)obj);
                    String str2 = OraclePropertyGraphBase.serializableToStr((Serializable)other);
                    if (str1 == null || str2 == null ||
                        str1.equals(str2) == false)
                    {
                        return false;
                    }
                    return true;
                }
                catch (Exception e)
                {
                    if (ms_bDebug) ms_log.debug("equals: exception found when trying to " +
                            "parse serializable ", e);
                    return false;
                }
            }
            if (ms_bDebug) ms_log.debug("equals: different values even in serializable");
            return false;
        }
        return true;
    }

    /**
     * Returns a string from its escaped form.
     *
     * @param s The escaped string to unescape
     * @throws OraclePropertyGraphException if the specified string cannot
     *    be unescaped.
     */
    public static final String unescape(String s)
    {
        if (s == null) return null;

        try
        {
            // Decoding order matters: "%25" is turned back into "%" last, so an escaped percent
            // such as "%252C" decodes to the literal "%2C" and not to ",".
            String szResult = s.replace("%2C", ",");
            szResult = szResult.replace("%0A", "\n");
            szResult = szResult.replace("%0D", "\r");
            szResult = szResult.replace("%20", " ");
            szResult = szResult.replace("%09", "\t");
            // must escape escape character at end

            szResult = szResult.replace("%25", "%");
            return szResult;
        }
        catch (Exception e)
        {
            throw new OraclePropertyGraphException(e);
        }
    }

    public static final boolean compareFiles(String szSrcFile, 
                                             String szDstFile) 
        throws IOException
    {
        // Line order is ignored: both files are sorted first, so files holding the same lines in a
        // different order count as equal, while a different count of duplicate lines makes them
        // unequal.
        String[] saSrc = readFileIntoArray(szSrcFile);
        String[] saDst = readFileIntoArray(szDstFile);

        // first sort the files
        Arrays.sort(saSrc);
        Arrays.sort(saDst);
        return Arrays.equals(saSrc, saDst);
    }

    private static String[] readFileIntoArray(String filename)
        throws IOException, FileNotFoundException
    {
      // The whole file is held in memory. The platform default charset is used to decode it.
      InputStream is = new BufferedInputStream(new FileInputStream(filename));
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      List<String> list = new LinkedList<String>();

      try
      {
		  String line = null;
		  while ((line = br.readLine()) != null)
		  {
			list.add(line);
		  }
      }
      finally
      {
		  // Closing the reader also closes the wrapped file stream.
		  if (br != null) br.close();
      }
      return list.toArray(new String[list.size()]);
    }

    /**
     * The two leading bytes of every GZIP stream (RFC 1952 ID1 and ID2).
     */
    final static byte[] magic = new byte[] {
        (byte) 0x1f, (byte) 0x8b,
    };    

    /**
     * Runs a GZIP check on the input stream from the
     * file and handles GZIP'd data
     *
     * @param in -- input stream
     * @throws IOException
     */
    public static final InputStream handleGZipInputStream(InputStream in)
        throws IOException
    {
        // mark/reset is needed to peek at the header without consuming it, so streams without mark
        // support are wrapped in a buffer.
        if (in.markSupported() == false)
        {
            in = new BufferedInputStream(in, 1024);
        }

        // basic an honest check
        in.mark(magic.length);

        // check type of underlying stream
        byte[] baHeader = new byte[magic.length];
        // read a block
        // A single read may return fewer than two bytes; any unread slots stay zero and then fail
        // the comparison below, so short or empty input is passed through as plain data.
        int bytesRead = in.read(baHeader);
        if (bytesRead == -1)
        {
            ms_log.debug("handleGZipInputStream: hit end of file");
        }            
        // reset the stream for later
        in.reset();
        boolean bSame = true;
        for (int idx = 0; idx < magic.length; idx++)
        {
           if (magic[idx] != baHeader[idx])
           {
               bSame = false;
               break;
           }
        }
        // Only when both header bytes match is the stream decompressed; otherwise the buffered
        // original is returned as is.
        if (bSame == true)
        {
            ms_log.debug("handleGZipInputStream: gzipped stream");

            in = new GZIPInputStream(in);
        }
        return in;
    }

    /**
     * Quietly close the array of output streams
     *
     * @param osa - array of output streams
     */
    public static final void quietlyClose(OutputStream[] osa)
    {
        if (osa != null)
        {
            for (OutputStream os : osa)
            {
                quietlyClose(os);
            }
        }
    }

    /**
     * Quietly close output stream without exception
     *
     * @param os - output stream to be closed
     */
    public static final void quietlyClose(OutputStream os)
    {
        if (os != null)
        {
            try
            {
                os.close();
            }
            catch (IOException ioe)
            {
                ms_log.debug("quietlyClose: os exception", ioe);
            }
        }
    }

    /**
     * Quietly close the array of input streams
     *
     * @param isa - array of input streams
     */
    public static final void quietlyClose(InputStream[] isa)
    {
        if (isa != null)
        {
            for (InputStream is : isa)
            {
                quietlyClose(is);
            }
        }
    }

    /**
     * Quietly close input stream without exception
     *
     * @param is - input stream to be closed
     */
    public static final void quietlyClose(InputStream is)
    {
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (IOException ioe)
            {
                ms_log.debug("quietlyClose: is exception", ioe);
            }
        }
    }

    /**
     * Quietly close reader without exception
     *
     * @param br - reader to be closed
     */
    public static void quietlyClose(BufferedReader br)
    {
        try
        {
            if (br != null) br.close();
        }
        catch (IOException ioe)
        {
            ms_log.debug("quietlyClose: br exception", ioe);
        }
    }

    /**
     * Null safe way to shutdown <code>OraclePropertyGraph</code>
     *
     * @param opg - the property graph to be shut down
     */
    public static final void quietlyShutdown(OraclePropertyGraphBase opg)
    {
        if (opg != null)
        {
            try
            {
                opg.close();
            }
            catch (Exception e)
            {
                ms_log.debug("quietlyShutdown: exception", e);
            }
        }
    }

    /**
     * Create an arraylist out of an iterable
     *
     * @param it - the iterable
     */
    public final static <E> List<E> listify(Iterable<E> it)
    {
        // A null iterable yields an empty list rather than null.
        if (it == null) return new ArrayList<E>();

        ArrayList<E> al = new ArrayList<E>();
        for (Iterator<E> e = it.iterator(); e.hasNext();)
        {
            E obj = e.next();
            al.add(obj);
        }
        return al;
    }

    /**
     * Return size of iterable.
     *
     * @param it -- the iterable
     */
    public final static <E> long size(Iterable<E> it)
    {
        // This walks and consumes the whole iterable. A null iterable counts as 0.
        if (it == null) return 0;

        long lSize = 0;
        for (Iterator<E> e = it.iterator(); e.hasNext();)
        {
            E obj = e.next();
            if (ms_bDebug) ms_log.debug("size: found ", obj);
            lSize++;
        }
        return lSize;
    }

    /**
     * Return size of iterator.
     *
     * @param it -- the iterator
     */
    public final static <E> long size(Iterator<E> it)
    {
        // This drains the iterator, so it cannot be reused afterwards.
        if (it == null) return 0;

        long lSize = 0;
        while (it.hasNext())
        {
            E obj = it.next();
            if (ms_bDebug) ms_log.debug("size: found ", obj);
            lSize++;
        }
        return lSize;
    }

    /**
     * Loads the graph from the GraphSON file
     *
     * @param opg - property graph to load data
     * @param graphSonFileName - Data in GraphSON format
     * @param psOut - output stream for load messages, can be null
     * @throws IOException
     */
    public final static void importGraphSON(OraclePropertyGraphBase opg, 
                                            String graphSonFileName,
                                            PrintStream psOut)
        throws IOException
    {
        opg.io(IoCore.graphson()).readGraph(graphSonFileName);
    }

    /**
     * Saves the data from the file into output stream.
     *
     * @param os -- the output stream
     * @param fileName - the file to save
     * @throws IOException
     */
    private final static void saveFileIntoOutputStream(OutputStream os, 
                                                       String fileName)
        throws IOException
    {
        InputStream is = null;
        try
        {
            is = new FileInputStream(FilenameUtils.normalize(fileName));
            byte[] buf = new byte[8192];
            int c = 0;

            // The loop stops on a read of 0 or -1. The output is flushed after each chunk.
            while ((c = is.read(buf, 0, buf.length)) > 0)
            {
                os.write(buf, 0, c);
                os.flush();
            }  
        }
        finally
        {
            quietlyClose(is);
        }  
    }

    /**
     * Saves the data from the input stream into the file.
     *
     * @param is - the input stream
     * @param fileName - the file to save
     * @throws IOException
     */
    public final static void saveInputStreamIntoFile(InputStream is,
                                                     String fileName)
        throws IOException
    {
        // available() is only a hint. The buffer is at least 8192 bytes and is larger when the
        // stream reports more ready bytes. The input stream is not closed here.
        byte[] buffer = new byte[Math.max(is.available(), 8192)];
        OutputStream outStream = null;
        try
        {
            outStream = new FileOutputStream(FilenameUtils.normalize(fileName));
            int c = 0;
            while ((c = is.read(buffer, 0, buffer.length)) != -1)
            {
                outStream.write(buffer, 0, c);
            }
            outStream.flush();
        }        
        finally
        {
            quietlyClose(outStream);
        }
    }

    /**
     * Loads the graph from the input stream
     *
     * @param opg - property graph to load data
     * @param is - Data in GraphSON format
     * @param psOut - output stream for load messages, can be null
     * @throws IOException
     */
    public final static void importGraphSON(OraclePropertyGraphBase opg, 
                                            InputStream is, 
                                            PrintStream psOut)
        throws IOException
    {
        long startTime = System.currentTimeMillis();
        // The stream is spooled to a uniquely named temporary file because the reader here takes a
        // file name. The random UUID keeps concurrent imports of the same graph apart.
        String szFileName = ParametersBase.getTemporaryIODirectory() + "/" + UUID.randomUUID() + opg.getGraphName() + ".graphson";
        try
        {
            if (ms_log.isDebugEnabled()) ms_log.debug("importGraphSON: creating temporary file " + szFileName);
            saveInputStreamIntoFile(is, szFileName);
            importGraphSON(opg, szFileName, null);
            long endTime = System.currentTimeMillis();
            if (ms_log.isDebugEnabled()) ms_log.debug("importGraphSON: time spent in ms " + (endTime-startTime));
        }
        finally
        {
            // clean up temporary file
            if (ms_log.isDebugEnabled()) ms_log.debug("importGraphSON: deleting temporary file " + szFileName);
            File file = new File(FilenameUtils.normalize(szFileName));
            if (file.delete() == true)
            {
                ms_log.debug("importGraphSON: temporary file deleted successfully");
            }
        }
    }

    /**
     * Saves the graph into the file in GraphSON format.
     *
     * @param opg - property graph to export
     * @param graphSonFileName - file name to write the data
     * @param psOut - output stream for save messages, can be null
     * @throws IOException
     */
    public final static void exportGraphSON(OraclePropertyGraphBase opg, 
                                            String graphSonFileName,
                                            PrintStream psOut)
        throws IOException
    {
        opg.io(IoCore.graphson()).writeGraph(graphSonFileName);
    }

    /**
     * Saves the graph into the output stream in GraphSON
     * format.
     *
     * @param opg - property graph to export
     * @param os - output stream for writing GraphSON data
     * @param psOut - print stream for messages
     * @throws IOException
     */
    public final static void exportGraphSON(OraclePropertyGraphBase opg, 
                                            OutputStream os,
                                            PrintStream psOut)
        throws IOException
    {
        long startTime = System.currentTimeMillis();
        String szFileName = ParametersBase.getTemporaryIODirectory() + "/" + 
                            UUID.randomUUID() + opg.getGraphName() + ".graphson";

        try
        {
            // The graph is written to a temporary file first and then copied into the caller's
            // stream, which is left open.
            exportGraphSON(opg, szFileName, null);
            if (ms_log.isDebugEnabled()) ms_log.debug("exportGraphSON: creating temporary file " + szFileName);
            // now write it as stream
            saveFileIntoOutputStream(os, szFileName);
            long endTime = System.currentTimeMillis();
            if (ms_log.isDebugEnabled()) ms_log.debug("exportGraphSON: time spent in ms " + (endTime-startTime));
        }
        finally
        {
            if (ms_log.isDebugEnabled()) ms_log.debug("exportGraphSON: deleting temporary file " + szFileName);
            File file = new File(FilenameUtils.normalize(szFileName));
            if (file.delete() == true)
            {
                ms_log.debug("exportGraphSON: temporary file deleted successfully");
            }
        }
    }

    /**
     * Loads the graph from the file provided
     * No error reporting.
     *
     * @param opg - Property graph to load data
     * @param graphMLFileName - Name of GraphML file to load
     * @param psOut - output stream for load messages, can be null
     * @throws IOException
     */
    public final static void importGraphML(OraclePropertyGraphBase opg,
                                           String graphMLFileName,
                                           PrintStream psOut)
        throws IOException
    {
        opg.io(IoCore.graphml()).readGraph(graphMLFileName);
    }

    /**
     * Loads the graph from the input stream provided
     * No error reporting.
     *
     * @param opg - Property graph to load data
     * @param is - Data in GraphML format
     * @param psOut - output stream for load messages, can be null
     * @throws IOException
     */
    public final static void importGraphML(OraclePropertyGraphBase opg,
                                           InputStream is,
                                           PrintStream psOut)
        throws IOException
    {
        long startTime = System.currentTimeMillis();
        // Same temporary-file scheme as the GraphSON stream import.
        String szFileName = ParametersBase.getTemporaryIODirectory() + "/" + 
                            UUID.randomUUID() + opg.getGraphName() + ".graphml";

        try
        {
            if (ms_log.isDebugEnabled()) ms_log.debug("importGraphML: creating temporary file " + szFileName);
            saveInputStreamIntoFile(is, szFileName);
            importGraphML(opg, szFileName, null);
            long endTime = System.currentTimeMillis();
            if (ms_log.isDebugEnabled()) ms_log.debug("importGraphML: time spent in ms " + (endTime-startTime));
        }
        finally
        {
            // clean up temporary file
            if (ms_log.isDebugEnabled()) ms_log.debug("importGraphML: deleting temporary file " + szFileName);
            File file = new File(FilenameUtils.normalize(szFileName));
            if (file.delete() == true)
            {
                ms_log.debug("importGraphML: temporary file deleted successfully");
            }
        }
    }

    /**
     * Saves the graph into the file in GraphML format.
     *
     * @param opg - property graph to export
     * @param graphMLFileName - file name to write the data
     * @param psOut - output stream for save messages, can be null
     * @throws IOException
     */
    public final static void exportGraphML(OraclePropertyGraphBase opg, 
                                           String graphMLFileName,
                                           PrintStream psOut)
        throws IOException
    {
        opg.io(IoCore.graphml()).writeGraph(graphMLFileName);
    }

    /**
     * Saves the graph into the output stream in GraphML
     * format.
     *
     * @param opg - property graph to export
     * @param os - output stream for writing GraphML data
     * @param psOut - print stream for messages
     * @throws IOException
     */
    public final static void exportGraphML(OraclePropertyGraphBase opg, 
                                           OutputStream os,
                                           PrintStream psOut)
        throws IOException
    {
        long startTime = System.currentTimeMillis();
        // Same temporary-file scheme as the GraphSON stream export; the caller's stream is not
        // closed.
        String szFileName = ParametersBase.getTemporaryIODirectory() + "/" + 
                            UUID.randomUUID() + opg.getGraphName() + ".graphml";

        try
        {
            exportGraphML(opg, szFileName, null);
            if (ms_log.isDebugEnabled()) ms_log.debug("exportGraphML: creating temporary file " + szFileName);
            // now write it
            saveFileIntoOutputStream(os, szFileName);
            long endTime = System.currentTimeMillis();
            if (ms_log.isDebugEnabled()) ms_log.debug("exportGraphML: time spent in ms " + (endTime-startTime));
        }
        finally
        {
            if (ms_log.isDebugEnabled()) ms_log.debug("exportGraphML: deleting temporary file " + szFileName);
            File file = new File(FilenameUtils.normalize(szFileName));
            if (file.delete() == true)
            {
                ms_log.debug("exportGraphML: temporary file deleted successfully");
            }
        }
    }

    /**
     * Export property graph data into flat file format 
     * called opv format.
     *
     * @param pg - property graph
     * @param vertexFileName - file name to hold vertex in flat file format
     * @param edgeFileName - file name to hold edge in flat file format
     * @param append - true to append
     * @throws FileNotFoundException
     * @throws IOException
     */
    public final static void exportFlatFiles(OraclePropertyGraphBase pg, 
                                             String vertexFileName, 
                                             String edgeFileName,
                                             boolean append)
        throws IOException, FileNotFoundException
    {
        // A dop of 0 is passed through to the exporter unchanged.
        exportFlatFiles(pg, vertexFileName, edgeFileName, 0, append);
    }

    /**
     * Export property graph data into flat file format 
     * called opv format.
     *
     * @param pg - property graph
     * @param vertexFileName - file name to hold vertex in flat file format
     * @param edgeFileName - file name to hold edge in flat file format
     * @param dop - degree of parallelism
     * @param append - true to append
     * @throws FileNotFoundException
     * @throws IOException
     */
    public final static void exportFlatFiles(OraclePropertyGraphBase pg, 
                                             String vertexFileName, 
                                             String edgeFileName,
                                             int dop, 
                                             boolean append)
        throws IOException, FileNotFoundException
    {
        ms_log.debug("exportFlatFiles: start");
        OutputStream osVertex = null;
        OutputStream osEdge = null;
        try
        {
            // Each file gets a 16 MB buffer (16777216 bytes). Both streams are closed here, even
            // if creating the edge stream or the export fails.
            osVertex = new BufferedOutputStream(new FileOutputStream(vertexFileName, append), 16777216);
            osEdge = new BufferedOutputStream(new FileOutputStream(edgeFileName, append), 16777216);
            exportFlatFiles(pg, osVertex, osEdge, dop, append);
        }
        finally
        {
            quietlyClose(osVertex);
            quietlyClose(osEdge);
        }
    }

    /**
     * Writes out the arrays of vertices into the output
     * stream in flat file format.
     *
     * @param itVertexArray - vertex iterator array
     * @param osVertex - output stream to text file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void exportVertices(Iterator<Vertex>[] itVertexArray, 
                                      OutputStream osVertex)
        throws IOException, FileNotFoundException
    {
        OraclePropertyGraphFlatFileExporter.exportVertices(itVertexArray, osVertex);
    }

    static int PIPE_SIZE = 2*1024*1024;


    /**
     * Checks whether input files exists if input is String
     * @param  oaSources - list of files or input streams
     * @param  element  - type of source (vertex, edge)
     * @throws IllegalArgumentException if there is no source, a file does not
     *         exist or a source is neither a file name nor an input stream
     *
     */
    public static void validateSources(Object[] oaSources, String element) {
        // Null or empty sources are rejected. String entries must name existing files, and every
        // other entry must be an InputStream.
        if (oaSources == null || oaSources.length == 0) {
            throw new IllegalArgumentException("loadData: need at least one String/InputStream source");
        }
        for (int i = 0; i < oaSources.length; i++) {
            if (oaSources[i] instanceof String) {
                File f = new File((String) oaSources[i]);
                if (!f.exists()) {
                    throw new IllegalArgumentException("loadData: "+f.getName()+" flat file does not exist");
                }
            } else if (! (oaSources[i] instanceof InputStream)) {
                throw new IllegalArgumentException("loadData: input "+ element + " source must be either file name or inputstream");
            }
        }
    }

    /**
     * Sets all the vertex properties from OPV vertex file
     *
     * @param oaVertexSources Source vertex OPV files
     * @param config  Property graph builder
     * @param dop      Degree of parallelism
     * @param ofsconfig Flat file splitter config
     */
    public static void prepareConfigVertexPropertiesFromOPVFile(Object[] oaVertexSources,
                                                                AbstractPgGraphConfigBuilder config,
                                                                int dop,
                                                                OracleFlatFileSplitterConfig ofsconfig)
    {
        try
        {
        	// Only types whose Java classes are recognised keep a specific type; any other class
        	// becomes STRING in getDatatypeAsPropertyType.
        	validateSources(oaVertexSources, "vertex");

            Map<String, Class> propertyMap = getPropertiesFromFile(dop, ofsconfig, oaVertexSources, true);

            Set<Map.Entry<String, Class>> properties = propertyMap.entrySet();

            for (Map.Entry<String, Class> property : properties) {
                config.addVertexProperty(property.getKey(), getDatatypeAsPropertyType(property.getValue()));
            }
        }
        catch (OraclePropertyGraphException ex)
        {
            throw ex;
        }

        catch (IOException ex)
        {
            Message msg = new Message("ERR_HIT_IO", "addVertexPropertiesFromOPVFile");
            throw new OraclePropertyGraphException(msg.toString(), ex);
        }
        catch (Exception ex)
        {
            Message msg = new Message("ERR_HIT_EXCEPTION", "addVertexPropertiesFromOPVFile");
            throw new OraclePropertyGraphException(msg.toString(), ex);
        }

    }

    /**
     * Reads the property names and types from the OPV sources.
     *
     * @param dop  Degree of parallelism
     * @param config Flatfile splitter configuration
     * @param sources OPV source files
     * @param bVertex  True if vertex files else edge files
     * @return  Map of property name and their corresponding java class
     * @throws ExecutionException
     * @throws IOException
     * @throws InterruptedException
     */
    public static Map<String, Class> getPropertiesFromFile(int dop, OracleFlatFileSplitterConfig config, Object[] sources, boolean bVertex)
        throws ExecutionException, IOException, InterruptedException
    {
        // One pipe pair per stream that the splitter writes to, which is the config's degree of
        // parallelism.
        dop = config.getDOP();
        OutputStream[] osa = new OutputStream[dop];
        for (int i = 0; i < dop; i++)
        {
        	osa[i] = new PipedOutputStream();
        }
        InputStream[] isa = new InputStream[dop];
        for (int i = 0; i < dop; i++)
        {
            // Each piped input buffers up to PIPE_SIZE bytes (2 MB) from its paired output; osa[i]
            // feeds isa[i], so the splitter writes and the property reader consumes on separate
            // threads, and running both on one thread could block once a pipe fills.
            isa[i] = new PipedInputStream((PipedOutputStream)osa[i], PIPE_SIZE);
        }


        DataLoaderListener dll = null;
        // The listener is optional; a null config or a missing listener leaves dll null for the
        // reader.
        if (config != null && config.getDataLoaderListener() != null)
        {
            dll = config.getDataLoaderListener();
        }

        OracleFlatFileSplitter vertexSplitter = new OracleFlatFileSplitter(bVertex, sources, osa, config);
        PropertyReader propertyReader = new PropertyReader(bVertex, isa, dop, dll);
        // Exactly two threads: one for the splitter and one for the property reader. They must run
        // concurrently because each side of the pipes waits on the other.
        ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(2);

        ExecutorCompletionService completionService = new ExecutorCompletionService(executor);
        List<Future<?>> tasks = new ArrayList<Future<?>>();
        Future<Long> futureFileSplitter = completionService.submit(vertexSplitter);
        tasks.add(futureFileSplitter);

        Future futurePropertyReader = completionService.submit(propertyReader);
        tasks.add(futurePropertyReader);

        // Futures are awaited in submission order, splitter first.
        for (Future<?> future : tasks)
        {
            try
            {
                future.get();
            }
            catch (InterruptedException | ExecutionException e)
            {
                // On an interrupt or the first task failure every task is cancelled with
                // interruption and the pool is stopped, so the other side of the pipes does not
                // stay blocked, and the original exception is rethrown.
                for (Future<?> f : tasks)
                {
                    f.cancel(true);
                }
                tasks.clear();
                executor.shutdownNow();

                throw e;
            }
        }
        executor.shutdown();

        // By this point the reader future has already completed in the loop above, so this get
        // returns at once.
        return (Map<String, Class>)futurePropertyReader.get();
    }

    /**
     * Sets all the edge properties from OPV edge file
     *
     * @param oaEdgeSources Source edge OPV files
     * @param config  Property graph builder
     * @param dop      Degree of parallelism
     * @param ofsconfig Flat file splitter config
     */
    public static void prepareConfigEdgePropertiesFromOPVFile(Object[] oaEdgeSources, AbstractPgGraphConfigBuilder config, int dop, OracleFlatFileSplitterConfig ofsconfig) {
        try
        {
        	validateSources(oaEdgeSources, "edge");

            Map<String, Class> propertyMap = getPropertiesFromFile(dop, ofsconfig, oaEdgeSources, false);

            Set<Map.Entry<String, Class>> properties = propertyMap.entrySet();

            for (Map.Entry<String, Class> property : properties) {
                config.addEdgeProperty(property.getKey(), getDatatypeAsPropertyType(property.getValue()));
            }
        }
        catch (OraclePropertyGraphException ex)
        {
            throw ex;
        }
        catch (IOException ex)
        {
            Message msg = new Message("ERR_HIT_IO", "addVertexPropertiesFromOPVFile");
            throw new OraclePropertyGraphException(msg.toString(), ex);
        }
        catch (Exception ex)
        {
            Message msg = new Message("ERR_HIT_EXCEPTION", "addVertexPropertiesFromOPVFile");
            throw new OraclePropertyGraphException(msg.toString(), ex);
        }
    }

    /**
     * Maps Java data type class to PgGraph data types
     *
     * @param dataType Java class
     * @return Corresponding PgGraph property type
     */
    public static PropertyType getDatatypeAsPropertyType(Class dataType) {
        // Short and Byte widen to INTEGER. Anything unlisted, including null, maps to STRING.
        if (Integer.class.equals(dataType) || Short.class.equals(dataType) || Byte.class.equals(dataType))
        {
            return PropertyType.INTEGER;
        }
        else if (Long.class.equals(dataType))
        {
            return PropertyType.LONG;
        }
        else if (Boolean.class.equals(dataType))
        {
            return PropertyType.BOOLEAN;
        }
        else if (LocalDate.class.equals(dataType))
        {
            return PropertyType.LOCAL_DATE;
        }
        else if (Float.class.equals(dataType))
        {
            return PropertyType.FLOAT;
        }
        else if (Double.class.equals(dataType))
        {
            return PropertyType.DOUBLE;
        }
        return PropertyType.STRING;
    }

    /**
     * Writes out the arrays of edges into the output
     * stream in flat file format.
     *
     * @param itEdgeArray - Array of edge iterators to export
     * @param osEdge - output stream to export edge data
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void exportEdges(Iterator<Edge>[] itEdgeArray, 
                                   OutputStream osEdge)
        throws IOException, FileNotFoundException
    {
        OraclePropertyGraphFlatFileExporter.exportEdges(itEdgeArray, osEdge);
    }

    /**
     * Export property graph data into flat file format
     * called opv format.
     *
     * @param pg - property graph
     * @param osVertex - output stream to hold vertex in flat file format
     * @param osEdge - output stream to hold edge in flat file format
     * @param dop - degree of parallelism
     * @param append - true to append
     * @throws FileNotFoundException
     * @throws IOException
     */
    public final static void exportFlatFiles(OraclePropertyGraphBase pg,
                                             OutputStream osVertex,
                                             OutputStream osEdge,
                                             int dop,
                                             boolean append)
        throws IOException, FileNotFoundException
    {
        exportFlatFiles(pg, osVertex, osEdge, dop, append, true);
    }

    /**
     * Export property graph data into flat file format
     * called opv format.
     *
     * @param pg - property graph
     * @param osVertex - output stream to hold vertex in flat file format
     * @param osEdge - output stream to hold edge in flat file format
     * @param dop - degree of parallelism
     * @param append - true to append
     * @param closeStreams - true to close the streams
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void exportFlatFiles(OraclePropertyGraphBase pg,
                                       OutputStream osVertex,
                                       OutputStream osEdge,
                                       int dop,
                                       boolean append,
                                       boolean closeStreams)
        throws IOException, FileNotFoundException
    {
        if (ms_log.isDebugEnabled()) ms_log.debug("exportFlatFiles: start");
        // Vertices are written before edges, each to its own stream.
        exportVertexFlatFile(pg, osVertex, dop, append, closeStreams);
        exportEdgeFlatFile(pg, osEdge, dop, append, closeStreams);
        if (ms_log.isDebugEnabled()) ms_log.debug("exportFlatFiles: end");
    }

    /**
     * Export property graph vertex data into flat file format
     * called opv format.
     *
     * @param pg - property graph
     * @param osVertex - output stream to hold vertex in flat file format
     * @param dop - degree of parallelism
     * @param append - true to append
     * @param closeStream - true to close the stream
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void exportVertexFlatFile(OraclePropertyGraphBase pg,
                                            OutputStream osVertex,
                                            int dop,
                                            boolean append,
                                            boolean closeStream)
        throws IOException, FileNotFoundException
    {
        OraclePropertyGraphFlatFileExporter.exportVertexFlatFile(pg, osVertex, dop, append, closeStream);
    }

    /**
     * Export property graph edge data into flat file format
     * called opv format.
     *
     * @param pg - property graph
     * @param osEdge - output stream to hold edge in flat file format
     * @param dop - degree of parallelism
     * @param append - true to append
     * @param closeStream - true to close the stream
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void exportEdgeFlatFile(OraclePropertyGraphBase pg,
                                          OutputStream osEdge,
                                          int dop,
                                          boolean append, boolean closeStream)
        throws IOException, FileNotFoundException
    {
        OraclePropertyGraphFlatFileExporter.exportEdgeFlatFile(pg, osEdge, dop, append, closeStream);
    }

    /**
     * Close result set without generating exception
     *
     * @param rs - result set to close
     */
    public static void quietlyCloseResultSet(ResultSet rs)
    {
        // All throwables, errors included, are suppressed.
        if (rs == null) return;
        try
        {
            rs.close();
        }
        catch (Throwable e)
        {
            /* ignore */
        }
    }

    /**
     * Close result set and statement without generating an exception
     *
     * @param rs - result set to close
     * @param stmt - statement to close
     */
    public static void quietlyCloseResultSetAndStmt(ResultSet rs, Statement stmt)
    {
        // The statement is closed in finally so that a failure while closing the result set does
        // not leave it open.
        try
        {
            if (rs != null)
            {
              rs.close();
            }
            ms_log.debug("quietlyCloseResultSetAndStmt: close result set");
        }
        catch (Throwable e)
        {
            /* ignore, statement is closed below */
        }
        finally 
        {
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                    ms_log.debug("quietlyCloseResultSetAndStmt: done closing statement in final block");
                }
            }            
            catch (Throwable e1)
            {
                /* ignore */
            }
        }
    }

    /**
     * Close result set and statement without generating an exception
     *
     * @param rs - result set to close
     */
    public static void quietlyCloseResultSetAndStmt(ResultSet rs)
    {
        if (rs == null) return;
        Statement stmt = null;
        try
        {
            // The statement is fetched before the result set is closed, since it cannot be
            // obtained from a closed result set.
            stmt = rs.getStatement();
            rs.close();
            ms_log.debug("quietlyCloseResultSetAndStmt: close result set");
        }
        catch (Throwable e)
        {
            /* ignore, statement is closed below */
        }
        finally 
        {
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                    ms_log.debug("quietlyCloseResultSetAndStmt: done closing statement in final block");
                }
            }            
            catch (Throwable e1)
            {
                /* ignore */
            }
        }
    }

    /**
     * Close statement without generating an exception
     *
     * @param stmt - statement to close
     */
     public static void quietlyCloseStmt(Statement stmt)
     {
        if (stmt == null) return;
        try
        {
            stmt.close();
        }
        catch (Throwable ignore)
        {
        }
     }
}
