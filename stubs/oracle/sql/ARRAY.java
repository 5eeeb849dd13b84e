/*
 * Stand-in for the database vendor's JDBC driver type of the same name, which can't be had here:
 * a java.sql.Array of the descriptor's collection type over the given elements.
 */
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;

public class ARRAY implements Array
{
  private final ArrayDescriptor m_descriptor;
  private final Object[] m_elements;

  public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException
  {
    m_descriptor = descriptor;
    m_elements = (Object[]) elements;
  }

  @Override
  public String getBaseTypeName()
  {
    return m_descriptor.getName();
  }

  @Override
  public int getBaseType()
  {
    // Fixed at VARCHAR in this stub, whatever the descriptor names; the driver reports the
    // collection's element type.
    return Types.VARCHAR;
  }

  @Override
  public Object getArray()
  {
    return m_elements.clone();
  }

  @Override
  public Object getArray(Map<String, Class<?>> map)
  {
    return getArray();
  }

  @Override
  public Object getArray(long index, int count)
  {
    // JDBC array indexes start at 1
    return Arrays.copyOfRange(m_elements, (int) index - 1, (int) index - 1 + count);
  }

  @Override
  public Object getArray(long index, int count, Map<String, Class<?>> map)
  {
    return getArray(index, count);
  }

  @Override
  public ResultSet getResultSet() throws SQLException
  {
    // This stub throws for every getResultSet form, unlike the driver, which returns the elements
    // as rows.
    throw new SQLFeatureNotSupportedException("getResultSet");
  }

  @Override
  public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getResultSet");
  }

  @Override
  public ResultSet getResultSet(long index, int count) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getResultSet");
  }

  @Override
  public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("getResultSet");
  }

  @Override
  public void free()
  {
  }
}
