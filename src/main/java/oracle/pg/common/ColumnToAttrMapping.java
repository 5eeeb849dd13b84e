package oracle.pg.common;

/**
 * Maps a CSV header token or a table column to a property name and its Java type. The column
 * carries the property's name.
 */
public class ColumnToAttrMapping
{
  private final String m_szAttrName;
  private final Class<?> m_dtClass;
  private final int m_iColumnPosition;

  private ColumnToAttrMapping(String szAttrName, Class<?> dtClass, int iColumnPosition)
  {
    m_szAttrName = szAttrName;
    m_dtClass = dtClass;
    m_iColumnPosition = iColumnPosition;
  }

  /**
   * The column sits at the mapping's own index in its array.
   */
  public static ColumnToAttrMapping getInstance(String szAttrName, Class<?> dtClass)
  {
    // -1 is the marker that makes readers use the mapping's own index in its array.
    return getInstance(szAttrName, dtClass, -1);
  }

  /**
   * The column sits at the given index of a record.
   */
  public static ColumnToAttrMapping getInstance(String szAttrName, Class<?> dtClass, int iColumnPosition)
  {
    return new ColumnToAttrMapping(szAttrName, dtClass, iColumnPosition);
  }

  /**
   * Both getters read the one field, so the column name and the attribute name are always the same
   * string.
   */
  public String getColumnName()
  {
    return m_szAttrName;
  }

  public String getAttrName()
  {
    return m_szAttrName;
  }

  public Class<?> getDTClass()
  {
    return m_dtClass;
  }

  /**
   * The column's index in a record, or -1 for the mapping's own index in its array.
   */
  public int getColumnPosition()
  {
    // Values other than -1 are not checked here against the width of any record.
    return m_iColumnPosition;
  }
}
