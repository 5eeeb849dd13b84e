/*
 * Stand-in for the database vendor's JDBC driver type of the same name, which can't be had here:
 * a java.sql.Connection to the database server.
 */
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection
{
}
