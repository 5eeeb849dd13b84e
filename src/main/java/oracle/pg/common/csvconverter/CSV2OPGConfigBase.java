package oracle.pg.common.csvconverter;

import java.text.DateFormat;

import oracle.pg.common.ColumnToAttrMapping;
import oracle.pg.common.DataConverterListener;

/**
 * Settings shared by every CSV conversion. Every setter returns this, so settings can be chained
 * in one expression.
 */
public class CSV2OPGConfigBase
{
  // Column mappings; null means the first record is read as the header
  private ColumnToAttrMapping[] ctams;
  private int dop;
  /**
   * The defaults are a comma delimiter and a double-quote quotation character.
   */
  private char delimiterChar = ',';
  private char quotationChar = '"';
  // Number of records skipped before the data
  private long offsetLines;
  // Tried before the built-in date formats
  private DateFormat dateFormat;
  // Line breaks inside quotes stay part of the record
  private boolean allowMultiLine;
  /**
   * No listener is set by default, so dcl is null until setDcl is called.
   */
  private DataConverterListener dcl;
  // Records may carry more fields than mapped
  private boolean allowExtraFields;

  public ColumnToAttrMapping[] getCtams()
  {
    return ctams;
  }

  /**
   * All setters here return CSV2OPGConfigBase, so in a chain on a subclass they go after the
   * subclass setters.
   */
  public CSV2OPGConfigBase setCtams(ColumnToAttrMapping[] ctams)
  {
    // The array is kept as given. Passing null brings back reading the header from the first
    // record.
    this.ctams = ctams;
    return this;
  }

  public int getDop()
  {
    return dop;
  }

  public CSV2OPGConfigBase setDop(int dop)
  {
    this.dop = dop;
    return this;
  }

  public char getDelimiterChar()
  {
    return delimiterChar;
  }

  public CSV2OPGConfigBase setDelimiterChar(char delimiterChar)
  {
    this.delimiterChar = delimiterChar;
    return this;
  }

  public char getQuotationChar()
  {
    return quotationChar;
  }

  public CSV2OPGConfigBase setQuotationChar(char quotationChar)
  {
    this.quotationChar = quotationChar;
    return this;
  }

  public long getOffsetLines()
  {
    return offsetLines;
  }

  public CSV2OPGConfigBase setOffsetLines(long offsetLines)
  {
    this.offsetLines = offsetLines;
    return this;
  }

  public DateFormat getDateFormat()
  {
    return dateFormat;
  }

  public CSV2OPGConfigBase setDateFormat(DateFormat dateFormat)
  {
    this.dateFormat = dateFormat;
    return this;
  }

  public boolean allowsMultiLine()
  {
    return allowMultiLine;
  }

  public CSV2OPGConfigBase setAllowMultiLine(boolean allowMultiLine)
  {
    this.allowMultiLine = allowMultiLine;
    return this;
  }

  public DataConverterListener getDcl()
  {
    return dcl;
  }

  public CSV2OPGConfigBase setDcl(DataConverterListener dcl)
  {
    this.dcl = dcl;
    return this;
  }

  public boolean allowsExtraFields()
  {
    return allowExtraFields;
  }

  public CSV2OPGConfigBase setAllowExtraFields(boolean allowExtraFields)
  {
    this.allowExtraFields = allowExtraFields;
    return this;
  }
}
