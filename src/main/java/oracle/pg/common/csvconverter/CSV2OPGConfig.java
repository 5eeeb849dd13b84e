package oracle.pg.common.csvconverter;

/**
 * Settings to convert one CSV of edge rows to vertices and edges: the edge settings, plus the
 * columns whose values are the vertices. Every setter returns this, so settings can be chained in
 * one expression.
 */
public class CSV2OPGConfig extends CSV2OPEConfig
{
  // Columns whose distinct values become vertices
  private String[] vidColumnNames;
  // The offset to be added to those v ids
  private long offsetVIDs;
  // Keeps each vertex's original value as a String property named originalIDName
  private boolean keepOriginalID;
  /**
   * This is only used together with keepOriginalID. The two default to null and false.
   */
  private String originalIDName;

  public String[] getVidColumnNames()
  {
    return vidColumnNames;
  }

  /**
   * Setters inherited from CSV2OPEConfig return CSV2OPEConfig, so call this class's setters
   * earlier in a chain.
   */
  public CSV2OPGConfig setVidColumnNames(String[] vidColumnNames)
  {
    this.vidColumnNames = vidColumnNames;
    // The caller's array is kept as it is, so later changes to its elements show up here.
    return this;
  }

  public long getOffsetVIDs()
  {
    return offsetVIDs;
  }

  public CSV2OPGConfig setOffsetVIDs(long offsetVIDs)
  {
    this.offsetVIDs = offsetVIDs;
    return this;
  }

  public boolean keepsOriginalID()
  {
    return keepOriginalID;
  }

  public CSV2OPGConfig setKeepOriginalID(boolean keepOriginalID)
  {
    this.keepOriginalID = keepOriginalID;
    return this;
  }

  public String getOriginalIDName()
  {
    return originalIDName;
  }

  public CSV2OPGConfig setOriginalIDName(String originalIDName)
  {
    this.originalIDName = originalIDName;
    return this;
  }
}
