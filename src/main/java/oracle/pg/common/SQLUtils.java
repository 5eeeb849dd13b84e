/*
 * Static helpers that check and quote SQL names and literals, bind typed property values to JDBC
 * statements, convert database values to Java types, and probe the connected database for its
 * major version, an installed patch level and its string-size limit. The name helpers first try
 * the local Util.checkSQLName and fall back to the driver's OracleStatement quoting when that
 * check rejects a name. DbFeature combines getDatabaseMajorVersion and getOpgVersion to gate
 * behavior, and getMaxLengthAllowed uses one feature to choose the name length limit. Besides
 * constants, the only static state is the logger and two flags read once when the class loads.
 */
package oracle.pg.common;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import oracle.jdbc.OracleStatement;
import oracle.spatial.util.Util;

public class SQLUtils {

    static SimpleLog ms_log = SimpleLog.getLog(SQLUtils.class);
    /**
     * Captured once at class load, so this flag does not follow later changes to the log level;
     * castRDBMSObject asks the logger on each call instead.
     */
    static boolean ms_bDebug = ms_log.isDebugEnabled();
    /**
     * Read from the ParametersBase singleton at class load; stripSchema logs its statement and the
     * returned token when either this flag or ms_bDebug is set.
     */
    static boolean ms_bShowProgress = ParametersBase.getInstance().showProgress();

    /**
     * Returned by getMaxLengthAllowed when TABLE_MAX_LENGTH_117 is supported; otherwise
     * TABLE_MAX_LENGTH_PREVIOUS (30) is used.
     */
    private static final int TABLE_MAX_LENGTH                 = 117;
    private static final int TABLE_MAX_LENGTH_PREVIOUS        = 30;

    /**
     * Major version numbers in the form getDatabaseMajorVersion returns; the DbFeature entries
     * below write their versions as literal numbers rather than using these constants.
     */
    public static final int DB_MINOR_VERSION_DEFAULT          = 2;
    public static final int DB_12C                            = 12;
    public static final int DB_18C                            = 18;
    public static final int DB_19C                            = 19;
    public static final int DB_20C                            = 20;
    public static final int DB_21C                            = 21;

    /**
     * Value that getOpgVersion returns when the version function does not exist;
     * isOpgPatchInstalled treats it, like null, as no patch.
     */
    public static final String OPG_PATCH_NOT_INSTALLED        = "OPG_PATCH_NOT_INSTALLED";

    public static final int ORA_INVALID_ID                    = 904; // ORA-00904: invalid identifier
    /**
     * Error code isMaxStringSizeExtended looks for to tell a too-long literal apart from any other
     * failure.
     */
    public static final int ORA_LITERAL_TOO_LONG              = 1704;

    // Template statement for stripping off the schema name from
    // the graph name.
    static final String STRIP_SCHEMA_STMT =
        " { ? = call strip_schema_name(?) }";

    // Function for strip schema name helper. It is created or
    // replaced before each use.
    static final String STRIP_SCHEMA_FUNCTION_STMT =
            "    create or replace function strip_schema_name(vcSchemaAndTabName varchar2) return varchar2 IS \n" +
                    "    first_token_name varchar2(32767) := substr(vcSchemaAndTabName, 1, 32767); \n" +
                    "    schema_tab_name_checked varchar2(32767) := NULL; \n" +
                    "    second_token_name varchar2(32767) := NULL; \n" +
                    "    third_token_name varchar2(32767) := NULL; \n" +
                    "    dblink varchar2(32767); \n" +
                    "    nextpos number; \n" +
                    "  begin \n" +
                    "    schema_tab_name_checked := sys.dbms_assert.qualified_sql_name(vcSchemaAndTabName); \n" +
                    "    dbms_utility.name_tokenize(schema_tab_name_checked, first_token_name, \n" +
                    "                              second_token_name, third_token_name, dblink, nextpos); \n" +
                    "    if (dblink is not NULL) then \n" +
                    "      raise_application_error(-20000, 'objects over database links are not supported'); \n" +
                    "    end if; \n" +
                    "    if (third_token_name is not NULL) then \n" +
                    "      raise_application_error(-20000, 'invalid schema and table name, 3-part schema names not supported'); \n" +
                    "    else \n" +
                    "      if (second_token_name is not NULL) then \n" +
                    "        return second_token_name; \n" +
                    "      else \n" +
                    "        return first_token_name; \n" +
                    "      end if; \n" +
                    "    end if; \n" +
                    " end;";

