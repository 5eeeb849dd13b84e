/*
 * Turns property-graph vertices and edges into comma-delimited text records, one line per
 * property, and inserts rows of the same shape into vertex and edge tables over JDBC. A vertex
 * line holds the id, the key, a type code and three value slots, optionally followed by a label.
 * An edge line puts the source id, destination id and label before the key. writeValue is the
 * shared encoder: it picks a numeric type code from the value's runtime class and places the
 * escaped value in one of the three slots. The BackendConfig-aware overloads render each line into
 * a buffer first, so a rejected value can be reported to a DataConverterListener and skipped
 * without leaving a partial line. outputVertex and outputEdge walk an element's keys and emit one
 * record per key, or a single key-less record.
 */
package oracle.pg.common.exporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import oracle.pg.common.BackendConfig;
import oracle.pg.common.DataConverterListener;
import oracle.pg.common.HelperUtilities;
import oracle.pg.common.OracleEdgeBase;
import oracle.pg.common.OraclePropertyGraphBase;
import oracle.pg.common.OraclePropertyGraphException;
import oracle.pg.common.OracleVertexBase;
import oracle.pg.common.ParametersBase;
import oracle.pg.common.SQLUtils;
import oracle.pg.common.SimpleJsonDataWrapper;
import oracle.pg.common.SimpleLog;
import oracle.pg.common.SimpleRdfDataWrapper;
import oracle.pg.common.SimpleSpatialDataWrapper;
import oracle.pg.common.exceptions.FeatureNotSupportedException;

/**
 * Static helpers only: every method writes to a stream or connection the caller supplies, and the
 * class keeps no state beyond constants, the logger and one shared exception.
 */
public class ExporterUtils
{
  static SimpleLog ms_log = SimpleLog.getLog(ExporterUtils.class);
  /**
   * A comma separates fields and a newline ends each record; the protected byte forms below are
   * what every writer emits.
   */
  private static final String szFieldDelimiter = ",";
  protected static final byte[] baFieldDelimiter = szFieldDelimiter.getBytes();
  private static final String szRecordDelimiter = "\n";
  protected static final byte[] baRecordDelimiter = szRecordDelimiter.getBytes();
  /**
   * One exception instance shared by all calls. writeValue throws it when a value exceeds the
   * BackendConfig size limit, and the bc-aware overloads catch it to decide between skipping the
   * line and rethrowing.
   */
  static OraclePropertyGraphException ms_opge = new OraclePropertyGraphException();
  /**
   * Charset used to encode type codes and boxed ids; it is read once when the class loads.
   */
  protected static final String ms_szCS = ParametersBase.getCharset();
  /**
   * A single space, written as the key when a record has no property key so that the key field is
   * never empty.
   */
  public static final String SPACE_DELIMITER = " ";

  /**
   * Writes an id-only vertex line with no label field at all, because a null label makes
   * includeLabelTokens add nothing.
   */
  public final static void writeOneVertexLineWithoutKV(OutputStream os,
    long lvid)
    throws IOException
  {
    writeOneVertexLineWithLabelWithoutKV(os, lvid, null);
  }

  /**
   * Delegates to outputVertexRecord with a null key, which produces the vid, a blank-space key and
   * four empty fields, then a label field if szLabel is non-null.
   */
  public final static void writeOneVertexLineWithLabelWithoutKV(OutputStream os,
    long lvid, String szLabel)
    throws IOException
  {
    outputVertexRecord(os, lvid, szLabel, null, null);
  }

  /**
   * Convenience overload with no label, no size limit and no listener; it ends in the bc-null
   * branch of the error-tolerant overload.
   */
  public final static void writeOneVertexLineWithKV(OutputStream os, long lvid,
    String szPropertyKey, Object value)
    throws IOException
  {
    writeOneVertexLineWithKV(os, lvid, szPropertyKey, value, (String)null, (BackendConfig)null, (DataConverterListener)null);
  }

