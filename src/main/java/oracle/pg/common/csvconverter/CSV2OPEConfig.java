package oracle.pg.common.csvconverter;

/**
 * Edge-specific settings for CSV conversion. Every setter returns this, so settings can be
 * chained in one expression.
 */
public class CSV2OPEConfig extends CSV2OPGConfigBase
{
  // E id column name
  private String eidColumnName;
  // The offset to be added to e id
  private long offsetEID;
  // Source and destination v id column names
  private String svidColumnName;
  /**
   * Unset column names stay null; this class does not check them.
   */
  private String dvidColumnName;
  // The offsets to be added to source and destination v ids
  private long offsetSVID;
  /**
   * The long offsets default to 0, so ids pass through unchanged unless an offset is set.
   */
  private long offsetDVID;
  // Without a label column, elColumnName is written as the label of every edge
  private boolean hasEdgeLabelColumn;
  /**
   * hasEdgeLabelColumn defaults to false, so elColumnName acts as the fixed label unless
   * setHasEdgeLabelColumn(true) is called.
   */
  private String elColumnName;

  public String getEidColumnName()
  {
    return eidColumnName;
  }

  public CSV2OPEConfig setEidColumnName(String eidColumnName)
  {
    this.eidColumnName = eidColumnName;
    // These setters return CSV2OPEConfig. Setters inherited from CSV2OPGConfigBase return the base
    // type, so put those last in a chain or cast the result.
    return this;
  }

  public long getOffsetEID()
  {
    return offsetEID;
  }

  public CSV2OPEConfig setOffsetEID(long offsetEID)
  {
    this.offsetEID = offsetEID;
    return this;
  }

  public String getSvidColumnName()
  {
    return svidColumnName;
  }

  public CSV2OPEConfig setSvidColumnName(String svidColumnName)
  {
    this.svidColumnName = svidColumnName;
    return this;
  }

  public String getDvidColumnName()
  {
    return dvidColumnName;
  }

  public CSV2OPEConfig setDvidColumnName(String dvidColumnName)
  {
    this.dvidColumnName = dvidColumnName;
    return this;
  }

  public long getOffsetSVID()
  {
    return offsetSVID;
  }

  public CSV2OPEConfig setOffsetSVID(long offsetSVID)
  {
    this.offsetSVID = offsetSVID;
    return this;
  }

  public long getOffsetDVID()
  {
    return offsetDVID;
  }

  public CSV2OPEConfig setOffsetDVID(long offsetDVID)
  {
    this.offsetDVID = offsetDVID;
    return this;
  }

  public boolean hasEdgeLabelColumn()
  {
    return hasEdgeLabelColumn;
  }

  public CSV2OPEConfig setHasEdgeLabelColumn(boolean hasEdgeLabelColumn)
  {
    this.hasEdgeLabelColumn = hasEdgeLabelColumn;
    return this;
  }

  public String getElColumnName()
  {
    return elColumnName;
  }

  public CSV2OPEConfig setElColumnName(String elColumnName)
  {
    this.elColumnName = elColumnName;
    return this;
  }
}
