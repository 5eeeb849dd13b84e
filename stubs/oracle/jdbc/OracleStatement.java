/*
 * Stand-in for the database vendor's JDBC driver type of the same name, which can't be had here.
 * enquoteLiteral(String) and enquoteIdentifier(String, boolean) are those of java.sql.Statement.
 */
package oracle.jdbc;

import java.sql.Statement;

public interface OracleStatement extends Statement
{
}
