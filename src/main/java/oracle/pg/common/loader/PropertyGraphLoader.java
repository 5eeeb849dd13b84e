/*
 * Reads a comma-separated text stream line by line and turns each line into graph data. Subclasses
 * supply the column layout and the storing itself. call() drives the loop: it checks for task
 * failure, hands each line to convertAndStoreLineAsGraphData, then commits the graph at the end,
 * or rolls back if the task failed after the last line. The protected extract helpers parse the
 * id, label, property key and typed value from a split line, at indexes the subclass supplies.
 * Every validation error follows one pattern: with no listener it is thrown; with one, a shared
 * error count grows and the listener decides whether the line is skipped or the load aborts.
 */
package oracle.pg.common.loader;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import oracle.pg.common.DataLoaderListener;
import oracle.pg.common.OracleEdgeBase;
import oracle.pg.common.OracleElementBase;
import oracle.pg.common.OraclePropertyGraphBase;
import oracle.pg.common.OraclePropertyGraphUtilsBase;
import oracle.pg.common.OracleVertexBase;
import oracle.pg.common.ParametersBase;
import oracle.pg.common.SimpleLog;
import oracle.pg.common.loader.exceptions.InvalidArgumentSizeException;
import oracle.pg.common.loader.exceptions.InvalidIdArgumentException;
import oracle.pg.common.loader.exceptions.InvalidLabelException;
import oracle.pg.common.loader.exceptions.InvalidPropertyNameException;
import oracle.pg.common.loader.exceptions.InvalidPropertyTypeException;
import oracle.pg.common.loader.exceptions.InvalidPropertyValueException;

/**
 * Each instance handles one input stream as one task; the reader, timers, window count and error
 * count all belong to that single call().
 */
