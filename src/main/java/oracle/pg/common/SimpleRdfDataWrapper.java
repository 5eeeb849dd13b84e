package oracle.pg.common;

/**
 * Property value that holds a RDF resource (URI or literal) as its text. serialize() gives the text back, so
 * getInstance(w.serialize()) equals w.
 */
public class SimpleRdfDataWrapper
{
  private final String m_szText;

  private SimpleRdfDataWrapper(String szText)
  {
    m_szText = szText;
  }

  public static SimpleRdfDataWrapper getInstance(String szText)
  {
    return new SimpleRdfDataWrapper(szText);
  }

  public String serialize()
  {
    return m_szText;
  }

  @Override
  public boolean equals(Object o)
  {
    return (o instanceof SimpleRdfDataWrapper) &&
      java.util.Objects.equals(m_szText, ((SimpleRdfDataWrapper) o).m_szText);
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
