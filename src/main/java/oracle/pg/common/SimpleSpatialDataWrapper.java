package oracle.pg.common;

/**
 * Property value that holds a spatial (geometry) value as its text; getInstance(w.serialize()) equals w.
 */
public class SimpleSpatialDataWrapper extends SimpleDataWrapper
{
  private SimpleSpatialDataWrapper(String szText)
  {
    super(szText);
  }

  public static SimpleSpatialDataWrapper getInstance(String szText)
  {
    // Each call makes a new object. The geometry text is not parsed here.
    return new SimpleSpatialDataWrapper(szText);
  }
}
