/*
 * Stand-in for the database vendor's JDBC driver type of the same name, which can't be had here:
 * a CallableStatement whose REF CURSOR out parameters are read as result sets.
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface OracleCallableStatement extends CallableStatement
{
  /**
   * The result set of the REF CURSOR out parameter at the given index.
   */
  public ResultSet getCursor(int paramIndex) throws SQLException;
}