    /**
     * Database capabilities, each with the lowest major version that has it and whether an
     * installed patch, as reported by getOpgVersion, also enables it on older versions. Example:
     * SHARDING on version 12 is unsupported even with the patch, because its patch flag is false,
     * while VERTEX_LABELS on 18 is supported only when the patch is installed.
     */
    public enum DbFeature {
        CUSTOM_ID_PROPERTY(18,true),
        SHARDING(18, false),
        CREATE_PG_WITH_TBS_SET(18, true),
        VERTEX_LABELS(19,true),
        REVOKE_ACCESS(19, true),
        DISTINCT_PG_TABLES(20, true),
        TABLE_MAX_LENGTH_117(21, true);

        int requiredVersion;
        boolean isSupportedWithPatch;
        DbFeature(int requiredVersion, boolean isSupportedWithPatch) {
            this.requiredVersion = requiredVersion;
            this.isSupportedWithPatch = isSupportedWithPatch;
        }

        /**
         * Makes two database calls per use, a metadata lookup and a version query; a caller
         * testing several features can read both values once and use the two-argument form.
         */
        public boolean isSupported(Connection conn) {
            return isSupported(getDatabaseMajorVersion(conn), getOpgVersion(conn));
        }

        /**
         * Example: DISTINCT_PG_TABLES with dbVersion 19 gives false when opgVersion is null or
         * OPG_PATCH_NOT_INSTALLED, and true for any other version string; with dbVersion 20 or
         * higher it is true whatever opgVersion holds.
         */
        public boolean isSupported(int dbVersion, String opgVersion) {
            return (dbVersion >= requiredVersion) ||
                    (isSupportedWithPatch && isOpgPatchInstalled(opgVersion));
        }

    }

    /**
     * Null passes through as null. A name containing a dot is rejected before Util.checkSQLName
     * sees it, so schema-qualified names always throw here; enquoteLiteral, getValidatedGraphName
     * and enquoteNameSQLName catch that exception and fall back to driver-based quoting.
     */
    public static String checkSQLName(String value,
                                      int maxStringLength) throws SQLException
    {
        if (value == null) {
            return null;
        }

        if (value != null && value.contains(".")) {
            throw new SQLException("The input string cannot contain '.'");
        }

        return Util.checkSQLName(value, maxStringLength);
    }

    /**
     * Null or empty input gives null. Any other input comes back trimmed and copied character by
     * character, with no further check or change, so a string of only spaces yields an empty
     * string, not null.
     */
    public static String myCheckName(String value) throws SQLException
    {
        if (value == null || value.length() == 0) {
            return null;
        }

        String tmpString = value.trim();
        StringBuilder sb = new StringBuilder();

        for (int i=0; i<tmpString.length(); i++) {
            char ch = tmpString.charAt(i);
            sb.append(ch);
        }

        return(sb.toString());
    }

    public static String qualifiedSQLName(Connection conn, String name) throws SQLException {
        return Util.qualifiedSQLName(conn, name);
    }

    /**
     * Example: on a major version 21 database, or on an older one with the patch installed, this
     * returns 117; otherwise it returns 30. Each call queries the database through
     * DbFeature.isSupported.
     */
    public static int getMaxLengthAllowed(Connection conn) {
        if (DbFeature.TABLE_MAX_LENGTH_117.isSupported(conn)) {
            return TABLE_MAX_LENGTH;
        }
        return TABLE_MAX_LENGTH_PREVIOUS;
    }

