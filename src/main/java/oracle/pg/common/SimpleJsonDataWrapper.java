package oracle.pg.common;

/**
 * Property value that holds a JSON document as its text. serialize() gives the text back, so
 * getInstance(w.serialize()) equals w.
 */
public class SimpleJsonDataWrapper
{
  private final String m_szText;

  private SimpleJsonDataWrapper(String szText)
  {
    m_szText = szText;
  }

  public static SimpleJsonDataWrapper getInstance(String szText)
  {
    return new SimpleJsonDataWrapper(szText);
  }

  public String serialize()
  {
    return m_szText;
  }

  @Override
  public boolean equals(Object o)
  {
    return (o instanceof SimpleJsonDataWrapper) &&
      java.util.Objects.equals(m_szText, ((SimpleJsonDataWrapper) o).m_szText);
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
