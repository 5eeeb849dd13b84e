package oracle.pg.common;

/**
 * Property value that holds a spatial (geometry) value as its text. serialize() gives the text back, so
 * getInstance(w.serialize()) equals w.
 */
public class SimpleSpatialDataWrapper
{
  private final String m_szText;

  private SimpleSpatialDataWrapper(String szText)
  {
    m_szText = szText;
  }

  public static SimpleSpatialDataWrapper getInstance(String szText)
  {
    return new SimpleSpatialDataWrapper(szText);
  }

  public String serialize()
  {
    return m_szText;
  }

  @Override
  public boolean equals(Object o)
  {
    return (o instanceof SimpleSpatialDataWrapper) &&
      java.util.Objects.equals(m_szText, ((SimpleSpatialDataWrapper) o).m_szText);
  }

  @Override
  public int hashCode()
  {
    return java.util.Objects.hashCode(m_szText);
  }

  @Override
  public String toString()
  {
    return m_szText;
  }
}
