package oracle.pg.common;

import java.util.Objects;

/**
 * Shared part of the property values that hold their value as text: serialize() gives the text
 * back, and two values are equal when they are of one class and hold the same text.
 */
abstract class SimpleDataWrapper
{
  private final String m_szText;

  SimpleDataWrapper(String szText)
  {
    m_szText = szText;
  }

  public String serialize()
  {
    return m_szText;
  }

  @Override
  public boolean equals(Object o)
  {
    // getClass() rather than instanceof: a JSON and an RDF wrapper holding the same text are never
    // equal.
    return o != null && o.getClass() == getClass() && Objects.equals(m_szText, ((SimpleDataWrapper) o).m_szText);
  }

  @Override
  public int hashCode()
  {
    // This stays consistent with equals: equal text gives equal hashes, and a null text hashes to
    // 0.
    return Objects.hashCode(m_szText);
  }

  @Override
  public String toString()
  {
    return m_szText;
  }
}
