/*
 * Streams the rows of a database table out as graph vertex lines or edge lines, with one public
 * method for each. Each method turns the column-to-attribute mappings into an ordered list and two
 * maps, then installs its PL/SQL helpers with CREATE OR REPLACE. It learns the SQL types of the ID
 * columns from the metadata of a query that returns no rows. It then opens a ref cursor that
 * selects the IDs plus every mapped column under the aliases P0, P1 and so on. Each row becomes
 * long IDs (cast, 64-bit string hash or ROWNUM, plus an offset) and one line per non-null property
 * or one bare line, buffered in memory and handed to the caller's stream.
 */
package oracle.pg.common.converter.rdbms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.pg.common.BackendConfig;
import oracle.pg.common.ColumnToAttrMapping;
import oracle.pg.common.DataConverterListener;
import oracle.pg.common.HelperUtilities;
import oracle.pg.common.OraclePropertyGraphException;
import oracle.pg.common.SQLUtils;
import oracle.pg.common.SimpleLog;
import oracle.pg.common.exporter.ExporterUtils;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Holds only static members; each conversion keeps its counters, buffer and maps in local
 * variables, so the logger is the only state shared between calls.
 */
public class RDBMSTableConverter {
	static SimpleLog ms_log = SimpleLog.getLog(RDBMSTableConverter.class);

	/**
	 * Read once at class load; the column-listing loops test this flag, while the other debug
	 * lines ask the logger on every call, so a later level change only affects those.
	 */
	protected final static boolean ms_bDebug = ms_log.isDebugEnabled();

	/**
	 * PL/SQL that opens a cursor whose where clause (1 < 0) is never true, so no rows come back
	 * and only the metadata of the vid column is used. Owner and table go through
	 * dbms_assert.qualified_sql_name and are double-quoted by enquote_name(..., false), which
	 * keeps their case. A null or blank owner falls back to the session's current user, and a null
	 * ID column selects the string literal 'dummy_column' instead.
	 */
	private final static String VALIDATE_RDBMS_VERTICES_PROCEDURE = " CREATE OR REPLACE PROCEDURE validate_rdbms_vertices(vidcolname varchar2, owner varchar2, tablename varchar2, o_cursor out sys_refcursor) as query_str varchar2(1000); vid varchar2(256); vowner varchar2(256); vtable varchar2(256); fulltablename varchar2(500); begin    if (owner is null or trim(owner) is null) then      vowner := sys.dbms_assert.qualified_sql_name(sys_context('userenv', 'current_user'));   else      vowner := trim(sys.dbms_assert.qualified_sql_name(owner));   end if;   vtable := trim(sys.dbms_assert.qualified_sql_name(tablename));   fulltablename := sys.dbms_assert.enquote_name(vowner, false) || '.' || sys.dbms_assert.enquote_name(vtable, false);   if (vidcolname is null) then      vid := '''dummy_column''';   else      vid := sys.dbms_assert.enquote_name(vidcolname, false);    end if;    query_str := ' select ' || vid || ' as vid from ' || fulltablename || ' where 1 < 0 ';    open o_cursor for query_str;  end; ";

	/**
	 * Binds, in order, the ID column, owner, table name and the out cursor.
	 */
	private final static String VALIDATE_RDBMS_VERTICES_QUERY = " begin validate_rdbms_vertices(?, ?, ?, ?);  end; ";

	/**
	 * Same no-row metadata query for edges, with column 1 the edge ID (or the 'dummy_column'
	 * literal when none is given), column 2 the source and column 3 the destination vertex ID,
	 * aliased eid, svid and dvid. Source and destination are always enquoted, so they must be
	 * given; the Java side rejects them when null or empty.
	 */
	private final static String VALIDATE_RDBMS_EDGES_PROCEDURE = " CREATE OR REPLACE PROCEDURE validate_rdbms_edges(eidcolname varchar2, svidcolname varchar2, dvidcolname varchar2, owner varchar2, tablename varchar2, o_cursor out sys_refcursor) as query_str varchar2(1000); eid varchar2(256); vowner varchar2(256); vtable varchar2(256); fulltablename varchar2(500); begin    if (owner is null or trim(owner) is null) then      vowner := sys.dbms_assert.qualified_sql_name(sys_context('userenv', 'current_user'));   else      vowner := sys.dbms_assert.qualified_sql_name(owner);    end if;   vtable := sys.dbms_assert.qualified_sql_name(tablename);   fulltablename := sys.dbms_assert.enquote_name(vowner, false) || '.' || sys.dbms_assert.enquote_name(vtable, false);   if (eidcolname is null) then      eid := '''dummy_column''';   else      eid := sys.dbms_assert.enquote_name(eidcolname, false);    end if;    query_str := ' select ' || eid || ' as eid, ' ||                  sys.dbms_assert.enquote_name(svidcolname, false) || ' as svid, ' ||                  sys.dbms_assert.enquote_name(dvidcolname, false) || ' as dvid from ' ||                  fulltablename  || ' where 1 < 0 ';    open o_cursor for query_str;    dbms_output.put_line(query_str);  end; ";