    /**
     * Creates a statement only to reach the driver's enquoteLiteral, which wraps the text in
     * single quotes and doubles any embedded ones; null input returns null without creating a
     * statement.
     */
    public static String enquoteLiteral(Connection conn,
                                         String name)
        throws SQLException
    {
        String sqlName = null;
        Statement stmt = null;

        try {
            if (name != null) {
                stmt = conn.createStatement();
                sqlName = ((OracleStatement)stmt).enquoteLiteral(name);
            }
        } finally {
            // Closes the statement even when quoting throws; the exception still propagates to the
            // caller.
            if (stmt != null)
                stmt.close();
        }

        return sqlName;
    }

    /**
     * simpleSqlNameCheck(Connection, name)
     *
     * Use driver method enquoteIdentifier to check for valid sql name.
     * This method only checks for double quotes and checks for it
     * if needed. This is mainly used for table names.
     *
     */
    public static String simpleSqlNameCheck(Connection conn, String name)
        throws SQLException
    {
        String sqlName = null;
        Statement stmt = null;

        try {
            if (name != null) {
                stmt = conn.createStatement();
                // With false as the second argument, the driver returns a simple identifier as it
                // is and adds double quotes only when the name needs them.
                sqlName = ((OracleStatement)stmt).enquoteIdentifier(name, false);
            }
        } finally {
            if (stmt != null)
                stmt.close();
        }
        return sqlName;
    }

    /**
     * Local path: a name that Util.checkSQLName accepts is wrapped in single quotes without the
     * driver. Any name it rejects, including every name with a dot, goes to the driver-based
     * enquoteLiteral instead. Example: abc becomes 'abc' locally, while a.b is quoted by the
     * driver.
     */
    public static String enquoteLiteral(Connection conn, String literal, int maxLengthAllowed)
        throws SQLException {
        String newLiteral = null;

        try {
            newLiteral = SQLUtils.checkSQLName(literal, maxLengthAllowed);
            // Null input arrives here as null and is returned as null, without quotes.
            if (newLiteral != null)
                newLiteral = '\'' + newLiteral + '\'';
        } catch (SQLException sqle) {
            ms_log.debug("enquoteLiteral: make a DB roundtrip");
            newLiteral = enquoteLiteral(conn, literal);
        }

        return newLiteral;
    }


    /**
     * Returns the name as Util.checkSQLName returns it. If that check rejects the name, for
     * example because it contains a dot, the result comes from the driver's enquoteIdentifier and
     * may carry added double quotes. Null returns null.
     */
    public static String getValidatedGraphName(Connection conn, String graphName, int maxLengthAllowed)
        throws SQLException {
        String newLiteral = null;

        try {
            newLiteral = SQLUtils.checkSQLName(graphName, maxLengthAllowed);
        } catch (SQLException sqle) {
            ms_log.debug("getValidatedGraphName: make a DB roundtrip");
            newLiteral = simpleSqlNameCheck(conn, graphName);
        }

        return newLiteral;
    }

    public static String getValidatedGraphName(Connection conn, String graphName) throws SQLException {
        // Looks up the length limit from the database on every call.
        return getValidatedGraphName(conn, graphName, getMaxLengthAllowed(conn));
    }

    /**
     * Quote sql name and upper case it
     */
    public static String enquoteNameSQLName(Connection conn, String name)
        throws SQLException {
        String newName = null;

        if (name == null) {
            return null;
        }

        try {
            // On the local path the name is upper-cased and double-quoted, so emp becomes "EMP"; a
            // name the check rejects is handed whole to Util.enquoteNameSQLName.
            newName = SQLUtils.checkSQLName(name, getMaxLengthAllowed(conn));
            if (newName!=null)
              newName = '"'+newName.toUpperCase()+'"';
        } catch (SQLException sqle) {
            ms_log.debug("enquoteNameSQLName: make a DB roundtrip");
            newName = Util.enquoteNameSQLName(conn, name);
        }

        return newName;
    }