  /**
   * The label comes before the key in this signature, unlike the overload it calls, which takes
   * the label after the value.
   */
  public final static void writeOneVertexLineWithKV(OutputStream os, long lvid, String vertexLabel,
                                                    String szPropertyKey, Object value)
    throws IOException
  {
    writeOneVertexLineWithKV(os, lvid, szPropertyKey, value, vertexLabel, (BackendConfig)null, (DataConverterListener)null);
  }

  public final static void writeOneVertexLineWithKV(OutputStream os, long lvid,
    String szPropertyKey, Object value, BackendConfig bc)
    throws IOException
  {
    writeOneVertexLineWithKV(os, lvid, szPropertyKey, value, (String)null, bc, (DataConverterListener) null);
  }

  /**
   * Same as the next overload but without an error counter, so a failure reports a count of 0 to
   * the listener.
   */
  public final static void writeOneVertexLineWithKV(OutputStream os, long lvid,
    String szPropertyKey, Object value,  String vertexLabel, BackendConfig bc,
    DataConverterListener dcl)
    throws IOException
  {
    writeOneVertexLineWithKV(os, lvid, szPropertyKey, value, vertexLabel, bc, dcl, null);
  }

  /**
   * Error-tolerant entry point. Without a BackendConfig it writes straight to os and any exception
   * propagates. With one, the line is rendered into a buffer and copied to os only once complete,
   * so a rejected value leaves no partial record in the output.
   */
  public final static void writeOneVertexLineWithKV(OutputStream os, long lvid,
    String szPropertyKey, Object value, String vertexLabel, BackendConfig bc,
    DataConverterListener dcl, long[]lErrors)
    throws IOException
  {
    if (bc == null)
    {
      writeOneVertexLineWithKV(os, lvid, vertexLabel, szPropertyKey, value, (BackendConfig) null);
    }
    else
    {
      // 200 bytes is only the initial capacity; the buffer grows for longer lines.
      ByteArrayOutputStream baos = new ByteArrayOutputStream(200);
      try
      {
        writeOneVertexLineWithKV(baos, lvid, vertexLabel, szPropertyKey, value, bc);
        baos.writeTo(os);
      }
      catch (OraclePropertyGraphException opge)
      {
        // lErrors is an optional one-element counter shared across calls. It is bumped before the
        // listener is consulted, so the listener sees the running total; for example, the third
        // rejected line reports 3.
        if (lErrors != null)
          lErrors[0]++;

        StringBuilder sb = new StringBuilder();
        sb.append("hit Exception when converting vertex: ").append(lvid);
        sb.append(" ,property String value exceed the limit: ");
        sb.append(bc.getPropertyStringValueSizeLimit());
        // Returning true from the listener drops just this vertex line and lets the export
        // continue. With no listener, or a false answer, the error is logged and the shared
        // exception is rethrown.
        if((dcl != null) && dcl.continueOnError(lErrors == null ? 0 : lErrors[0], lvid, value, sb.toString()))
        {
          return; // just skip
        }
        else
        {
          ms_log.error("convertRDBMSTable2OPV: did not pass BackendConfig check "+sb.toString());
          throw opge;
        }
      }
    }
  }

  /**
   * Core vertex writer. It emits the id, the escaped key, the type code, three value slots, then
   * an optional label field. For vid 7, key age, Integer 30 and label person, the fields are 7,
   * age, 2, empty, 30, empty, person.
   */
  public final static void writeOneVertexLineWithKV(OutputStream os, long lvid,
    String szLabel, String szPropertyKey, Object value, BackendConfig bc)
    throws IOException
  {
    // A fresh formatter is made per call because SimpleDateFormat holds mutable state and is not
    // thread-safe. The pattern gives millisecond precision and an ISO-8601 zone offset.
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    os.write(String.valueOf(lvid).getBytes());
    os.write(baFieldDelimiter);

    // A null or empty key becomes a single space so that the key field is never empty.
    if( (null == szPropertyKey) || (szPropertyKey.isEmpty()))
      szPropertyKey = SPACE_DELIMITER;
    os.write(HelperUtilities.escape(szPropertyKey));
    os.write(baFieldDelimiter);

    // This can throw the shared size-limit exception after the id and key are already written,
    // which is why the bc-aware callers pass a buffer instead of the real stream.
    writeValue(os, value, baFieldDelimiter, sdf,bc);

    // the label is written in the output.
    includeLabelTokens(os, true, szLabel);

    os.write(baRecordDelimiter);
  }

