/*
 * Stand-in for the database vendor's JDBC driver type of the same name, which can't be had here:
 * names the SQL collection type of an ARRAY.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor
{
  private final String m_szTypeName;

  private ArrayDescriptor(String szTypeName)
  {
    m_szTypeName = szTypeName;
  }

  /**
   * This stub never checks that the type exists, whereas the vendor's driver looks it up and
   * throws for an unknown type.
   */
  public static ArrayDescriptor createDescriptor(String szTypeName, Connection conn) throws SQLException
  {
    return new ArrayDescriptor(szTypeName);
  }

  public String getName()
  {
    return m_szTypeName;
  }
}