	/**
	 * Binds edge ID column, source column, destination column, owner, table and the out cursor, in
	 * that order.
	 */
	private final static String VALIDATE_RDBMS_EDGES_QUERY = " begin validate_rdbms_edges(?, ?, ?, ?, ?, ?); end; ";

	/**
	 * Nested-table type for the two name lists passed to the conversion procedures; it has to
	 * exist before those procedures compile, because their parameters are declared with it.
	 */
	private final static String C_ARRAY_PROCEDURE =
		"  CREATE OR REPLACE TYPE c_varchar2_array AS TABLE OF VARCHAR2(4000);";
	private final static String CONVERT_RDBMS_VERTICES_PROCEDURE = "CREATE OR REPLACE PROCEDURE converter_rdbms_vertices(vidcolname varchar2, owner varchar2,  tablename varchar2, dop number, property_names c_varchar2_array, sql_property_names c_varchar2_array,  o_cursor out sys_refcursor) is query_str varchar2(2000); vid varchar2(256); colstmt varchar2(1000); dopStr varchar2(100);  vowner varchar2(256); vtable varchar2(256); fulltablename varchar2(500); begin    if (owner is null or trim(owner) is null) then      vowner := sys.dbms_assert.qualified_sql_name(sys_context('userenv', 'current_user'));   else      vowner := trim(sys.dbms_assert.qualified_sql_name(owner));   end if;   vtable := trim(sys.dbms_assert.qualified_sql_name(tablename));   fulltablename := sys.dbms_assert.enquote_name(vowner, false) || '.' || sys.dbms_assert.enquote_name(vtable, false);   colstmt := ' ';    if property_names is NULL or property_names is empty then      colstmt := ' ';   else      for i in property_names.FIRST .. property_names.LAST       loop          colstmt := colstmt || ', ' || sys.dbms_assert.enquote_name(property_names(i), false) || ' as ' ||                     sys.dbms_assert.enquote_name(sql_property_names(i), false);      end loop;   end if;    if (vidcolname is null) then      vid := 'ROWNUM';   else      vid := sys.dbms_assert.enquote_name(vidcolname, false);    end if;    if (dop < 0) then      dopStr := ' ';    else      dopStr := '(' || dop || ')';    end if;    query_str := ' select /*+ parallel' || dopStr || ' */ ' || vid || ' as vid ' || colstmt ||               ' from ' || fulltablename;    dbms_output.put_line(query_str);    open o_cursor for query_str;  end; ";

	/**
	 * Seven binds: ID column, owner, table, dop, property-name array, alias array and the out
	 * cursor.
	 */
	private final static String CONVERT_RDBMS_VERTICES_QUERY = " begin converter_rdbms_vertices(?, ?, ?, ?, ?, ?, ?); end; ";

	/**
	 * Edge version of the cursor: eid is ROWNUM or the quoted ID column, svid and dvid the quoted
	 * endpoint columns. When hasel is non-null, elcolname is quoted as a column name; when it is
	 * null, enquote_literal turns it into a string literal, so every row carries the same label.
	 * Properties are appended exactly as for vertices.
	 */
	private final static String CONVERT_RDBMS_EDGES_PROCEDURE = "CREATE OR REPLACE PROCEDURE converter_rdbms_edges(eidcolname varchar2, svidcolname varchar2, dvidcolname varchar2, hasel number, elcolname varchar2, owner varchar2, tablename varchar2, dop number,  property_names c_varchar2_array, sql_property_names c_varchar2_array, o_cursor out sys_refcursor) is query_str varchar2(2000); eid varchar2(256); el varchar2(256); colstmt varchar2(1000); dopStr varchar2(100); vowner varchar2(256); vtable varchar2(256); fulltablename varchar2(500); begin    if (owner is null or trim(owner) is null) then      vowner := sys.dbms_assert.qualified_sql_name(sys_context('userenv', 'current_user'));   else      vowner := trim(sys.dbms_assert.qualified_sql_name(owner));   end if;   vtable := trim(sys.dbms_assert.qualified_sql_name(tablename));   fulltablename := sys.dbms_assert.enquote_name(vowner, false) || '.' || sys.dbms_assert.enquote_name(vtable, false);   colstmt := ' ';    if property_names is NULL or property_names is empty then      colstmt := ' ';   else      for i in property_names.FIRST .. property_names.LAST       loop          colstmt := colstmt || ', ' || sys.dbms_assert.enquote_name(property_names(i), false) || ' as ' ||                     sys.dbms_assert.enquote_name(sql_property_names(i), false) ;      end loop;   end if;    if (eidcolname is null) then      eid := 'ROWNUM';   else      eid := sys.dbms_assert.enquote_name(eidcolname, false);    end if;    if (dop < 0) then      dopStr := ' ';    else      dopStr := '(' || dop || ')';    end if;    if (hasel is null) then      el := sys.dbms_assert.enquote_literal(elcolname);    else      el := sys.dbms_assert.enquote_name(elcolname, false);    end if;    query_str := ' select /*+ parallel' || dopStr || ' */ ' || eid || ' as eid, ' ||                 sys.dbms_assert.enquote_name(svidcolname, false) || ' as svid, ' ||                 sys.dbms_assert.enquote_name(dvidcolname, false) || ' as dvid, ' ||                 el || ' as el ' || colstmt || ' from ' || fulltablename;    dbms_output.put_line(query_str);    open o_cursor for query_str;  end; ";

