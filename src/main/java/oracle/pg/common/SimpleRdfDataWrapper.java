package oracle.pg.common;

/**
 * Property value that holds a RDF resource (URI or literal) as its text; getInstance(w.serialize()) equals w.
 */
public class SimpleRdfDataWrapper extends SimpleDataWrapper
{
  private SimpleRdfDataWrapper(String szText)
  {
    super(szText);
  }

  public static SimpleRdfDataWrapper getInstance(String szText)
  {
    // Each call makes a new object. The text is not parsed as a URI or literal here.
    return new SimpleRdfDataWrapper(szText);
  }
}