public abstract class PropertyGraphLoader<T extends OracleElementBase>
  extends CancellableCallable
{
  protected static SimpleLog ms_log = SimpleLog.getLog(PropertyGraphLoader.class);
  private int taskId;
  private InputStream is;
  private OracleDataLoaderConfigBase config;
  private BufferedReader br;
  /**
   * Optional listener; when null, every validation error is thrown at once instead of being
   * counted and offered to continueOnError.
   */
  protected DataLoaderListener m_dll;
  /**
   * Set at the start of call() and never reset, so total durations and overall rates cover the
   * whole load.
   */
  private long lStartTime;
  private long lWindowStartTime;
  /**
   * Lines processed since the last progress report; reportProgress resets it together with
   * lWindowStartTime.
   */
  protected long lWindowCount;
  private FileWriter fw;
  /**
   * Set by subclasses; decides whether error messages name vertices or edges.
   */
  protected boolean m_bVertex;

  protected OraclePropertyGraphBase opg;
  /**
   * One-element array so every helper can bump the same count in place; each increment passes the
   * running total to continueOnError.
   */
  protected long[] lErrors = new long[1];
  protected String delimiter = ",";
  private static final String EMPTY_KEY = OraclePropertyGraphUtilsBase.unescape("%20"); // unescaped "%20" key, treated as an empty property key

  /**
   * opg is assigned before setupProgressReportFile because the report file name includes the graph
   * name; from here on the loader works on the graph that clonePropertyGraph returns.
   */
  public PropertyGraphLoader(int taskId, InputStream is,
    OracleDataLoaderConfigBase config, OraclePropertyGraphBase opg)
    throws Exception {
    this(taskId);
    this.is = is;
    this.config = config;
    this.m_dll = config.getDataLoaderListener();

    this.opg = clonePropertyGraph(opg);
    setupProgressReportFile();
  }

  /**
   * Sets only the task id; call() reads the stream and uses config and the graph, so a full load
   * needs the four-argument constructor.
   */
  public PropertyGraphLoader(int taskId) {
    this.taskId = taskId;
  }


  protected abstract OraclePropertyGraphBase clonePropertyGraph(OraclePropertyGraphBase graph)
    throws Exception;

  /**
   * Opens a timestamped report file only when progress display is on; any failure while opening
   * leaves fw null, and progress then goes only to standard output.
   */
  private void setupProgressReportFile() {
    if (ParametersBase.getInstance().showProgress()) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
      try {
        fw = new FileWriter("/tmp/load_edge_" + opg.getGraphName() + "_ts_" + sdf.format(Calendar.getInstance().getTime()));
      } catch (Throwable e) {
      }
    }
  }

  /**
   * Returns the number of lines read. A failure seen inside the loop throws without calling commit
   * or rollback here, while one seen after the loop rolls back first. The finally block closes
   * resources whether the load ends normally or by exception.
   */
  @Override
  public Long call()
    throws Exception {
    // Line numbers start at 1, so the number of lines read is one less.
    long currentLineNumber = 1;
    // One date format for the whole call, passed to every line for decoding date values.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    lStartTime = lWindowStartTime = System.currentTimeMillis();
    try {

      br = new BufferedReader(new InputStreamReader(is));
      String line;

      while ((line = br.readLine()) != null) {

        if (m_dll != null) {
          if (currentLineNumber % m_dll.reportProgressFrequency() == 0) {
            m_dll.progressTo(currentLineNumber, "PropertyGraphLoader run: done to line " + line);
          }
        }

        if (isTaskFailed())
          throw new RuntimeException();// Bail

        // A line that a subclass skips by returning early is still counted in the line number and
        // the window count.
        convertAndStoreLineAsGraphData(currentLineNumber, line, sdf);
        currentLineNumber++;
        lWindowCount++;
      }
      if (isTaskFailed()) {
        rollback();
        throw new RuntimeException();// Bail
      }
      commit();
      return currentLineNumber - 1;
    }
    finally {
      ms_log.debug("call: finished processing # lines: ", currentLineNumber);
      closeResources();
    }
  }

  protected void commit()
    throws Exception {
    opg.commit();
  }

  protected void rollback()
    throws Exception {
    opg.rollback();
  }

  /**
   * Closes the reader, then the report file, then graph resources; an exception from an earlier
   * close skips the later ones.
   */
  protected void closeResources()
    throws Exception {
    if (br != null) {
      br.close();
    }
    if (fw != null) {
      fw.close();
    }
    closeGraphResources();
  }

  protected abstract void closeGraphResources()
    throws Exception;

  protected abstract String getName();

  protected abstract int getItemsPerLine();

  protected abstract void convertAndStoreLineAsGraphData(long lineNumber, String line, SimpleDateFormat sdf)
    throws Exception;

  /**
   * Only every getBatchSizeToDebug() lines. Rates are lines per minute, e.g. 30000 lines in 60000
   * ms give 30000. Durations count from the start of call(), and are at least 1 ms.
   */
  protected void reportProgress(long currentLineNumber, String line) {
    // getBatchSizeToDebug is a modulus and must be nonzero.
    if ((currentLineNumber % config.getBatchSizeToDebug()) == 0) {
      long lDurationTime = Math.max(1, System.currentTimeMillis() - lStartTime);
      long lWindowDurTime = Math.max(1, System.currentTimeMillis() - lWindowStartTime);
      long elementsPerMinute = 60 * 1000 * currentLineNumber / lDurationTime;
      // reportProgress runs before call() increments lWindowCount, so the current line is not yet
      // in this window count.
      long elementsPerMinWindow = 60 * 1000 * lWindowCount / lWindowDurTime;
      reportProgress(fw, taskId, elementsPerMinute, elementsPerMinWindow,
        currentLineNumber, lDurationTime, config.getDOP());
      if (ms_log.isInfoEnabled()) {
        ms_log.info(getName() + ": speed " + elementsPerMinute +
          " element lines/min,  done to " + currentLineNumber + " in ms " + lDurationTime);
        ms_log.info(getName() + ": window speed " + elementsPerMinWindow +
          " element lines/min,  done to " + currentLineNumber + " in ms " + lWindowDurTime);
      }
      // Starts a new window so the next window speed covers only lines after this report.
      lWindowCount = 0L;
      lWindowStartTime = System.currentTimeMillis();
    }
  }

  private void reportProgress(FileWriter fw, int id, long elementsPerMin, long elementsPerMinWindow, long currentLineNumber, long lDurationTime, int dop) {
    // A zero window speed or dop skips the report, which also keeps both divisions below from
    // dividing by zero.
    if ((elementsPerMinWindow > 0) && (dop > 0)) {
      try {
        long next100M = ((currentLineNumber * dop) / (100000000) + 1) * (100000000);
        long estTimeLeftToNext100M = 60 * (next100M / dop - currentLineNumber) / elementsPerMinWindow;
        long next1B = ((currentLineNumber * dop) / (1000000000) + 1) * (1000000000);
        long estTimeLeftToNext1B = 60 * (next1B / dop - currentLineNumber) / elementsPerMinWindow;
        String szVal = "Thread[" + id + "]" +
          " load to " + currentLineNumber +
          " , elementsPerMin " + elementsPerMin +
          " , elementsPerMinWindow " + elementsPerMinWindow +
          " , lDurationTime_in_s " + lDurationTime / 1000 +
          " , estTimeLeftToNext100M_in_s  " + estTimeLeftToNext100M +
          ", elapsedTimeToCompleteNext100M_in_s " + (estTimeLeftToNext100M + lDurationTime / 1000) +
          " , estTimeLeftToNext1B_in_s  " + estTimeLeftToNext1B +
          ", elapsedTimeToCompleteNext1B_in_s " + (estTimeLeftToNext1B + lDurationTime / 1000);
        System.out.println(szVal);
        System.out.flush();
        if (fw != null) {
          fw.write(szVal);
          fw.write("\n");
          fw.flush();
        }
      } catch (Throwable t) {
        if (ms_log.isDebugEnabled())
          ms_log.debug("reportProgress: ", t);
      }
    }
  }

  protected abstract boolean isValidElementLineSize(int size);

  /**
   * Returns false for a line with the wrong field count that the listener lets pass, so the caller
   * skips it; throws when there is no listener or the listener refuses.
   */
  protected boolean isValidLineSize(long currentLineNumber, String[] fields, String line) {

    if (!isValidElementLineSize(fields.length)) {
      InvalidArgumentSizeException iase =
        new InvalidArgumentSizeException(currentLineNumber, line, fields.length,
          m_bVertex ? OracleVertexBase.class : OracleEdgeBase.class);
      String msg = iase.getMessage();
      if (m_dll == null) {
        throw iase;
      }
      else {
        lErrors[0]++;
        if (!m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg)) {
          throw iase;
        }
      }
      return false;
    }

    return true;
  }

  /**
   * Long.valueOf turns "12" into 12; a value such as "abc" or "1.5" fails, and null is returned
   * when the listener continues, which callers treat as skip.
   */
  protected Long extractIdFromLine(long currentLineNumber, String[] fields, String line) {
    String field = fields[getIDItemIndex()];
    try {
      return Long.valueOf(field);
    } catch (NumberFormatException ex) {
      InvalidIdArgumentException ive = new InvalidIdArgumentException(
        field, currentLineNumber, line, m_bVertex ? InvalidIdArgumentException.Column.VID : InvalidIdArgumentException.Column.EID, InvalidIdArgumentException.CauseType.INVALID_NUMERIC_VALUE);
      String msg = ive.getMessage();
      if (m_dll == null) {
        throw ive;
      }
      else {
        lErrors[0]++;
        if (!m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg)) {
          throw ive;
        }
      }
    }
    return null;
  }

  protected abstract int getIDItemIndex();

  /**
   * Returns null when the unescaped key is empty or equals EMPTY_KEY, meaning the line has no
   * property. Length is measured in bytes of the platform default charset; if the listener
   * continues, the over-long key is still returned.
   */
  protected String extractPropertyKeyFromLine(long currentLineNumber, String[] fields, String line) {
    String szKey = OraclePropertyGraphUtilsBase.unescape(fields[getPropertyKeyItemIndex()]);
    if (szKey.isEmpty() || szKey.equals(EMPTY_KEY)) {       // no property on this line
      return null;
    }
    if (szKey.getBytes().length > opg.getMaxPropertyNameLengthAllowedInBytes()) {
      InvalidPropertyNameException ipne = new InvalidPropertyNameException(
        szKey, currentLineNumber, line, InvalidPropertyNameException.CauseType.EXCEEDED_SIZE, opg.getMaxPropertyNameLengthAllowedInBytes());
      String msg = ipne.getMessage();
      if (m_dll == null) {
        throw ipne;
      }
      else {
        lErrors[0]++;
        if (!m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg)) {
          throw ipne;
        }
      }
    }
    return szKey;
  }

  /**
   * Returns null when the type column is not an integer and the listener continues, and also
   * whenever the value step yields null.
   */
  protected Object extractPropertyValueFromLine(long currentLineNumber, String[] fields, String line, SimpleDateFormat sdf)
    throws NumberFormatException, ParseException, IOException {

    int type = extractPropertyTypeFromLine(currentLineNumber, fields, line);
    if (type != -1) {
      return extractPropertyValueFromLine(currentLineNumber, fields, line, type, sdf);
    }

    return null;
  }

  /**
   * Label length is checked in default-charset bytes like the key; when the listener continues,
   * the over-long label is returned anyway.
   */
  protected String extractLabelFromLine(long currentLineNumber, String[] fields, String line) {
    String szLabel = OraclePropertyGraphUtilsBase.unescape(fields[getLabelItemIndex()]);
    if (szLabel != null && szLabel.getBytes().length > opg.getMaxLabelLengthAllowedInBytes()) {
      InvalidLabelException ile = new InvalidLabelException(
        szLabel, currentLineNumber, line, InvalidLabelException.CauseType.EXCEEDED_SIZE, opg.getMaxLabelLengthAllowedInBytes());
      String msg = ile.getMessage();
      if (m_dll == null) {
        throw ile;
      }
      else {
        lErrors[0]++;
        if (!m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg)) {
          throw ile;
        }
      }
    }
    return szLabel;
  }

  /**
   * Returns -1 as the skip sentinel when the type column is not an integer and the listener
   * continues.
   */
  private int extractPropertyTypeFromLine(long currentLineNumber, String[] fields, String line)
  {
    String item = fields[getPropertyTypeItemIndex()];
    try {
      return Integer.parseInt(item);
    } catch (NumberFormatException ex) {
      InvalidPropertyTypeException ipte = new InvalidPropertyTypeException(
        item, currentLineNumber, line, InvalidPropertyTypeException.CauseType.INVALID_NUMERIC_VALUE);
      String msg = ipte.getMessage();
      if (m_dll == null) {
        throw ipte;
      }
      else {
        lErrors[0]++;
        if (!m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg)) {
          throw ipte;
        }
      }
    }
    return -1;
  }

  /**
   * The value column depends on the type code; a null from unescape becomes an empty string before
   * decoding. The byte limit applies only to codes isStringValue accepts, and when the listener
   * continues, the too-long value is still returned.
   */
  private Object extractPropertyValueFromLine(long currentLineNumber, String[] fields, String line, int type, SimpleDateFormat sdf)
    throws NumberFormatException, ParseException, IOException {

    int propertyValueIndex = getPropertyValueIndexFromType(type, currentLineNumber, line);
    Object value = null;
    String valueAsStr = null;
    if (propertyValueIndex != -1) {
      valueAsStr = OraclePropertyGraphUtilsBase.unescape(fields[propertyValueIndex]);
      if (valueAsStr == null) {
        valueAsStr ="";
      }
      value = decodeValueStrAsObject(type, valueAsStr, currentLineNumber, line, sdf);
    }
    if (isStringValue(type) && value != null && value.toString().getBytes().length > opg.getMaxValueLengthAllowedInBytes()) {
      InvalidPropertyValueException ipve = new InvalidPropertyValueException(
        valueAsStr, currentLineNumber, line, InvalidPropertyValueException.CauseType.EXCEEDED_VALUE_SIZE, opg.getMaxValueLengthAllowedInBytes());
      String msg = ipve.getMessage();
      if (m_dll == null) {
        throw ipve;
      }
      else {
        lErrors[0]++;
        if (!m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg)) {
          throw ipve;
        }
      }
    }
    return value;
  }

  /**
   * Accepts exactly the codes that getPropertyValueIndexFromType maps to the column right after
   * the type column.
   */
  private boolean isStringValue(int type) {
    if (type == 6 || type == 10 || type == 25 ||
      type == 101 || type == 20 || type == 1 ||
      type == 30)
      return true;
    return false;
  }

  /**
   * classType serves only the error messages. Number, I/O and parse failures from decodeObject map
   * to their own cause types, and each returns null when the listener continues.
   */
  private Object decodeValueStrAsObject(int type, String valueAsStr, long currentLineNumber, String line, SimpleDateFormat sdf) {

    Class classType = OraclePropertyGraphBase.getDatatypeFromDatatypeCode(type);
    try {
      return opg.decodeObject(type, valueAsStr, sdf);
    } catch (NumberFormatException pe) {
      InvalidPropertyValueException ipve = new InvalidPropertyValueException(
        valueAsStr, currentLineNumber, line, InvalidPropertyValueException.CauseType.INVALID_NUMERIC_VALUE, classType, pe);
      String msg = ipve.getMessage();
      if (m_dll == null) {
        throw ipve;
      }
      else {
        lErrors[0]++;
        if (!m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg)) {
          throw ipve;
        }
      }
    } catch (IOException ioe) {
      InvalidPropertyValueException ipve = new InvalidPropertyValueException(
        valueAsStr, currentLineNumber, line, InvalidPropertyValueException.CauseType.IO_EXCEPTION, classType, ioe);
      String msg = ipve.getMessage();
      if (m_dll == null) {
        throw ipve;
      }
      else {
        lErrors[0]++;
        if (!m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg)) {
          throw ipve;
        }
      }
    } catch (ParseException pe) {
      InvalidPropertyValueException ipve = new InvalidPropertyValueException(
        valueAsStr, currentLineNumber, line, InvalidPropertyValueException.CauseType.CANNOT_BE_PARSED, classType, pe);
      String msg = ipve.getMessage();
      if (m_dll == null) {
        throw ipve;
      }
      else {
        lErrors[0]++;
        if (!m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg)) {
          throw ipve;
        }
      }
    }
    return null;
  }

  /**
   * The value column is the type column plus 1, 2 or 3, by code group; for vertices, whose type is
   * at index 2, that gives column 3, 4 or 5. Unknown codes return -1 when the listener continues.
   */
  private int getPropertyValueIndexFromType(int type, long currentLineNumber, String line) {
    if (type == 1 ||
      type == 10 ||
      type == 6 ||
      type == 20 ||
      type == 25 ||
      type == 30 ||
      type == 101) {
      return getPropertyTypeItemIndex() + 1;
    } else if (type == 2 ||
      type == 3 ||
      type == 4 ||
      type == 7 ||
      type == 8 ||
      type == 9) {
      return getPropertyTypeItemIndex() + 2;
    } else if (type == 5) {
      return getPropertyTypeItemIndex() + 3; // skip
    } else {
      InvalidPropertyTypeException ipte = new InvalidPropertyTypeException(
        String.valueOf(type), currentLineNumber, line, InvalidPropertyTypeException.CauseType.INVALID_PROPERTY_TYPE);
      String msg = ipte.getMessage();
      if (m_dll != null) {
        lErrors[0]++;
        if (!m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg)) {
          throw ipte;
        }
      }
      else
        throw ipte;
    }
    return -1;
  }

  protected abstract int getPropertyTypeItemIndex();

  protected abstract int getPropertyKeyItemIndex();

  protected abstract int getLabelItemIndex();
}
