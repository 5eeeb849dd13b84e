/*
 * Holds the vertex settings for CSV conversion on top of the shared base settings: the vertex id
 * column, an offset added to vertex ids, the label column, and whether a label column exists. Each
 * setter returns this, so calls can be chained.
 */
package oracle.pg.common.csvconverter;

public class CSV2OPVConfig extends CSV2OPGConfigBase
{
  // V id column name
  private String vidColumnName;
  // The offset to be added to v id
  private long offsetVID;
  //V label column name
  private String vlColumnName;
  /**
   * False until setHasVertexLabelColumn is called. Its getter is named hasVertexLabelColumn, not
   * isHasVertexLabelColumn.
   */
  private boolean hasVertexLabelColumn;

  public String getVidColumnName()
  {
    return vidColumnName;
  }

  public CSV2OPVConfig setVidColumnName(String vidColumnName)
  {
    this.vidColumnName = vidColumnName;
    return this;
  }

  public long getOffsetVID()
  {
    return offsetVID;
  }

  public CSV2OPVConfig setOffsetVID(long offsetVID)
  {
    this.offsetVID = offsetVID;
    return this;
  }

  public String getVlColumnName()
  {
    return vlColumnName;
  }

  public CSV2OPVConfig setVlColumnName(String vlColumnName)
  {
    this.vlColumnName = vlColumnName;
    return this;
  }

  public boolean hasVertexLabelColumn()
  {
    return hasVertexLabelColumn;
  }

  public CSV2OPVConfig setHasVertexLabelColumn(boolean hasVertexLabelColumn)
  {
    this.hasVertexLabelColumn = hasVertexLabelColumn;
    return this;
  }
}