    /**
     * Quote table names that are case sensitive
     */
    public static String enquoteTableName(Connection conn, String tableName) throws SQLException
    {
        return Util.enquoteTableName(conn, tableName);
    }

    public static String enquoteColumnName(Connection conn, String columnName) throws SQLException
    {
        // Quotes a column name with the same Util routine that enquoteTableName uses.
        return Util.enquoteTableName(conn, columnName);
    }

    public static String enquoteColumnNameCaseSensitive(Connection conn, String name) throws SQLException
    {
        // No local upper-casing runs here, unlike enquoteNameSQLName; the false argument is passed
        // on to Util.enquoteNameSQLName.
        return Util.enquoteNameSQLName(conn, name, false);
    }

    public static boolean validateIsNumericColumn(int sqlType)
    {
        // True only for these six integer and fixed-point JDBC type codes; FLOAT, REAL and DOUBLE
        // all give false.
        if (sqlType != Types.TINYINT && // byte
            sqlType != Types.SMALLINT &&
            sqlType != Types.INTEGER &&
            sqlType != Types.BIGINT && // long
            sqlType != Types.DECIMAL &&
            sqlType != Types.NUMERIC) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Cast RDBMS data type to OPG internal data type
     */
    public static final Object castRDBMSObject(Object obj, Class dtClass) {
        // Null stays null. A BigDecimal is narrowed with the matching xxxValue call, which
        // truncates or keeps only the low bits rather than failing, so 3.9 becomes 3 for Integer.
        // Wrapper targets are rebuilt from obj.toString(), Character takes the first character (an
        // empty string throws), and every other case is a plain cast that throws
        // ClassCastException on mismatch.
        if (obj == null)
            return null;

        String szDestName = dtClass.getName();

        // Guarded so the three logging calls are skipped entirely when debug is off.
        if (ms_log.isDebugEnabled()) {
            ms_log.debug("castRDBMSObject: szDestName ", szDestName);
            ms_log.debug("castRDBMSObject: class of obj ", obj.getClass().getName());
            ms_log.debug("castRDBMSObject: obj ", obj);
        }

        Object value = null;

        if (obj instanceof BigDecimal) {
            BigDecimal bd = (BigDecimal)obj;

            if (Integer.class.isAssignableFrom(dtClass)) {
                value = bd.intValue();
            } else if (Long.class.isAssignableFrom(dtClass)) {
                value = bd.longValue();
            } else if (Float.class.isAssignableFrom(dtClass)) {
                value = bd.floatValue();
            } else if (Double.class.isAssignableFrom(dtClass)) {
                value = bd.doubleValue();
            } else if (Short.class.isAssignableFrom(dtClass)) {
                value = bd.shortValue();
            } else if (Byte.class.isAssignableFrom(dtClass)) {
                value = bd.byteValue();
            } else {
                // A BigDecimal with any other target, such as BigDecimal itself or Object, is cast
                // unchanged.
                value = dtClass.cast(obj);
            }
        }
        else if (SimpleSpatialDataWrapper.class.isAssignableFrom(dtClass))
            value = SimpleSpatialDataWrapper.getInstance(obj.toString());
        else if (SimpleJsonDataWrapper.class.isAssignableFrom(dtClass))
            value = SimpleJsonDataWrapper.getInstance(obj.toString());
        else if (SimpleRdfDataWrapper.class.isAssignableFrom(dtClass))
            value = SimpleRdfDataWrapper.getInstance(obj.toString());
        else if (Character.class.isAssignableFrom(dtClass))
            value = obj.toString().charAt(0);
        else
            value = dtClass.cast(obj);

        return value;
    }

    /**
     * Binds five consecutive parameters from idx: the key, a numeric type code, a string value, a
     * numeric value and a timestamp value. At most one value slot is filled and the others are
     * bound to null. Example: Integer 42 at idx 1 binds the key, 2, null, 42 and null to
     * parameters 1 to 5, so the SQL must have five placeholders in that order.
     */
    public  static void setStmtArgumentForDml(int idx,
                                              PreparedStatement ps,
                                              String szKey,
                                              Object objValue)
        throws SQLException, IOException {

        ps.setString(idx, szKey);

        // A null key or value binds only the key and leaves all four other slots null, so no type
        // code is recorded.
        if ((szKey == null) || (objValue == null)) {
            ps.setNull(idx+1,Types.INTEGER);
            ps.setString(idx+2, null);
            ps.setNull(idx+3,Types.DOUBLE);
            ps.setTimestamp(idx+4,null);
        } else {
            if ((objValue instanceof String)) {
                ps.setInt(idx+1, 1);
                ps.setString(idx+2, (String)objValue);
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof Float) {
                ps.setInt(idx+1, 3);
                ps.setString(idx+2, null);
                // All number types share the numeric slot; only the type code, 3 here, tells a
                // Float from an Integer or a Double.
                ps.setFloat(idx+3, (Float)objValue);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof Integer) {
                ps.setInt(idx+1, 2);
                ps.setString(idx+2, null);
                ps.setInt(idx+3, (Integer)objValue);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof Double) {
                ps.setInt(idx+1, 4);
                ps.setString(idx+2, null);
                ps.setDouble(idx+3, (Double)objValue);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof Long) {
                ps.setInt(idx+1, 7);
                ps.setString(idx+2, null);
                ps.setLong(idx+3, (Long)objValue);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof Short) {
                ps.setInt(idx+1, 8);
                ps.setString(idx+2, null);
                ps.setShort(idx+3, (Short)objValue);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof Byte) {
                ps.setInt(idx+1, 9);
                ps.setString(idx+2, null);
                ps.setByte(idx+3, (Byte)objValue);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof Character) {
                ps.setInt(idx+1, 10);
                ps.setString(idx+2, String.valueOf((Character)objValue));
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof Date) {
                // A java.util.Date, including any java.sql subclass, is rebuilt as a Timestamp
                // from its epoch milliseconds, so any part of a Timestamp value finer than a
                // millisecond is lost.
                Timestamp dateV = new Timestamp(((Date)objValue).getTime());

                ps.setInt(idx+1, 5);
                ps.setString(idx+2, null);
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setObject(idx+4,dateV);
            } else if (objValue instanceof java.time.OffsetDateTime) {
                ms_log.debug("extractPropertyValueFromLine: setValue jdbc statement, value offsetdatetime object");
                // The java.time branches all use code 5, as Date does, and pass the object as it
                // is to setObject, leaving its conversion to the driver.
                ps.setInt(idx+1, 5);
                ps.setString(idx+2, null);
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setObject(idx+4,objValue);
            } else if (objValue instanceof java.time.LocalDate) {
                ms_log.debug("extractPropertyValueFromLine: setValue jdbc statement, value localdate object");
                ps.setInt(idx+1, 5);
                ps.setString(idx+2, null);
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setObject(idx+4,objValue);
            } else if (objValue instanceof java.time.LocalTime) {
                ms_log.debug("extractPropertyValueFromLine: setValue jdbc statement, value offsetdatetime object");
                ps.setInt(idx+1, 5);
                ps.setString(idx+2, null);
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setObject(idx+4,objValue);
            } else if (objValue instanceof java.time.OffsetTime) {
                ms_log.debug("extractPropertyValueFromLine: setValue jdbc statement, value offsetdatetime object");
                ps.setInt(idx+1, 5);
                ps.setString(idx+2, null);
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setObject(idx+4,objValue);
            } else if (objValue instanceof java.time.Instant) {
                ms_log.debug("extractPropertyValueFromLine: setValue jdbc statement, value offsetdatetime object");
                ps.setInt(idx+1, 5);
                ps.setString(idx+2, null);
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setObject(idx+4,objValue);
            } else if (objValue instanceof Boolean) {
                ps.setInt(idx+1, 6);
                // Booleans are stored as Y or N in the string slot under code 6.
                ps.setString(idx+2, ((Boolean)objValue).booleanValue() ? "Y" : "N");
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof SimpleSpatialDataWrapper) {
                // setup spatial
                ps.setInt(idx+1, 20);
                // The spatial, RDF and JSON wrappers each have their own code (20, 30 and 25) and
                // store their serialize() output in the string slot.
                ps.setString(idx+2, ((SimpleSpatialDataWrapper)objValue).serialize());
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof SimpleRdfDataWrapper) {
                // setup rdfdata
                ps.setInt(idx+1, 30);
                ps.setString(idx+2, ((SimpleRdfDataWrapper)objValue).serialize());
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof SimpleJsonDataWrapper) {
                // setup json
                ps.setInt(idx+1, 25);
                ps.setString(idx+2, ((SimpleJsonDataWrapper)objValue).serialize());
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setTimestamp(idx+4,null);
            } else if (objValue instanceof Serializable) {
                // Reached only by types not matched above; String, Date and the java.time types
                // are also Serializable, so moving this branch earlier would give them code 101.
                // The value is stored as the string HelperUtilities.serializableToStr returns.
                ps.setInt(idx+1, 101);
                ps.setString(idx+2, HelperUtilities.serializableToStr((Serializable)objValue));
                ps.setNull(idx+3,Types.DOUBLE);
                ps.setTimestamp(idx+4,null);
            } else {
                // Reached only by values that are not Serializable; this exception type is
                // unchecked, since methods here throw it without declaring it.
                throw new OraclePropertyGraphException("setStmtArgumentForDml: TODO " +
                                          " unsupported type. " + objValue.getClass().getName());
            }
        }
    }


    /**
     * Returns the unqualified object name. The database function checks the input with
     * dbms_assert.qualified_sql_name, splits it with dbms_utility.name_tokenize, and returns the
     * second part of a two-part name or the only part of a plain name, so a.b yields the b part.
     * Three-part names and database links raise an application error, which arrives here as a
     * SQLException.
     */
    public static String stripSchema(Connection connection,
                                     String tabName)
        throws SQLException {

        // Prepare the strip schema helper procedure.
        CallableStatement stmt =  connection.prepareCall(STRIP_SCHEMA_FUNCTION_STMT);

        try {
            // Each call first recreates the helper function in the current schema, so the
            // connected user needs rights to create functions, and two statements run per call.
            stmt.execute();
            }
        finally {
            if (stmt != null) stmt.close();
        }

        try {
            CallableStatement tokenStmt =
                connection.prepareCall(STRIP_SCHEMA_STMT);

            try {
                if (ms_bDebug || ms_bShowProgress) {
                    ms_log.debug("stripSchema: strip schema stmt:", STRIP_SCHEMA_STMT);
                    ms_log.debug("stripSchema: original string: ", tabName);
                }

                // Parameter 1 is the function's return value and parameter 2 its input.
                tokenStmt.registerOutParameter(1, Types.VARCHAR);
                tokenStmt.setString(2, tabName);
                boolean hadResults = tokenStmt.execute();
                ms_log.debug("stripSchema: had results? ", hadResults);
                String token1 = tokenStmt.getString(1);

                if (ms_bDebug || ms_bShowProgress)
                    ms_log.debug("strip schema: retrieved token (1): ", token1);

                return token1;
            } finally {
                if (tokenStmt != null) tokenStmt.close();
            }
        } catch (Exception ex) {
            // Logs and rethrows the same exception; because the catch parameter is never
            // reassigned, Java lets catch Exception rethrow it while the method declares only
            // SQLException.
            ms_log.error(ex);
            throw ex;
        }
    }
    /**
     * Wraps a metadata failure in the unchecked OraclePropertyGraphException, so
     * DbFeature.isSupported needs no throws clause.
     */
    public static int getDatabaseMajorVersion(Connection conn)  {
        try {
            return conn.getMetaData().getDatabaseMajorVersion();
        } catch(SQLException ex) {
            throw new OraclePropertyGraphException(ex);
        }
    }

    /**
     * Reads the version from opg_apis.get_opg_version. An invalid-identifier error means that
     * function is absent and yields OPG_PATCH_NOT_INSTALLED; any other SQL error is wrapped and
     * thrown. A null column value is returned as null, which isOpgPatchInstalled also treats as no
     * patch.
     */
    public static String getOpgVersion(Connection conn) {
        String opgVersion;
        try( Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT opg_apis.get_opg_version() from sys.dual")) {
            rs.next();
            opgVersion = rs.getString(1);
        } catch(SQLException ex) {
            if (ex.getErrorCode() == ORA_INVALID_ID) {
                // ORA-000904: invalid identifier
                opgVersion = OPG_PATCH_NOT_INSTALLED;
            }
            else {
                throw new OraclePropertyGraphException(ex);
            }
        }
        return opgVersion;
    }

    public static boolean isOpgPatchInstalled(String opgVersion) {
        return opgVersion != null && !OPG_PATCH_NOT_INSTALLED.equals(opgVersion);
    }


    /**
     * Builds a 4001-character string in a PL/SQL block and selects it as a literal through dynamic
     * SQL. Success returns true; error 1704, literal too long, returns false; any other error is
     * wrapped and thrown.
     */
    public static boolean isMaxStringSizeExtended(Connection conn) {
        boolean isExtended = true;
        try (Statement stmt = conn.createStatement()) {
            String createStmt = "DECLARE\n" +
                    "  str_column varchar2(4001) := '';\n" +
                    "BEGIN\n" +
                    "  for i in 1 .. 4001 loop\n" +
                    "    str_column := str_column || 'x';\n" +
                    "  end loop;\n" +
                    "  execute immediate  'select ''' || str_column || ''' as x from sys.dual';\n" +
                    "END;";
            stmt.execute(createStmt);
        } catch(SQLException ex) {
            if (ex.getErrorCode() == ORA_LITERAL_TOO_LONG) {
                isExtended = false;
            }
            else {
                throw new OraclePropertyGraphException(ex);
            }
        }
        return isExtended;
    }

    /**
     * Runs the given text through prepareCall; a SQLException becomes an unchecked exception whose
     * message includes the SQLException's text.
     */
    public static void createInitialProcedure(Connection conn, String procedureStr) {
        try (CallableStatement stmt = conn.prepareCall( procedureStr)) {
            if (ms_log.isDebugEnabled()) {
                ms_log.debug("createInitialProcedure: create procedure " + procedureStr );
            }
            stmt.execute();
        } catch (SQLException e) {
            throw new OraclePropertyGraphException("Failed to create procedure " + e);
        }
    }


    /**
     * True when the product version string contains ENTERPRISE EDITION in any case, or EE in
     * exactly that case. Any exception, including the one from a null version string, gives false.
     */
    public static boolean isEnterpriseEditionDB(Connection conn) {
        boolean isEE = false;
        try {
            String dbVersion = conn.getMetaData().getDatabaseProductVersion();
            if (dbVersion.toUpperCase().contains("ENTERPRISE EDITION") || dbVersion.contains("EE")){
                isEE = true;
            }
        }
        catch (Exception ex) {
            isEE = false;
        }
        return isEE;

    }

    /**
     * Sets a session-level event at the given level, so it affects only later statements on this
     * connection; the int level is put straight into the SQL text.
     */
    public static void setEventForPartitioning(Connection connection, int level) throws SQLException {
        String strStmt =
            "alter session set events " + " '14524 trace name context forever, level " + level + "'";

        ms_log.debug("setEventForPartitioning: stmt = ", strStmt);

        PreparedStatement stmt = connection.prepareStatement(strStmt);

        try {
            stmt.executeUpdate();
        }
        finally {
            if (stmt != null) stmt.close();
        }
    }

}