  /**
   * Id-only edge line. Edges carry their label in the fourth field and never add a trailing label
   * field.
   */
  public final static void writeOneEdgeLineWithoutKV(OutputStream os, long leid,
    long lsvid, long ldvid, String el)
    throws IOException
  {
    outputEdgeRecord(os, leid, lsvid, ldvid, el, null, null);
  }

  public final static void writeOneEdgeLineWithKV(OutputStream os, long leid,
    long lsvid, long ldvid, String el, String szPropertyKey, Object value)
    throws IOException
  {
    writeOneEdgeLineWithKV(os, leid, lsvid, ldvid, el, szPropertyKey, value,(BackendConfig)null);
  }

  /**
   * Edge counterpart of the vertex error-tolerant overload. It buffers the line and copies it on
   * success. On failure it counts the error, asks the listener, then either skips or logs and
   * rethrows. Here lErrors must be a one-element array, because it is incremented without a null
   * check.
   */
  public final static void writeOneEdgeLineWithKV(OutputStream os, long leid,
    long lsvid, long ldvid, String el, String szPropertyKey, Object value,
    BackendConfig bc, DataConverterListener dcl, long[]lErrors)
    throws IOException
  {
    if (bc == null)
    {
      writeOneEdgeLineWithKV(os, leid, lsvid, ldvid, el, szPropertyKey, value, (BackendConfig) null);
    }
    else
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream(200);
      try
      {
        writeOneEdgeLineWithKV(baos, leid, lsvid, ldvid, el, szPropertyKey, value,bc);
        baos.writeTo(os);
      }
      catch (OraclePropertyGraphException opge)
      {
        lErrors[0]++;

        StringBuilder sb = new StringBuilder();
        sb.append("hit Exception when converting edge: ").append(leid);
        sb.append(" ,property String value exceed the limit: ");
        sb.append(bc.getPropertyStringValueSizeLimit());
        if((dcl != null) && dcl.continueOnError(lErrors[0], leid, value, sb.toString()))
        {
          return; // just skip
        }
        else
        {
          ms_log.error("convertRDBMSTable2OPE: did not pass BackendConfig check "+sb.toString());
          throw opge;
        }
      }
    }
  }

  /**
   * Core edge writer. It emits the edge id, source vid, destination vid, the escaped label and the
   * key, then the type code and three value slots from writeValue. The line has no label field at
   * the end.
   */
  public final static void writeOneEdgeLineWithKV(OutputStream os, long leid,
    long lsvid, long ldvid, String el, String szPropertyKey, Object value,
    BackendConfig bc)
    throws IOException
  {
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    os.write(String.valueOf(leid).getBytes());
    os.write(baFieldDelimiter);

    os.write(String.valueOf(lsvid).getBytes());
    os.write(baFieldDelimiter);

    os.write(String.valueOf(ldvid).getBytes());
    os.write(baFieldDelimiter);

    os.write(HelperUtilities.escape(el));
    os.write(baFieldDelimiter);

    if( (null == szPropertyKey) || (szPropertyKey.isEmpty()))
      szPropertyKey = SPACE_DELIMITER;
    os.write(HelperUtilities.escape(szPropertyKey));
    os.write(baFieldDelimiter);

    writeValue(os, value, baFieldDelimiter, sdf,bc);

    os.write(baRecordDelimiter);
  }

  /**
   * Overload with no size limit, used by outputVertexRecord and outputEdgeRecord, so values
   * written through it are never rejected for length.
   */
  public final static void writeValue(OutputStream os, Object value,
    byte[] baFieldDelimiter, final SimpleDateFormat sdf)
    throws IOException
  {
    writeValue(os, value, baFieldDelimiter, sdf, (BackendConfig)null);
  }

  /**
   * Encodes a value as a type code followed by three slots, always with exactly three delimiters,
   * so every record has the same field count. String, Character, Boolean, the wrapper types and
   * generic Serializable data fill the first slot, numbers fill the second and Date fills the
   * third. For example, Double 1.5 gives 4, empty, 1.5, empty.
   */
  public final static void writeValue(OutputStream os, Object value,
    byte[] baFieldDelimiter, final SimpleDateFormat sdf, BackendConfig bc)
    throws IOException
  {
    // Null is rejected, so callers with no value must use the key-less paths.
    if (null == value)
      throw new IllegalArgumentException("writeValue: value is null");

    if (value instanceof String)
    {
      // The size check runs on the escaped bytes, so escaping can push a value over the limit.
      // Only the string-like branches are checked.
      byte[] baValueToInsert = HelperUtilities.escape(value.toString());
      if((bc != null) && bc.doesPropertyStringValueSizeExceedLimit(baValueToInsert))
        throw ms_opge;
      os.write(Integer.toString(1).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baValueToInsert);
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
    }
    else if (value instanceof Float)
    {
      // The numeric branches leave the first slot empty, put the value in the second slot and skip
      // the size check.
      os.write(Integer.toString(3).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
      os.write(HelperUtilities.escape(value.toString()));
      os.write(baFieldDelimiter);
    }
    else if (value instanceof Integer)
    {
      os.write(Integer.toString(2).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
      os.write(HelperUtilities.escape(value.toString()));
      os.write(baFieldDelimiter);
    }
    else if (value instanceof Double)
    {
      os.write(Integer.toString(4).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
      os.write(HelperUtilities.escape(value.toString()));
      os.write(baFieldDelimiter);
    }
    else if (value instanceof Long)
    {
      os.write(Integer.toString(7).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
      os.write(HelperUtilities.escape(value.toString()));
      os.write(baFieldDelimiter);
    }
    else if (value instanceof Short)
    {
      os.write(Integer.toString(8).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
      os.write(HelperUtilities.escape(value.toString()));
      os.write(baFieldDelimiter);
    }
    else if (value instanceof Byte)
    {
      os.write(Integer.toString(9).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
      os.write(HelperUtilities.escape(value.toString()));
      os.write(baFieldDelimiter);
    }
    else if (value instanceof Character)
    {
      // Character goes in the first slot like a string, not in the numeric slot.
      os.write(Integer.toString(10).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(HelperUtilities.escape(value.toString()));
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
    }
    else if (value instanceof Date)
    {
      // Date is the only branch whose value is the last of the three slots, with no delimiter
      // after it. A label field or the record delimiter follows directly.
      os.write(Integer.toString(5).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
      os.write(HelperUtilities.escape(sdf.format((Date) value)));
    }
    else if (value instanceof Boolean)
    {
      os.write(Integer.toString(6).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      // Booleans are stored as Y or N in the first slot.
      os.write(HelperUtilities.escape(((Boolean) value) ? "Y" : "N"));
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
    }
    else if (value instanceof SimpleSpatialDataWrapper)
    {
      // Each wrapper type serializes itself to a string, which is then escaped, size-checked and
      // placed like a String with its own type code.
      byte[] baValueToInsert = HelperUtilities.escape(
        ((SimpleSpatialDataWrapper) value).serialize());
      if((bc != null) && bc.doesPropertyStringValueSizeExceedLimit(baValueToInsert))
        throw ms_opge;
      os.write(Integer.toString(20).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baValueToInsert);
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
    }
    else if (value instanceof SimpleJsonDataWrapper)
    {
      byte[] baValueToInsert = HelperUtilities.escape(
        ((SimpleJsonDataWrapper) value).serialize());
      if((bc != null) && bc.doesPropertyStringValueSizeExceedLimit(baValueToInsert))
        throw ms_opge;
      os.write(Integer.toString(25).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baValueToInsert);
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
    }
    else if (value instanceof SimpleRdfDataWrapper)
    {
      byte[] baValueToInsert = HelperUtilities.escape(
        ((SimpleRdfDataWrapper) value).serialize());
      if((bc != null) && bc.doesPropertyStringValueSizeExceedLimit(baValueToInsert))
        throw ms_opge;
      os.write(Integer.toString(30).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baValueToInsert);
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
    }

    else if (value instanceof Serializable)
    {
      // This check must stay after the typed ones. String, the boxed numbers, Character, Boolean
      // and Date are all Serializable, so moving it earlier would give them code 101.
      byte[] baValueToInsert = HelperUtilities.escape(
        OraclePropertyGraphBase.serializableToStr((Serializable)value));
      if((bc != null) && bc.doesPropertyStringValueSizeExceedLimit(baValueToInsert))
        throw ms_opge;
      os.write(Integer.toString(101).getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(baValueToInsert);
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
    }
    else
    {
      // This is also an OraclePropertyGraphException, so the bc-aware callers handle an
      // unsupported type the same way as an oversized value.
      throw new OraclePropertyGraphException("writeValue: Unknown value type : " + value.getClass().getName());
    }
  }

  /**
   * Inserts one vertex line, without any key value pair.
   *
   * @param conn
   * @param pgName
   * @param lvid
   */
  public static void insertOneVertexLineWithoutKVIntoDB(Connection conn,
    String pgName, long lvid)
  {
    // Both the connection's schema and the table name, which is the graph name with VT$ appended,
    // are enquoted before being concatenated into the SQL.
    String user = getValidSchemaName(conn);
    String table = getValidName(conn, pgName + "VT$");
    final StringBuilder sb = new StringBuilder();
    sb.append("insert into ").append(user)
      .append(".").append(table);
    // All ten columns are bound. An id-only row gets a single-space key and nulls in every other
    // column.
    sb.append(" ( VID, K, T, V, VN, VT, SL, VTS, VTE, FE )");
    sb.append(" values ( :1, :2, :3, :4, :5, :6, :7, :8, :9, :10 )");
    // try-with-resources closes the statement on every path, and each row is committed on its own.
    try (PreparedStatement stmt = conn.prepareStatement(sb.toString())) {
      stmt.setLong(1, lvid);
      stmt.setString(2, SPACE_DELIMITER);
      stmt.setNull(3, Types.DOUBLE);
      stmt.setNull(4, Types.NVARCHAR);
      stmt.setNull(5, Types.DOUBLE);
      stmt.setNull(6, Types.DATE);
      stmt.setNull(7, Types.DOUBLE);
      stmt.setNull(8, Types.DATE);
      stmt.setNull(9, Types.DATE);
      stmt.setNull(10, Types.NVARCHAR);
      stmt.execute();
      conn.commit();
    }
    catch (SQLIntegrityConstraintViolationException e) {
      //ignore
    }
    catch (SQLException e) {
      // Constraint violations, such as a duplicate row, are caught by the narrower clause above
      // and ignored, so re-inserting an existing row does nothing. That clause must stay before
      // this one. Any other SQL error is wrapped as an unchecked graph exception.
      throw new OraclePropertyGraphException(e);
    }
  }

  /**
   * Inserts one vertex line, with key value pair.
   *
   * @param conn
   * @param pgName
   * @param lvid
   * @param szPropertyKey
   * @param value
   * @throws IOException
   */
  public static void insertOneVertexLineWithKVIntoDB(Connection conn, String pgName,
    long lvid, String szPropertyKey, Object value)
    throws IOException
  {
    String user = getValidSchemaName(conn);
    String table = getValidName(conn, pgName + "VT$");
    final StringBuilder sb = new StringBuilder();
    sb.append("insert into ").append(user).append(".").append(table);
    sb.append(" ( VID, K, T, V, VN, VT, SL, VTS, VTE, FE )");
    sb.append(" values ( :1, :2, :3, :4, :5, :6, :7, :8, :9, :10 )");
    try (PreparedStatement stmt = conn.prepareStatement(sb.toString())) {
      stmt.setLong(1, lvid);
      // The helper binds from index 2 onward. Only indexes 7 to 10 are nulled here, so columns 2
      // to 6 depend entirely on the helper.
      SQLUtils.setStmtArgumentForDml(2, stmt, szPropertyKey, value);
      stmt.setNull(7, Types.DOUBLE);
      stmt.setNull(8, Types.DATE);
      stmt.setNull(9, Types.DATE);
      stmt.setNull(10, Types.NVARCHAR);
      stmt.execute();
      conn.commit();
    }
    catch (SQLIntegrityConstraintViolationException e) {
      //ignore
    }
    catch (SQLException e) {
      throw new OraclePropertyGraphException(e);
    }
  }

  /**
   * The raw schema name is wrapped in double quotes before being enquoted. An SQLException from
   * getSchema or from enquoting becomes an OraclePropertyGraphException.
   */
  private static String getValidSchemaName(Connection conn) {
    String name = "";
    try {
      name = getValidName(conn, "\"" + conn.getSchema() + "\"");
    }
    catch (SQLException e) {
      throw new OraclePropertyGraphException(e);
    }
    return name;
  }

  /**
   * Turns the checked SQLException into the unchecked graph exception so that the insert methods
   * can call this without their own handling.
   */
  private static String getValidName(Connection conn, String name) {
    try {
      return SQLUtils.enquoteNameSQLName(conn, name);
    }
    catch (SQLException e) {
      throw new OraclePropertyGraphException(e);
    }
  }

  /**
   * Inserts one edge line. Without any key value pair.
   * <p>
   *
   * @param conn
   * @param pgName
   * @param leid
   * @param lsvid
   * @param ldvid
   * @param el
   */
  public static void insertOneEdgeLineWithoutKVIntoDB(Connection conn, String pgName,
    long leid, long lsvid, long ldvid, String el)
  {
    String user = getValidSchemaName(conn);
    // The edge table name is the graph name with GE$ appended.
    String table = getValidName(conn, pgName + "GE$");
    final StringBuilder sb = new StringBuilder();
    sb.append("insert into ").append(user).append(".").append(table);
    // Thirteen columns: the edge id, both vertex ids and the label, then the same key, value and
    // trailing columns as the vertex table.
    sb.append(" ( EID, SVID, DVID, EL, K, T, V, VN, VT, SL, VTS, VTE, FE )");
    sb.append(" values ( :1, :2, :3, :4, :5, :6, :7, :8, :9, :10, :11, :12, :13)");
    try (PreparedStatement stmt = conn.prepareStatement(sb.toString())) {
      stmt.setLong(1, leid);
      stmt.setLong(2, lsvid);
      stmt.setLong(3, ldvid);
      stmt.setString(4, el);
      // Like the vertex id-only insert, this writes a single-space key and nulls in every later
      // column.
      stmt.setString(5, SPACE_DELIMITER);
      stmt.setNull(6, Types.DOUBLE);
      stmt.setNull(7, Types.NVARCHAR);
      stmt.setNull(8, Types.DOUBLE);
      stmt.setNull(9, Types.DATE);
      stmt.setNull(10, Types.DOUBLE);
      stmt.setNull(11, Types.DATE);
      stmt.setNull(12, Types.DATE);
      stmt.setNull(13, Types.NVARCHAR);
      stmt.execute();
      conn.commit();
    }
    catch (SQLIntegrityConstraintViolationException e) {
      //ignore
    }
    catch (SQLException e) {
      throw new OraclePropertyGraphException(e);
    }
  }

  /**
   * Inserts one edge line. With key value pair.
   * <p>
   *
   * @param conn
   * @param pgName
   * @param leid
   * @param lsvid
   * @param ldvid
   * @param el
   * @param szPropertyKey
   * @param value
   * @throws IOException
   */
  public static void insertOneEdgeLineWithKVIntoDB(Connection conn, String pgName,
    long leid, long lsvid, long ldvid, String el, String szPropertyKey,
    Object value)
    throws IOException
  {
    String user = getValidSchemaName(conn);
    String table = getValidName(conn, pgName + "GE$");
    final StringBuilder sb = new StringBuilder();
    sb.append("insert into ").append(user).append(".").append(table);
    sb.append(" ( EID, SVID, DVID, EL, K, T, V, VN, VT, SL, VTS, VTE, FE )");
    sb.append(" values ( :1, :2, :3, :4, :5, :6, :7, :8, :9, :10, :11, :12, :13)");
    try (PreparedStatement stmt = conn.prepareStatement(sb.toString())) {
      stmt.setLong(1, leid);
      stmt.setLong(2, lsvid);
      stmt.setLong(3, ldvid);
      stmt.setString(4, el);
      // The helper binds from index 5, and only 10 to 13 are nulled here, so columns 5 to 9 depend
      // on it.
      SQLUtils.setStmtArgumentForDml(5, stmt, szPropertyKey, value);
      stmt.setNull(10, Types.DOUBLE);
      stmt.setNull(11, Types.DATE);
      stmt.setNull(12, Types.DATE);
      stmt.setNull(13, Types.NVARCHAR);
      stmt.execute();
      conn.commit();
    }
    catch (SQLIntegrityConstraintViolationException e) {
      //ignore
    }
    catch (SQLException e) {
      throw new OraclePropertyGraphException(e);
    }
  }


  /**
   * Writes a vertex record into the given outputstream.
   */
  public static void outputVertexRecord(OutputStream os, Long vid, String szLabel,
    String szPropertyKey, Object value)
    throws IOException
  {
    // Defaults to label support on.
    outputVertexRecord(os, vid, szLabel, szPropertyKey, value, true);
  }

  /**
   * Uses the same line layout as writeOneVertexLineWithKV, but applies no size limit and lets the
   * caller switch the label field off.
   */
  public static void outputVertexRecord(OutputStream os, Long vid,
                                        String szLabel, String szPropertyKey,
                                        Object value, boolean supportsVertexLabels)
    throws IOException
  {
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    // Key-less record: the id, a blank key, then four empty fields standing in place of the type
    // code and three value slots, so the field count matches keyed lines.
    if ((null == szPropertyKey) || (szPropertyKey.isEmpty())) //case ID only
    {
      os.write(vid.toString().getBytes(ms_szCS));
      os.write(baFieldDelimiter);

      os.write(HelperUtilities.escape(SPACE_DELIMITER));
      os.write(baFieldDelimiter);

      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);

      os.write(baFieldDelimiter);

      // the label is written in the output.
      includeLabelTokens(os, supportsVertexLabels, szLabel);

      //for vertex, the last field, after the last delimiter is the vertex label
      os.write(baRecordDelimiter);
    }
    else //case with Property Key
    {
      os.write(vid.toString().getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(HelperUtilities.escape(szPropertyKey));
      os.write(baFieldDelimiter);
      // vid is boxed here, so a null Long would fail at toString before anything is written in the
      // key-less branch, and at the same point here.
      writeValue(os, value, baFieldDelimiter, sdf);

      // the label is written in the output.
      includeLabelTokens(os, supportsVertexLabels, szLabel);

      os.write(baRecordDelimiter);
    }
  }

  /**
   * Adds the label as a final field only when labels are supported and the label is non-null. An
   * empty label yields a trailing delimiter with nothing after it, so readers see an empty label
   * rather than no label field.
   */
  private static void includeLabelTokens(OutputStream os, boolean supportsVertexLabels,
                                         String szLabel)
    throws IOException
  {
    if (supportsVertexLabels && (szLabel != null)) {
      os.write(baFieldDelimiter);
      if(!szLabel.isEmpty()) {
        os.write(HelperUtilities.escape(szLabel));
      }
    }
  }

  /**
   * Writes an edge record into the given outputstream.
   */
  public static void outputEdgeRecord(OutputStream os, Long eid, Long svid,
    Long dvid, String label, String szPropertyKey, Object value)
    throws IOException
  {
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    // Key-less edge: the same four empty fields as a vertex, with no label field at the end
    // because the label is already the fourth field.
    if ((null == szPropertyKey) || (szPropertyKey.isEmpty()))
    {
      os.write(eid.toString().getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(svid.toString().getBytes(ms_szCS));
      os.write(baFieldDelimiter);
      os.write(dvid.toString().getBytes(ms_szCS));
      os.write(baFieldDelimiter);

      os.write(HelperUtilities.escape(label));
      os.write(baFieldDelimiter);
      os.write(HelperUtilities.escape(SPACE_DELIMITER));
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);
      os.write(baFieldDelimiter);

      os.write(baFieldDelimiter);

      os.write(baRecordDelimiter);
    }
    else
    {
      os.write(eid.toString().getBytes(ms_szCS));
      os.write(baFieldDelimiter);

      os.write(svid.toString().getBytes(ms_szCS));
      os.write(baFieldDelimiter);

      os.write(dvid.toString().getBytes(ms_szCS));
      os.write(baFieldDelimiter);

      os.write(HelperUtilities.escape(label));
      os.write(baFieldDelimiter);

      os.write(HelperUtilities.escape(szPropertyKey));
      os.write(baFieldDelimiter);

      // Uses the unlimited writeValue overload, so an edge value is never rejected for size on
      // this path.
      writeValue(os, value, baFieldDelimiter, sdf);

      os.write(baRecordDelimiter);
    }
  }

  /**
   * Emits one line per property key, or one id-only line when the vertex has no keys, and returns
   * the number of lines written. For example, a vertex with keys name and age yields 2.
   */
  public static long outputVertex(OutputStream osVertex, OracleVertexBase v)
    throws IOException
  {
    String szLabel = null;
    // If the graph does not support labels, this throws and the label stays null, which suppresses
    // the label field.
    try {
      szLabel = v.label();
    } catch (FeatureNotSupportedException e) {
      szLabel = null;
    }

    final Set<String> vertexKeys = v.keys();
    long lCountVertexRows = 0L;
    if (vertexKeys.isEmpty())
    {
      lCountVertexRows++;
      outputVertexRecord(osVertex, (Long)v.id(), szLabel, null, null,
          ((OraclePropertyGraphBase)v.graph()).supportVertexLabels());
    }
    else
    {
      Iterator<String> vertexKeyIterator = vertexKeys.iterator();
      while ((vertexKeyIterator != null) && (vertexKeyIterator.hasNext())) {
         lCountVertexRows++;
         String szPropertyKey = vertexKeyIterator.next();

         // A null or empty key is replaced before the property lookup, so the lookup itself uses
         // the single-space key.
         if ((null == szPropertyKey) || (szPropertyKey.isEmpty())) {
           szPropertyKey = SPACE_DELIMITER;
         }
         // Whatever value() returns goes to writeValue, which throws on null.
         Object value = v.property(szPropertyKey).value();
         // The casts require the graph to be an OraclePropertyGraphBase and the vertex id to be a
         // Long.
         outputVertexRecord(osVertex, (Long) v.id(), szLabel, szPropertyKey, value,
             ((OraclePropertyGraphBase)v.graph()).supportVertexLabels());
      }
    }
    return lCountVertexRows;
  }

  /**
   * Edge counterpart of outputVertex: one line per key, or one key-less line, with the count
   * returned. Edge lines carry no trailing label field.
   */
  public static long outputEdge(OutputStream osEdge, OracleEdgeBase e)
    throws IOException
  {
    final Set<String> edgeKeys = e.keys();
    long lCountEdgeRows = 0L;
    if (edgeKeys.isEmpty())
    {
      lCountEdgeRows++;
      outputEdgeRecord(osEdge, (Long)e.id(), (Long) e.outVertex().id(), (Long) e.inVertex().id(),e.label(), null, null);
    }
    else
    {
      Iterator<String> edgeKeyIterator = edgeKeys.iterator();
      while ((edgeKeyIterator != null) && (edgeKeyIterator.hasNext()) )
      {
        lCountEdgeRows++;
        String szPropertyKey = edgeKeyIterator.next();
        if ((null == szPropertyKey) || (szPropertyKey.isEmpty()))
          szPropertyKey = SPACE_DELIMITER;
        // As for vertices, a blank key has already been turned into a single space before the
        // property is looked up.
        Object value = e.property(szPropertyKey).value();
        outputEdgeRecord(osEdge, (Long)e.id(), (Long) e.outVertex().id(), (Long) e.inVertex().id(), e.label(), szPropertyKey, value);
      }
    }
    return lCountEdgeRows;
  }
}
