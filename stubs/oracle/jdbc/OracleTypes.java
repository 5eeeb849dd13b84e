/*
 * Stand-in for the database vendor's JDBC driver type of the same name, which can't be had here:
 * the SQL type code of a REF CURSOR out parameter.
 */
package oracle.jdbc;

public class OracleTypes
{
  public static final int CURSOR = -10;
}
