/*
 * Parses vertex lines holding an id, a property key, a type code, value columns and an optional
 * seventh label field, at the column indexes fixed below. Each line is reported on, split, checked
 * and parsed with the base-class helpers. The resulting id, label, key and value go to
 * loadDataIntoDb, which subclasses implement.
 */
package oracle.pg.common.loader;

import java.io.InputStream;
import java.text.SimpleDateFormat;

import oracle.pg.common.OraclePropertyGraphBase;
import oracle.pg.common.OracleVertexBase;

public abstract class VertexLoader
  extends PropertyGraphLoader<OracleVertexBase>
{
  /**
   * A line has 7 fields with a label or 6 without; isValidElementLineSize rejects any other count.
   */
  static final int VERTEX_ITEMS_PER_LINE              = 7;
  static final int VERTEX_ITEMS_PER_LINE_NO_LABEL     = 6;
  private static final int ID_ITEM_INDEX               = 0;
  private static final int VERTEX_PROPERTY_KEY_ITEM_INDEX  = 1;
  private static final int VERTEX_PROPERTY_TYPE_ITEM_INDEX = 2;
  /**
   * Columns 3 to 5 hold the value; the base class picks one by type code.
   */
  private static final int VERTEX_LABEL_ITEM_INDEX         = 6;

  public VertexLoader(int taskId, InputStream is,
    OracleDataLoaderConfigBase config, OraclePropertyGraphBase opg)
    throws Exception {
    super(taskId,is,config,opg);
    // Makes base-class error messages name vertices rather than edges.
    m_bVertex = true;
  }

  public VertexLoader(int taskId) {
    super(taskId);
    m_bVertex = true;
  }

  protected String getName() {
    return "VertexLoader";
  }

  protected void convertAndStoreLineAsGraphData(long currentLineNumber, String line, SimpleDateFormat sdf)
    throws Exception
  {

    reportProgress(currentLineNumber,line);

    // Limit -1 keeps trailing empty fields, so "1,name,1,Alice,,," splits into 7 fields instead of
    // 4.
    String[] fields = line.split(",", -1);

    if (!isValidLineSize(currentLineNumber, fields, line)) {
      return;
    }

    // A bad id comes back null when the listener skips it; the line is then skipped too.
    Long vid = extractIdFromLine(currentLineNumber, fields, line);
    if (vid == null) {
      return;
    }
    String label = null;

    // Only a 7-field line carries a label; a 6-field line leaves it null.
    if (fields.length == getItemsPerLine())
    {
      label = extractLabelFromLine(currentLineNumber, fields, line);
    }

    String propertyKey = extractPropertyKeyFromLine(currentLineNumber, fields, line);
    Object propertyValue = null;
    // With no property key, no value is parsed and null is passed on.
    if (propertyKey != null && !propertyKey.isEmpty())
      propertyValue = extractPropertyValueFromLine(currentLineNumber, fields, line, sdf);

    // Checked again just before storing, so a failed task writes nothing more.
    if (isTaskFailed())
      throw new RuntimeException();

    loadDataIntoDb(vid, label, propertyKey, propertyValue, sdf);
  }

  protected abstract void loadDataIntoDb(Long id, String label, String propertyKey, Object propertyValue, SimpleDateFormat sdf)
  throws Exception;

  protected int getItemsPerLine() {
    return VERTEX_ITEMS_PER_LINE;
  }

  protected int getItemsPerLineNoLabel() {
    return VERTEX_ITEMS_PER_LINE_NO_LABEL;
  }

  protected boolean isValidElementLineSize(int size) {
    return ( size == getItemsPerLine() ||  size == getItemsPerLineNoLabel());
  }

  @Override
  protected int getIDItemIndex() {
    return ID_ITEM_INDEX;
  }

  @Override
  protected int getPropertyTypeItemIndex() {
    return VERTEX_PROPERTY_TYPE_ITEM_INDEX;
  }

  @Override
  protected int getPropertyKeyItemIndex() {
    return VERTEX_PROPERTY_KEY_ITEM_INDEX;
  }

  @Override
  protected int getLabelItemIndex() {
    return VERTEX_LABEL_ITEM_INDEX;
  }
}
