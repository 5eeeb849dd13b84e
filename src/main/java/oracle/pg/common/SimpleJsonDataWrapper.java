package oracle.pg.common;

/**
 * Property value that holds a JSON document as its text; getInstance(w.serialize()) equals w.
 */
public class SimpleJsonDataWrapper extends SimpleDataWrapper
{
  private SimpleJsonDataWrapper(String szText)
  {
    super(szText);
  }

  public static SimpleJsonDataWrapper getInstance(String szText)
  {
    // Each call makes a new object. The text is not parsed or checked as JSON here.
    return new SimpleJsonDataWrapper(szText);
  }
}
