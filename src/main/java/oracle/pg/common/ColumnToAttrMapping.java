package oracle.pg.common;

/**
 * Maps a CSV header token or a table column to a property name and its Java type.
 */
public class ColumnToAttrMapping
{
  private final String m_szColumnName;
  private final String m_szAttrName;
  private final Class<?> m_dtClass;
  private final int m_iColumnPosition;

  private ColumnToAttrMapping(String szColumnName, String szAttrName, Class<?> dtClass, int iColumnPosition)
  {
    m_szColumnName = szColumnName;
    m_szAttrName = szAttrName;
    m_dtClass = dtClass;
    m_iColumnPosition = iColumnPosition;
  }

  /**
   * The column carries the attribute's name and sits at the mapping's own index.
   */
  public static ColumnToAttrMapping getInstance(String szAttrName, Class<?> dtClass)
  {
    return new ColumnToAttrMapping(szAttrName, szAttrName, dtClass, -1);
  }

  public String getColumnName()
  {
    return m_szColumnName;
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
    return m_iColumnPosition;
  }
}
