/*
 * Stand-in for the database server that RDBMSTableConverter and SQLUtils talk to, which can't be
 * had here. connect() turns a JDBC connection to a SQL engine (an in-memory H2 database in the
 * tests) into an OracleConnection whose statements are OracleStatements. CREATE OR REPLACE
 * PROCEDURE and TYPE statements are accepted; a call "begin <procedure>(?, ...); end;" of one of
 * the converter's procedures runs, on the engine, the SELECT that the procedure's text builds and
 * hands it out as the REF CURSOR (getCursor). The engine's "name not found" errors come back as
 * ORA-00904 (invalid identifier).
 */
package dbserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleStatement;
import oracle.spatial.util.Util;

public final class DatabaseServerStandIn implements InvocationHandler
{
  private static final int ORA_INVALID_ID = 904;
  // the engine's error codes for a column, function or schema that is not found
  private static final List<Integer> NOT_FOUND = Arrays.asList(42122, 90022, 90079);
  private static final Pattern CALL = Pattern.compile("\\s*begin\\s+(\\w+)\\s*\\(.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private final Connection m_engine;
  // what calls are handed on to: the engine's connection or statement; for a procedure call, the
  // statement of its cursor once run
  private Object m_target;
  private final String m_szCall;
  private final Map<Integer, Object> m_params = new HashMap<>();

  private DatabaseServerStandIn(Connection engine, Object target, String szCall)
  {
    m_engine = engine;
    m_target = target;
    m_szCall = szCall;
  }

  public static OracleConnection connect(Connection engine)
  {
    return proxy(OracleConnection.class, new DatabaseServerStandIn(engine, engine, null));
  }

  private static <T> T proxy(Class<T> iface, DatabaseServerStandIn handler)
  {
    return iface.cast(Proxy.newProxyInstance(DatabaseServerStandIn.class.getClassLoader(), new Class<?>[] { iface }, handler));
  }

  @Override
  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  {
    switch (m.getName())
    {
      case "unwrap":
        if (((Class<?>) args[0]).isInstance(proxy))
          return proxy;
        break;
      case "createStatement":
        return proxy(OracleStatement.class, new DatabaseServerStandIn(m_engine, m_engine.createStatement(), null));
      case "prepareCall":
        return proxy(OracleCallableStatement.class, new DatabaseServerStandIn(m_engine, null, (String) args[0]));
      case "setString":
      case "setInt":
      case "setObject":
        m_params.put((Integer) args[0], args[1]);
        return null;
      case "setNull":
        m_params.put((Integer) args[0], null);
        return null;
      case "setArray":
        m_params.put((Integer) args[0], ((Array) args[1]).getArray());
        return null;
      // Out parameters are not registered here, and getCursor hands out the SELECT's result set
      // whatever index is asked for.
      case "registerOutParameter":
        return null;
      case "execute":
        if (m_szCall != null)
          return runCall();
        break;
      case "getCursor":
        return ((PreparedStatement) m_target).getResultSet();
      case "close":
        if (m_target == null)
          return null;
        break;
    }
    try
    {
      return m.invoke(m_target, args);
    }
    catch (InvocationTargetException e)
    {
      Throwable cause = e.getCause();
      if (cause instanceof SQLException && NOT_FOUND.contains(((SQLException) cause).getErrorCode()))
        throw new SQLException("ORA-00904: invalid identifier: " + cause.getMessage(), "42000", ORA_INVALID_ID, cause);
      throw cause;
    }
  }

  /**
   * Accepts a CREATE OR REPLACE statement, or runs a procedure call: builds its SELECT and opens
   * the cursor on it.
   */
  private boolean runCall() throws SQLException
  {
    Matcher call = CALL.matcher(m_szCall);
    if (!call.matches())
    {
      // A CREATE OR REPLACE is accepted but creates nothing on the engine, whereas a real server
      // would compile the procedure or type.
      if (!m_szCall.trim().toUpperCase().startsWith("CREATE OR REPLACE "))
        throw new SQLException("not supported: " + m_szCall);
      return false;
    }
    String szLabel = null;
    String szSelect;
    switch (call.group(1).toLowerCase())
    {
      case "validate_rdbms_vertices":
        szSelect = " select " + idOrLiteral(1, "'dummy_column'") + " as vid from " + table(2) + " where 1 < 0 ";
        break;
      case "validate_rdbms_edges":
        szSelect = " select " + idOrLiteral(1, "'dummy_column'") + " as eid, " + name(2) + " as svid, " + name(3)
                   + " as dvid from " + table(4) + " where 1 < 0 ";
        break;
      case "converter_rdbms_vertices":
        szSelect = " select " + parallel(4) + idOrLiteral(1, "ROWNUM") + " as vid " + columns(5) + " from " + table(2);
        break;
      case "converter_rdbms_edges":
        // without a label column (hasel null), the label name is the label of every edge
        String szEl = m_params.get(4) == null ? "cast(? as varchar(4000))" : name(5);
        szLabel = m_params.get(4) == null ? (String) m_params.get(5) : null;
        szSelect = " select " + parallel(8) + idOrLiteral(1, "ROWNUM") + " as eid, " + name(2) + " as svid, " + name(3)
                   + " as dvid, " + szEl + " as el " + columns(9) + " from " + table(6);
        break;
      default:
        throw new SQLException("ORA-06550: unknown procedure " + call.group(1), "65000", 6550);
    }
    PreparedStatement stmt = m_engine.prepareStatement(szSelect);
    if (szLabel != null)
      stmt.setString(1, szLabel);
    stmt.execute();
    m_target = stmt;
    return true;
  }

  /** A name quoted as it is written (enquote_name(x, false)). */
  private String quote(Object name) throws SQLException
  {
    return Util.enquoteNameSQLName(m_engine, (String) name, false);
  }

  /** The parameter at idx as a quoted name. */
  private String name(int idx) throws SQLException
  {
    return quote(m_params.get(idx));
  }

  private String idOrLiteral(int idx, String szWhenNull) throws SQLException
  {
    return m_params.get(idx) == null ? szWhenNull : name(idx);
  }

  /** owner.table from the owner at idx, the current schema when blank, and the table after it. */
  private String table(int idx) throws SQLException
  {
    String szOwner = (String) m_params.get(idx);
    szOwner = szOwner == null || szOwner.trim().isEmpty() ? m_engine.getSchema()
                                                          : Util.qualifiedSQLName(m_engine, szOwner).trim();
    String szTable = Util.qualifiedSQLName(m_engine, (String) m_params.get(idx + 1)).trim();
    return quote(szOwner) + "." + quote(szTable);
  }

  private String parallel(int idx)
  {
    int iDop = ((Number) m_params.get(idx)).intValue();
    return "/*+ parallel" + (iDop < 0 ? " " : "(" + iDop + ")") + " */ ";
  }

  /** ", <name> as <alias>" for the names at idx and the aliases after them. */
  private String columns(int idx) throws SQLException
  {
    Object[] names = (Object[]) m_params.get(idx);
    Object[] aliases = (Object[]) m_params.get(idx + 1);
    StringBuilder sb = new StringBuilder(" ");
    for (int i = 0; names != null && i < names.length; i++)
      sb.append(", ").append(quote(names[i])).append(" as ").append(quote(aliases[i]));
    return sb.toString();
  }
}