	/**
	 * Eleven binds: edge ID, source and destination columns, label flag, label column or text,
	 * owner, table, dop, the two name arrays and the out cursor.
	 */
	private final static String CONVERT_RDBMS_EDGES_QUERY = " begin converter_rdbms_edges(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?); end; ";

  /**
   * Writes vertices for every row with a non-null ID. Example: with NAME and AGE mapped and a row
   * whose AGE is null, only a NAME line is written; a row with both null gets one bare line, so
   * each vertex with an ID appears at least once. Numeric IDs are cast, string IDs hashed, then
   * lVIDOffset is added; without vidColName the IDs come from ROWNUM. Errors go to dcl, which may
   * let the run continue.
   */
  public static final void convertRDBMSTable2OPV(Connection conn, String schema, String rdbmsTableName, String vidColName, long lVIDOffset, ColumnToAttrMapping[] ctams, int dop, OutputStream opvOS, DataConverterListener dcl, BackendConfig bc) {
    
    if (conn == null) {
      throw new IllegalArgumentException("convertRDBMSTable2OPV: conn can not be null");
    }
    
    if (rdbmsTableName == null || rdbmsTableName.length() == 0) {
      throw new IllegalArgumentException("convertRDBMSTable2OPV: rdbms table name can not be null or empty");
    }
    
    // A negative dop is replaced by 8 and logged rather than rejected, so the procedure always
    // receives zero or more.
    if (dop < 0) {
      dop = 8;
      ms_log.error("convertRDBMSTable2OPV: dop can not be negative, set it to default value " + dop);
    }
    
    if (opvOS == null) {
      throw new IllegalArgumentException("convertRDBMSTable2OPV: opv output stream can not be null");
    }
    
    // The order of columnNames fixes the P-index each column is read under. A duplicated column
    // name adds a second list entry with its own alias, while both maps keep only the last mapping
    // for that name, so both lines use that attribute name and type.
    List<String> columnNames = new ArrayList<>();
    Map<String, String> columnName2AttrNameMap = new HashMap<>();
    Map<String, Class<?>> columnName2DTMap = new HashMap<>();
    
    for (ColumnToAttrMapping e : ctams) {
      String columnName = e.getColumnName();
      String attrName = e.getAttrName();
      Class<?> dtClass = e.getDTClass();
      
      columnNames.add(columnName);
      columnName2AttrNameMap.put(columnName, attrName);
      columnName2DTMap.put(columnName, dtClass);
    }
    
    // always create the validation procedure, regardless whether vidColName is null
    RDBMSTableConverter.createInitialProcedure(conn, RDBMSTableConverter.VALIDATE_RDBMS_VERTICES_PROCEDURE);
    
    // Stays false when no ID column is given; getIDFromColumn then ignores it and casts ROWNUM to
    // long.
    boolean bVIDIsIntOrLong = false;
    if (vidColName != null) {
      try {
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("convertRDBMSTable2OPV: vidColName = " + vidColName);
        }
        try (CallableStatement stmt = conn.prepareCall(RDBMSTableConverter.VALIDATE_RDBMS_VERTICES_QUERY)) {
          stmt.setString(1, vidColName);
          stmt.setString(2, schema);
          stmt.setString(3, rdbmsTableName);
          stmt.registerOutParameter(4, OracleTypes.CURSOR);
          if (ms_log.isDebugEnabled()) {
            ms_log.debug("convertRDBMSTable2OPV: query to find out type of column " + vidColName + " is " + RDBMSTableConverter.VALIDATE_RDBMS_VERTICES_QUERY);
          }
          stmt.execute();
          // The cursor has no rows; only the type of column 1 is used, and validateIsNumericColumn
          // decides between casting and hashing the IDs. A missing table or column makes the call
          // fail, and the SQLException becomes OraclePropertyGraphException before any line is
          // written.
          try (ResultSet rs = ((OracleCallableStatement) stmt).getCursor(4)) {
            ResultSetMetaData rsmd = rs.getMetaData();
            
            int vidType = rsmd.getColumnType(1);
            if (ms_log.isDebugEnabled()) {
              ms_log.debug("convertRDBMSTable2OPV: type of column " + vidColName + " is " + vidType);
            }
            bVIDIsIntOrLong = SQLUtils.validateIsNumericColumn(vidType);
          }
        }
      } catch (SQLException e) {
        throw new OraclePropertyGraphException(e);
      }
    }
    
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("convertRDBMSTable2OPV: bVIDIsIntOrLong = " + bVIDIsIntOrLong);
    }
    
    // Lines collect here, starting at 16 MiB (16777216 bytes), and after each line the buffer is
    // passed with opvOS to flushIfReachLimit with a 12 MiB threshold (12582912 bytes); the call
    // without a threshold follows the last row and again in finally.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(16777216);
    // One-element array, so a method it is passed to can change the count that this method reads
    // afterwards.
    long[] lErrors = new long[1];
    // Declared outside the loop so the catch block can name the last ID that was read.
    Object vid = null;
    long lVertices = 0L;
    long lLines = 0L;
    
    // Order matters: the array type is created before the procedure that uses it as a parameter
    // type.
    RDBMSTableConverter.createInitialProcedure(conn, RDBMSTableConverter.C_ARRAY_PROCEDURE);
    RDBMSTableConverter.createInitialProcedure(conn, RDBMSTableConverter.CONVERT_RDBMS_VERTICES_PROCEDURE);
    
    try {
      try (CallableStatement stmt = conn.prepareCall(RDBMSTableConverter.CONVERT_RDBMS_VERTICES_QUERY)) {
        stmt.setString(1, vidColName);
        stmt.setString(2, schema);
        stmt.setString(3, rdbmsTableName);
        stmt.setInt(4, dop);
        
        // The type name is given in upper case, since an unquoted name in CREATE TYPE is stored in
        // upper case.
        ArrayDescriptor arrDescPropNames = ArrayDescriptor.createDescriptor(
  					"C_VARCHAR2_ARRAY",
  					conn);
				ArrayDescriptor arrSqlPropNames = ArrayDescriptor.createDescriptor(
  					"C_VARCHAR2_ARRAY",
  					conn);

				// Parallel arrays: entry i holds a mapped column name and its alias "Pi", paired
				// by index in the procedure. Example: columns NAME and AGE get P0 and P1, and the
				// loop below reads AGE as P1. Reading by alias gives a fixed label whatever
				// characters the real column names contain.
				String[] columnNamesAr = new String[columnNames.size()];
				String[] sqlColumnNamesAr = new String[columnNames.size()];

				int idx = 0;
				for (String name : columnNames) {
  				columnNamesAr[idx] = name;
  				sqlColumnNamesAr[idx] = "P" + idx;

          if (ms_bDebug) ms_log.debug("convertRDBMSTable2OPE: add column " + name);

  				idx++;
				}
        
  			Array propertyNamesArray =  new ARRAY(arrDescPropNames, conn, columnNamesAr);
        stmt.setArray(5, propertyNamesArray);
        
        Array sqlPropertyNamesArray = new ARRAY(arrSqlPropNames, conn, sqlColumnNamesAr);
        stmt.setArray(6, sqlPropertyNamesArray);
        
        stmt.registerOutParameter(7, OracleTypes.CURSOR);
        stmt.execute();
        
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("convertRDBMSTable2OPV: stmt is " + RDBMSTableConverter.CONVERT_RDBMS_VERTICES_QUERY);
        }
        
        try (ResultSet rs = ((OracleCallableStatement) stmt).getCursor(7)) {
          ms_log.debug("convertRDBMSTable2OPV: result set found");
          
          // Rows are fetched 10000 per round trip.
          rs.setFetchSize(10000);
          
          while (rs.next()) {
            ms_log.debug("convertRDBMSTable2OPV: item found");
            vid = rs.getObject("VID");
            // Rows with a null ID are skipped and not counted in lVertices.
            if (vid == null) continue;
            
            // Example: numeric ID 42 with lVIDOffset 1000 gives 1042; a string ID is hashed to 64
            // bits first and then offset. The addition wraps silently on long overflow, as Java
            // long arithmetic does.
            long lvid = RDBMSTableConverter.getIDFromColumn(vidColName, vid, bVIDIsIntOrLong);
            lvid += lVIDOffset;
            
            // Always null here; no vertex label is taken from the table.
            String vertexLabel = null;
            if (ms_log.isDebugEnabled()) {
              ms_log.debug("convertRDBMSTable2OPV: lvid = " + lvid);
            }
            // With no mapped columns, each vertex is exactly one bare line.
            if (columnNames.size() == 0) {
              if (ms_log.isDebugEnabled()) {
                ms_log.debug("convertRDBMSTable2OPV: no key/value pairs, write one line to the output stream");
              }
              ExporterUtils.writeOneVertexLineWithLabelWithoutKV(baos, lvid, vertexLabel);
              
              HelperUtilities.flushIfReachLimit(baos, opvOS, 12582912L);
              
              lLines++;
              
              if (ms_log.isDebugEnabled()) {
                ms_log.debug("convertRDBMSTable2OPV: lLines = " + lLines);
              }
            }
            else {
              // hasNonNullValue records whether any property line was written; idxC indexes
              // sqlColumnNamesAr and must advance once per column, written or not.
              boolean hasNonNullValue = false;
              int idxC = 0;
              
              for (String columnName : columnNamesAr) {
                String szPropertyKey = columnName2AttrNameMap.get(columnName);
                
                // A property name whose escaped form exceeds the backend limit stops the run
                // unless dcl says to continue; then only that property is left out and the vertex
                // keeps its other lines.
                if (bc != null && bc.doesPropertyNameSizeExceedLimit(HelperUtilities.escape(szPropertyKey))) {
                  lErrors[0]++;
        
                  StringBuilder sb = new StringBuilder();
                  sb.append("hit Exception when converting vertex: ");
                  sb.append(lvid);
                  sb.append(" ,property name exceed the limit: ");
                  sb.append(bc.getPropertyNameSizeLimit());
                  
                  if (dcl == null || !dcl.continueOnError(lErrors[0], lVertices, vid, sb.toString())) {
                    OraclePropertyGraphException e = new OraclePropertyGraphException(sb.toString());
                    ms_log.error("convertRDBMSTable2OPV: did not pass BackendConfig check ", e);
                    throw e;
                  }
                  // keep the SQL column index aligned with the skipped property
                  idxC++;
                }
                else {
                  Class<?> dtClass = columnName2DTMap.get(columnName);
                  // Values are read by alias and cast to the mapped Java type; a null value writes
                  // nothing.
                  Object obj = rs.getObject(sqlColumnNamesAr[idxC++]);
                  if (obj != null) {
                    hasNonNullValue = true;
                    Object value = SQLUtils.castRDBMSObject(obj, dtClass);
                    
                    // The writer also gets bc, dcl and lErrors, so its own checks can report
                    // through the same listener and counter.
                    ExporterUtils.writeOneVertexLineWithKV(baos, lvid, szPropertyKey, value, vertexLabel, bc, dcl, lErrors);
                    
                    HelperUtilities.flushIfReachLimit(baos, opvOS, 12582912L);
                    
                    lLines++;
                    
                    if (ms_log.isDebugEnabled()) {
                      ms_log.debug("convertRDBMSTable2OPV: lLines = " + lLines);
                    }
                  }
                }
              }
              
              // Reached when every property was null or skipped, so the vertex still gets one line
              // without key/value pairs.
              if (!hasNonNullValue) {
                if (ms_log.isDebugEnabled()) {
                  ms_log.debug("convertRDBMSTable2OPV: no key/value pairs, write one line to the output stream");
                }
                ExporterUtils.writeOneVertexLineWithLabelWithoutKV(baos, lvid, vertexLabel);
                
                HelperUtilities.flushIfReachLimit(baos, opvOS, 12582912L);
                
                lLines++;
                
                if (ms_log.isDebugEnabled()) {
                  ms_log.debug("convertRDBMSTable2OPV: lLines = " + lLines);
                }
              }
            }
            // Counts vertices that had an ID; dcl receives this figure with each error.
            lVertices++;
          }
          
          // Call without a threshold, after the last row.
          HelperUtilities.flushIfReachLimit(baos, opvOS);
        }
      }
    } catch (SQLException | IOException e) {
      String msg = "convertRDBMSTable2OPV: hit Exception (" + e.getClass().getName() + ") when converting vertex " + (vid != null ? vid : "NULL");
      
      ms_log.error(msg);
      
      if (dcl != null) {
        lErrors[0]++;
        if (!dcl.continueOnError(lErrors[0], lVertices, vid, msg)) {
          throw new OraclePropertyGraphException(msg, e);
        }
      } else {
        throw new OraclePropertyGraphException(msg, e);
      }
    } finally {
      // Lines still buffered are written, also when the listener went on after an error; the
      // caller's stream is flushed but never closed, it stays owned by the caller.
      try {
        HelperUtilities.flushIfReachLimit(baos, opvOS);
        opvOS.flush();
      } catch (IOException e) {
        ms_log.error("hit IOException when flushing edges from csv to opv");
      }
    }
  }
  
  /**
   * Runs one DDL statement through a CallableStatement; since each statement is CREATE OR REPLACE,
   * every conversion replaces the existing object. A failure carries the SQLException's text in
   * the message, not as a cause.
   */
  private static void createInitialProcedure(Connection conn, String procedureStr) {
    try {
      try (CallableStatement stmt = conn.prepareCall(procedureStr)) {
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("createInitialProcedure: create procedure " + procedureStr);
        }
        stmt.execute();
      }
    } catch (SQLException e) {
      throw new OraclePropertyGraphException("Failed to create procedure " + e);
    }
  }

	/**
	 * Without a column name the ID is ROWNUM, always numeric, so it is cast to long whatever the
	 * flag says; for edges this covers the case where the flag came from the 'dummy_column' string
	 * literal and is false.
	 */
	private static long getIDFromColumn(String colName, Object id, boolean isIntOrLong) {
  	return colName != null ? getIdFromColumnValue(id, isIntOrLong) : (long) SQLUtils.castRDBMSObject(id, Long.class);
	}

	/**
	 * Numeric IDs are cast through castRDBMSObject; anything else is taken as a String and hashed
	 * with seed 0. Vertex and edge conversions share this method, so a string vertex ID and an
	 * equal string in an edge's source or destination column map to the same long before offsets
	 * are added. A value that is neither numeric nor a String fails the cast with
	 * ClassCastException.
	 */
	private static long getIdFromColumnValue(Object id, boolean isIntOrLong) {
  	if (isIntOrLong) {
    	return (long) SQLUtils.castRDBMSObject(id, Long.class);
  	} 
  	else {
    	// String
    	String idstr = (String) id;
    	return HelperUtilities.hash64(idstr, 0, idstr.length(), 0L);
  	}
	}

  /**
   * Writes one edge per row that has an edge ID, source, destination and label, with one line per
   * non-null property or a bare line. When bHasEdgeLabelCol is false, elColName is the label
   * itself rather than a column; example: "knows" gives every edge the label knows. Each ID has
   * its own offset, so endpoints can be shifted to match the offsets used when those vertices were
   * written.
   */
  public static void convertRDBMSTable2OPE(Connection conn, String schema, String rdbmsTableName, String eidColName, long lEIDOffset, String svidColName, String dvidColName, long lSVIDOffset, long lDVIDOffset, boolean bHasEdgeLabelCol, String elColName, ColumnToAttrMapping[] ctams, int dop, OutputStream opeOS, DataConverterListener dcl, BackendConfig bc) {
    
    // some basic validation first
    if (conn == null) {
      throw new IllegalArgumentException("convertRDBMSTable2OPE: conn can not be null");
    }
    
    if (rdbmsTableName == null || rdbmsTableName.length() == 0) {
      throw new IllegalArgumentException("convertRDBMSTable2OPE: rdbms table name can not be null or empty");
    }
    
    if (svidColName == null || svidColName.length() == 0) {
      throw new IllegalArgumentException("convertRDBMSTable2OPE: svid column name can not be null or empty");
    }
    
    if (dvidColName == null || dvidColName.length() == 0) {
      throw new IllegalArgumentException("convertRDBMSTable2OPE: dvid column name can not be null or empty");
    }
    
    if (elColName == null || elColName.length() == 0) {
      throw new IllegalArgumentException("convertRDBMSTable2OPE: edge label column name can not be null or empty");
    }
    
    if (dop < 0) {
      dop = 8;
      ms_log.error("convertRDBMSTable2OPE: dop can not be negative, set it to default value 8");
    }
    
    if (opeOS == null) {
      throw new IllegalArgumentException("convertRDBMSTable2OPE: ope output stream can not be null");
    }
    
    List<String> columnNames = new ArrayList<>();
    Map<String, String> columnName2AttrNameMap = new HashMap<>();
    Map<String, Class<?>> columnName2DTMap = new HashMap<>();
    
    for (ColumnToAttrMapping e : ctams) {
      String columnName = e.getColumnName();
      String attrName = e.getAttrName();
      Class<?> dtClass = e.getDTClass();
      
      columnNames.add(columnName);
      columnName2AttrNameMap.put(columnName, attrName);
      columnName2DTMap.put(columnName, dtClass);
    }
    
    // Unlike the vertex path, the validation always runs, since the endpoint types are always
    // needed; with no edge ID column, column 1 is a string literal and bEIDIsIntOrLong ends up
    // false, which getIDFromColumn then ignores.
    boolean bEIDIsIntOrLong = false;
    boolean bSVIDIsIntOrLong = false;
    boolean bDVIDIsIntOrLong = false;
    {
      // always create the validation procedure, regardless whether eidColName is null
      RDBMSTableConverter.createInitialProcedure(conn, RDBMSTableConverter.VALIDATE_RDBMS_EDGES_PROCEDURE);
      
      try {
        try (CallableStatement stmt2 = conn.prepareCall(RDBMSTableConverter.VALIDATE_RDBMS_EDGES_QUERY)) {
          stmt2.setString(1, eidColName);
          stmt2.setString(2, svidColName);
          stmt2.setString(3, dvidColName);
          stmt2.setString(4, schema);
          stmt2.setString(5, rdbmsTableName);
          stmt2.registerOutParameter(6, OracleTypes.CURSOR);
          if (ms_log.isDebugEnabled()) {
            ms_log.debug("convertRDBMSTable2OPE: query to find out type of column " + eidColName + " is " + RDBMSTableConverter.VALIDATE_RDBMS_EDGES_QUERY);
          }
          stmt2.execute();
          try (ResultSet eidrs = ((OracleCallableStatement) stmt2).getCursor(6)) {
            ResultSetMetaData rsmd = eidrs.getMetaData();
            
            // Metadata columns 1 to 3 are eid, svid and dvid, in the procedure's select order.
            int eidType = rsmd.getColumnType(1);
            bEIDIsIntOrLong = SQLUtils.validateIsNumericColumn(eidType);
            
            int svidType = rsmd.getColumnType(2);
            bSVIDIsIntOrLong = SQLUtils.validateIsNumericColumn(svidType);
            
            int dvidType = rsmd.getColumnType(3);
            bDVIDIsIntOrLong = SQLUtils.validateIsNumericColumn(dvidType);
          }
        }
      } catch (SQLException e) {
        throw new OraclePropertyGraphException(e);
      }
    }
    
    // Same buffering, error counter and last-ID tracking as in the vertex conversion.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(16777216);
    long[] lErrors = new long[1];
    Object eid = null;
    long lEdges = 0L;
    long lLines = 0L;
    
    RDBMSTableConverter.createInitialProcedure(conn, RDBMSTableConverter.C_ARRAY_PROCEDURE);
    RDBMSTableConverter.createInitialProcedure(conn, RDBMSTableConverter.CONVERT_RDBMS_EDGES_PROCEDURE);
    
    try {
      try (CallableStatement stmt = conn.prepareCall(RDBMSTableConverter.CONVERT_RDBMS_EDGES_QUERY)) {
        stmt.setString(1, eidColName);
        stmt.setString(2, svidColName);
        stmt.setString(3, dvidColName);
        
        // Any non-null value tells the procedure that elColName names a column; SQL NULL makes it
        // a literal label.
        if (bHasEdgeLabelCol) {
          stmt.setObject(4, 1);
        }
        else {
          stmt.setNull(4, Types.INTEGER);
        }
        
        stmt.setString(5, elColName);
        stmt.setString(6, schema);
        stmt.setString(7, rdbmsTableName);
        stmt.setInt(8, dop);
        
        ArrayDescriptor arrDescPropNames = ArrayDescriptor.createDescriptor(
        					"C_VARCHAR2_ARRAY",
        					conn);
        ArrayDescriptor arrSqlPropNames = ArrayDescriptor.createDescriptor(
        					"C_VARCHAR2_ARRAY",
        					conn);

        // Aliases P0, P1 and so on, as in the vertex conversion; the property loop reads values by
        // these labels.
        String[] columnNamesAr = new String[columnNames.size()];
        String[] sqlColumnNamesAr = new String[columnNames.size()];

        int idx = 0;
        for (String name : columnNames) {
          columnNamesAr[idx] = name;
          sqlColumnNamesAr[idx] = "P" + idx;

          if (ms_bDebug) ms_log.debug("convertRDBMSTable2OPE: add column " + name);

          idx++;
        }
        
        Array propertyNamesArray =  new ARRAY(arrDescPropNames, conn, columnNamesAr);
        stmt.setArray(9, propertyNamesArray);
        
        Array sqlPropertyNamesArray = new ARRAY(arrSqlPropNames, conn, sqlColumnNamesAr);
        stmt.setArray(10, sqlPropertyNamesArray);
        
        stmt.registerOutParameter(11, OracleTypes.CURSOR);
        stmt.execute();
        
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("convertRDBMSTable2OPE: stmt is " + RDBMSTableConverter.CONVERT_RDBMS_EDGES_QUERY);
        }
        
        try (ResultSet rs = ((OracleCallableStatement) stmt).getCursor(11)) {
          rs.setFetchSize(10000);
          
          while (rs.next()) {
            // An edge is dropped, uncounted, as soon as its ID, source or destination is null; the
            // checks run in that order, so a row with a null source never reads its destination.
            eid = rs.getObject("EID");
            if (eid == null) continue;
            
            long leid = RDBMSTableConverter.getIDFromColumn(eidColName, eid, bEIDIsIntOrLong);
            leid += lEIDOffset;
            
            Object svid = rs.getObject("SVID");
            if (svid == null) continue;
            
            // Endpoints always go through getIdFromColumnValue, as their columns are required and
            // never ROWNUM.
            long lsvid = RDBMSTableConverter.getIdFromColumnValue(svid, bSVIDIsIntOrLong);
            lsvid += lSVIDOffset;
            
            Object dvid = rs.getObject("DVID");
            if (dvid == null) continue;
            
            long ldvid = RDBMSTableConverter.getIdFromColumnValue(dvid, bDVIDIsIntOrLong);
            ldvid += lDVIDOffset;
            
            String el = null;
            // With a label column the value is read per row, and a null label drops the edge.
            if (bHasEdgeLabelCol) {
              el = rs.getString("EL");
            } else {
              el = elColName;
            }
            
            if (el == null) {
              continue;
            }
            else {
              // Unlike a too-long property name, a too-long label skips the whole edge when dcl
              // lets the run continue, and that edge is not counted in lEdges.
              if (bc != null && bc.doesEdgeLabelSizeExceedLimit(HelperUtilities.escape(el))) {
                lErrors[0]++;
                
                StringBuilder sb = new StringBuilder();
                sb.append("hit Exception when converting edge: ");
                sb.append(leid);
                sb.append(" ,label exceed the limit: ");
                sb.append(bc.getEdgeLabelSizeLimit());
                
                if (dcl == null || !dcl.continueOnError(lErrors[0], lEdges, eid, sb.toString())) {
                  OraclePropertyGraphException e = new OraclePropertyGraphException(sb.toString());
                  ms_log.error("convertRDBMSTable2OPE: did not pass BackendConfig check ", e);
                  throw e;
                }
                else {
                  continue;
                }
              }
            }
            
            if (columnNames.size() == 0) {
              if (ms_log.isDebugEnabled()) {
                ms_log.debug("convertRDBMSTable2OPE: no key/value pairs, write one line to the output stream");
              }
              ExporterUtils.writeOneEdgeLineWithoutKV(baos, leid, lsvid, ldvid, el);
              
              HelperUtilities.flushIfReachLimit(baos, opeOS, 12582912L);
              
              lLines++;
              
              if (ms_log.isDebugEnabled()) {
                ms_log.debug("convertRDBMSTable2OPE: lLines = " + lLines);
              }
            }
            else {
              boolean hasNonNullValue = false;
              int idxC = 0;
              
              for (String columnName : columnNamesAr) {
                
                String szPropertyKey = columnName2AttrNameMap.get(columnName);
                
                // When dcl lets the run continue, only this property is dropped and the edge keeps
                // its other lines.
                if (bc != null && bc.doesPropertyNameSizeExceedLimit(HelperUtilities.escape(szPropertyKey))) {
                  
                  lErrors[0]++;
                  
                  StringBuilder sb = new StringBuilder();
                  sb.append("hit Exception when converting edge: ");
                  sb.append(leid);
                  sb.append(" ,property name exceed the limit: ");
                  sb.append(bc.getPropertyNameSizeLimit());
                  
                  if (dcl == null || !dcl.continueOnError(lErrors[0], lEdges, eid, sb.toString())) {
                    OraclePropertyGraphException e = new OraclePropertyGraphException(sb.toString());
                    ms_log.error("convertRDBMSTable2OPE: did not pass BackendConfig check ", e);
                    throw e;
                  }
                  
                  // keep the SQL column index aligned with the skipped property
                  idxC++;
                  continue;
                }
                
                Class<?> dtClass = columnName2DTMap.get(columnName);
                
                Object obj = rs.getObject(sqlColumnNamesAr[idxC++]);
                
                if (obj != null) {
                  hasNonNullValue = true;
                  
                  Object value = SQLUtils.castRDBMSObject(obj, dtClass);
                  
                  if (ms_log.isDebugEnabled()) {
                    ms_log.debug("convertRDBMSTable2OPE: key = -----, value = -----, write one line to the output stream");
                  }
                  // Each property line repeats the edge ID, endpoints and label, so an edge with
                  // three non-null properties yields three lines.
                  ExporterUtils.writeOneEdgeLineWithKV(baos, leid, lsvid, ldvid, el, szPropertyKey, value, bc, dcl, lErrors);
                  
                  HelperUtilities.flushIfReachLimit(baos, opeOS, 12582912L);
                  
                  lLines++;
                  
                  if (ms_log.isDebugEnabled()) {
                    ms_log.debug("convertRDBMSTable2OPE: lLines = " + lLines);
                  }
                }
              }
              
              // Every property was null or skipped, so the edge is still written once without
              // key/value pairs.
              if (!hasNonNullValue) {
                if (ms_log.isDebugEnabled()) {
                  ms_log.debug("convertRDBMSTable2OPE: no key/value pairs, write one line to the output stream");
                }
                ExporterUtils.writeOneEdgeLineWithoutKV(baos, leid, lsvid, ldvid, el);
                
                HelperUtilities.flushIfReachLimit(baos, opeOS, 12582912L);
                
                lLines++;
                
                if (ms_log.isDebugEnabled()) {
                  ms_log.debug("convertRDBMSTable2OPE: lLines = " + lLines);
                }
              }
            }
            // Counts only edges that got this far; dcl receives the figure with each error.
            lEdges++;
          }
        }
        
        // Final flush inside the statement block; finally repeats it so lines buffered before an
        // error are also written.
        HelperUtilities.flushIfReachLimit(baos, opeOS);
      }
    } catch (SQLException | IOException e) {
      // The message names the edge ID being handled but not the exception class; if dcl lets the
      // run continue, the method returns with the rest of the cursor unread.
      String msg ="convertRDBMSTable2OPE: hit Exception when converting edge " + (eid != null ? eid : "NULL");
      
      ms_log.error(msg);
      
      if (dcl != null) {
        lErrors[0]++;
        if (!dcl.continueOnError(lErrors[0], lEdges, eid, msg)) {
          throw new OraclePropertyGraphException(msg, e);
        }
      } else {
        throw new OraclePropertyGraphException(msg, e);
      }
      
    } finally {
      // The caller's stream is flushed but never closed; an IOException here is only logged, so it
      // does not replace an exception already on its way out.
      try {
        HelperUtilities.flushIfReachLimit(baos, opeOS);
        opeOS.flush();
      } catch (IOException e) {
        ms_log.error("hit IOException when flushing edges from csv to ope");
      }
    }
  }
}
