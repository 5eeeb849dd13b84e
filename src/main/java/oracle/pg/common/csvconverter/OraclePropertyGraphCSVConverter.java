/*
 * Converts delimited text records into vertex and edge output lines. Each property gets one line
 * carrying numeric ids, a key and value fields; a row with no property gets a single bare line.
 * Each converter reads records with readCsvRecord, splits them with splitEscapedStringValues
 * against a column mapping (given, or parsed from the header by
 * parseHeaderToColumnToAttrMappings), turns id cells into longs with parseTokenToID and other
 * cells into typed values with parseTokenToObject, and buffers the bytes before copying them to
 * the caller's stream. convertCSV2OPG splits one combined file into temporary vertex and edge
 * files, then runs the vertex converter and the edge converter on them, in that order. Every
 * problem goes through handleError, which throws or asks the listener whether to go on. The static
 * fields sbCsvRecord and lErrors are shared by all calls: the first carries one character between
 * multiline reads, the second counts errors since the latest conversion started.
 */
package oracle.pg.common.csvconverter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.UUID;

import oracle.pg.common.ColumnToAttrMapping;
import oracle.pg.common.DataConverterListener;
import oracle.pg.common.HelperUtilities;
import oracle.pg.common.OraclePropertyGraphBase;
import oracle.pg.common.OraclePropertyGraphException;
import oracle.pg.common.OraclePropertyGraphUtilsBase;
import oracle.pg.common.ParametersBase;
import oracle.pg.common.SimpleJsonDataWrapper;
import oracle.pg.common.SimpleLog;
import oracle.pg.common.SimpleRdfDataWrapper;
import oracle.pg.common.SimpleSpatialDataWrapper;
import oracle.pg.common.exporter.ExporterUtils;

import org.apache.commons.io.FilenameUtils;

/**
 * Util class to convert from CSV format to OPV and OPE format
 */
public abstract class OraclePropertyGraphCSVConverter {
    /**
     * Shared logger for the class; handleError checks its debug level again on every call, while
     * the debug lines in parseTokenToObject use the flag below.
     */
    static SimpleLog ms_log = SimpleLog.getLog(OraclePropertyGraphCSVConverter.class);
    /**
     * Read once when the class loads, so turning on debug logging later does not enable the debug
     * lines in parseTokenToObject.
     */
    protected static final boolean ms_bDebug = ms_log.isDebugEnabled();
    protected static final boolean ms_bShowProgress = ParametersBase.getInstance().showProgress();
    // default
    private static final String CHARSET = ParametersBase.getCharset();
    /**
     * Used as the property key when a mapping's attribute name is null or empty; its escaped bytes
     * are also the key field of every property-less vertex and edge line.
     */
    private static final String SPACE_DELIMITER = " ";
    /**
     * The comma is the output field separator in every converter. The caller's delimiterChar only
     * controls how input is split; the comma also serves as the default input delimiter in the
     * short overloads.
     */
    private static final String FIELD_DELIMITER = ",";
    /**
     * Each output line ends with a single "\n", whatever line ending the input used.
     */
    private static final String RECORD_DELIMITER = "\n";
    // fall back values
    private static final String FALLBACK_STRING = "";
    /**
     * parseTokenToObject stores these fallback values before each parse. When a parse fails and
     * the listener lets conversion continue, the property gets the fallback for its type; for
     * example, an int column holding "abc" yields 0.
     */
    private static final Float FALLBACK_FLOAT = Float.valueOf(0.0f);
    private static final Integer FALLBACK_INTEGER = Integer.valueOf(0);
    private static final Double FALLBACK_DOUBLE = Double.valueOf(0.0d);
    private static final Long FALLBACK_LONG = Long.valueOf(0);
    private static final Short FALLBACK_SHORT = Short.valueOf((short) 0);
    private static final Byte FALLBACK_BYTE = Byte.valueOf((byte) 0);
    private static final Character FALLBACK_CHAR = Character.valueOf((char) 0);
    private static final Boolean FALLBACK_BOOLEAN = Boolean.valueOf(false);
    /**
     * Created once when the class loads, so every date cell that fails to parse and is allowed to
     * continue gets that same load-time instant.
     */
    private static final Date FALLBACK_DATE = new Date();
    private static final SimpleSpatialDataWrapper FALLBACK_SPATIAL_WRAPPER = SimpleSpatialDataWrapper.getInstance("");
    private static final SimpleJsonDataWrapper FALLBACK_JSON_WRAPPER = SimpleJsonDataWrapper.getInstance("");
    private static final SimpleRdfDataWrapper FALLBACK_RDF_WRAPPER = SimpleRdfDataWrapper.getInstance("");
    /**
     * Holds the record being built during multiline reads. After a record that ended on a lone
     * '\r', it keeps the one character read past it, and the next readCsvRecord call starts from
     * that character. Because the field is static, every caller in the JVM sees the same carried
     * character.
     */
    private static StringBuilder sbCsvRecord = new StringBuilder();
    /**
     * Counts errors reported to a listener. Each conversion entry point sets it to zero before
     * reading, and handleError passes the running count to continueOnError.
     */
    private static long lErrors;

    // ************************************************** to OPV
    public static void convertCSV2OPV(InputStream inCSV, String vidColName, long lOffsetVID, ColumnToAttrMapping[] ctams,
            int dop, long lOffsetLines, DateFormat dateFormat, OutputStream opvOS, DataConverterListener dcl) {
        // Default input format: comma delimiter, double-quote quoting, one physical line per
        // record, and no label column.
        convertCSV2OPV(inCSV, vidColName, lOffsetVID, ctams, dop, FIELD_DELIMITER.charAt(0), '\"', lOffsetLines,
                dateFormat, false, opvOS, dcl);
    }

    public static void convertCSV2OPV(InputStream inCSV, String vidColName, long lOffsetVID, ColumnToAttrMapping[] ctams,
            int dop, long lOffsetLines, OutputStream opvOS, DataConverterListener dcl) {
        // Same defaults with no caller date format, so date columns are tried only against the
        // built-in patterns in CSV_DATE_TIME_FORMATS.
        convertCSV2OPV(inCSV, vidColName, lOffsetVID, ctams, dop, FIELD_DELIMITER.charAt(0), '\"', lOffsetLines,
                (DateFormat) null, false, opvOS, dcl);
    }

    public static void convertCSV2OPV(InputStream inCSV, String vidColName, long lOffsetVID, ColumnToAttrMapping[] ctams,
            int dop, char delimiterChar, char quotationChar, long lOffsetLines, DateFormat dateFormat,
            OutputStream opvOS, DataConverterListener dcl) {
        // Keeps records to one physical line each, so quoted newlines split records.
        convertCSV2OPV(inCSV, vidColName, lOffsetVID, ctams, dop, delimiterChar, quotationChar, lOffsetLines, dateFormat,
                false, opvOS, dcl);
    }

    public static void convertCSV2OPV(InputStream inCSV, String vidColName, long lOffsetVID, ColumnToAttrMapping[] ctams,
            int dop, char delimiterChar, char quotationChar, long lOffsetLines, DateFormat dateFormat,
            boolean allowMultiline, OutputStream opvOS, DataConverterListener dcl) {
        // No label column and no label name, so the vertex lines written carry no label field.
        convertCSV2OPV(inCSV, vidColName, false, null, lOffsetVID, ctams, dop, delimiterChar, quotationChar, lOffsetLines,
                dateFormat, allowMultiline, opvOS, dcl);
    }

    public static void convertCSV2OPV(InputStream inCSV, String vidColName, boolean hasVertexLabelCol, String vlColName,
            long lOffsetVID, ColumnToAttrMapping[] ctams, int dop, char delimiterChar, char quotationChar,
            long lOffsetLines, DateFormat dateFormat, boolean allowMultiline, OutputStream opvOS,
            DataConverterListener dcl) {
        // Packs the positional arguments into a CSV2OPVConfig and hands it to the config-driven
        // converter, which does all the work. allowsExtraFields keeps whatever a new config holds.
        CSV2OPVConfig config = (CSV2OPVConfig) new CSV2OPVConfig().setVidColumnName(vidColName)
                .setHasVertexLabelColumn(hasVertexLabelCol).setVlColumnName(vlColName).setOffsetVID(lOffsetVID)
                .setCtams(ctams).setDop(dop).setDelimiterChar(delimiterChar).setQuotationChar(quotationChar)
                .setOffsetLines(lOffsetLines).setDateFormat(dateFormat).setAllowMultiLine(allowMultiline).setDcl(dcl);

        convertCSV2OPV(inCSV, config, opvOS);
    }

    /**
     * Reads records from inCSV, maps them through ctams and writes one vertex line per non-null
     * property column to opvOS, or one bare line when the row has none. The header is read first
     * only when ctams is null; then lOffsetLines records are dropped and every remaining record is
     * converted. opvOS is flushed at the end but not closed.
     */
    public static void convertCSV2OPV(InputStream inCSV, CSV2OPVConfig config, OutputStream opvOS) {
        String vidColName = config.getVidColumnName();
        long lOffsetVID = config.getOffsetVID();
        ColumnToAttrMapping[] ctams = config.getCtams();
        boolean hasVertexLabelCol = config.hasVertexLabelColumn();
        String vlColName = config.getVlColumnName();
        char delimiterChar = config.getDelimiterChar();
        char quotationChar = config.getQuotationChar();
        long lOffsetLines = config.getOffsetLines();
        DateFormat dateFormat = config.getDateFormat();
        boolean allowMultiline = config.allowsMultiLine();
        DataConverterListener dcl = config.getDcl();
        boolean allowExtraFields = config.allowsExtraFields();

        // delimiters
        byte[] baFieldDelimiter, baRecordDelimiter;
        // The delimiter bytes are encoded once in the configured charset, so the record loop
        // writes raw bytes straight into the buffer.
        try {
            baFieldDelimiter = FIELD_DELIMITER.getBytes(CHARSET);
            baRecordDelimiter = RECORD_DELIMITER.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new OraclePropertyGraphException(e);
        }
        // The escaped space is the placeholder key written on vertices that have no property.
        byte[] baEscapedSpaceDelimiter = HelperUtilities.escape(SPACE_DELIMITER);

        // Slot 0 holds the caller's format, possibly null, so that format is tried first. Slots 1
        // onward hold a new SimpleDateFormat for each pattern in CSV_DATE_TIME_FORMATS; each call
        // builds its own instances, so no parser object is shared between calls.
        DateFormat[] dateFormats = new DateFormat[OraclePropertyGraphBase.CSV_DATE_TIME_FORMATS.length + 1];
        dateFormats[0] = dateFormat;
        for (int idx = 0; idx < OraclePropertyGraphBase.CSV_DATE_TIME_FORMATS.length; ++idx) {
            dateFormats[idx + 1] = new SimpleDateFormat(OraclePropertyGraphBase.CSV_DATE_TIME_FORMATS[idx]);
        }
        // ExporterUtils.writeValue uses this format for date values: ISO-style with milliseconds
        // and a zone offset such as +01:00.
        SimpleDateFormat opgDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        BufferedReader brIn;
        try {
            // Uses a 1 MiB buffer over the charset decoder. The reader is never closed in this
            // method, so inCSV stays open for the caller.
            brIn = new BufferedReader(new InputStreamReader(inCSV, CHARSET), 1024 * 1024);
        } catch (UnsupportedEncodingException e) {
            throw new OraclePropertyGraphException(e);
        }

        // reset error count
        lErrors = 0l;
        String szCsvRecord = "";
        String szPropertyKey = null;
        Object value = null;

        // With no mapping supplied, the first record is the header and is consumed here. It is not
        // counted in lLineIdx and is not converted, so lOffsetLines counts records after it.
        if (config.getCtams() == null) {
            try {
                szCsvRecord = readCsvRecord(brIn, allowMultiline, quotationChar);
            } catch (IOException ioe) {
                throw new OraclePropertyGraphException(ioe);
            }
            // The header is split character by character with no quote handling, so a quoted
            // header field that contains the delimiter becomes two mappings.
            ctams = parseHeaderToColumnToAttrMappings(szCsvRecord, delimiterChar);
        }

        // map id location
        int idColumnPosition = -1;
        // The id column is found by attribute name, and the first match wins. An explicit column
        // position overrides the mapping's index. If no name matches, idColumnPosition stays -1
        // and ids come from record numbers.
        if (vidColName != null) {
            for (int i = 0; i < ctams.length; i++) {
                if (ctams[i].getAttrName().equals(vidColName)) {
                    if (ctams[i].getColumnPosition() != -1) {
                        idColumnPosition = ctams[i].getColumnPosition();
                    } else {
                        idColumnPosition = i;
                    }
                    break;
                }
            }
        }

        // verify if there is a column with vertex label info
        int labelPosition = -1;
        // The label column is looked up only when hasVertexLabelCol is set. If the flag is set but
        // vlColName matches no mapping, labelPosition stays -1 and vlColName itself is written as
        // every vertex's label.
        if (hasVertexLabelCol) {
            for (int i = 0; i < ctams.length; i++) {
                if (ctams[i].getAttrName().equals(vlColName)) {
                    if (ctams[i].getColumnPosition() != -1) {
                        labelPosition = ctams[i].getColumnPosition();
                    } else {
                        labelPosition = i;
                    }
                    break;
                }
            }
        }

        // lLineIdx counts every record read after the header, including skipped ones. It is the
        // position reported to the listener for progress and errors, and the source of ids when
        // there is no id column.
        long lLineIdx = 0;
        // Drops lOffsetLines records. An input shorter than that ends the skip early, and the main
        // loop then reads nothing.
        try {
            // skip appropriate number of lines
            while (lLineIdx < lOffsetLines && (szCsvRecord = readCsvRecord(brIn, allowMultiline, quotationChar)) != null) {
                ++lLineIdx;
            }
        } catch (IOException e) {
            // If the listener allows continuing after a read failure, the main loop still tries to
            // read from the same reader.
            handleError(dcl, lLineIdx, szCsvRecord, "convertCSV2OPV: hit IOException.");
        }

        // buffer the output and write it to the output stream in chunks
        // to keep mem usage low but minimize flush impact
        boolean vertexHasKV;
        Long vid = null;
        // lSrcMaxlines is not changed in this method, so the loop below runs until readCsvRecord
        // returns null at end of input.
        long lSrcMaxlines = -1l;
        // Output collects in an in-memory buffer sized at 16 MiB and is copied to opvOS in chunks
        // once it passes 12 MiB, so the stream receives a few large writes instead of one per
        // field.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(16 * 1024 * 1024);
        try {
            while ((lSrcMaxlines == -1 || lLineIdx < lSrcMaxlines)
                    && (szCsvRecord = readCsvRecord(brIn, allowMultiline, quotationChar)) != null) {
                ++lLineIdx;
                // Progress is reported when the record count is a multiple of the listener's
                // frequency; a frequency of 1000 reports at records 1000, 2000 and so on, counting
                // skipped records.
                if (dcl != null && lLineIdx % dcl.reportProgressFrequency() == 0l) {
                    dcl.progressTo(lLineIdx, "convertCSV2OPV: done to " + lLineIdx);
                }
                // expected length covers the largest explicit column position
                int expectedLength = ctams.length;
                // Example: three mappings with positions -1, -1 and 5 give an expected length of
                // 6. The split array then has a slot for column 5 even though only three columns
                // are mapped.
                for (int idx = 0; idx < ctams.length; idx++) {
                    if ((ctams[idx].getColumnPosition() + 1) > expectedLength) {
                        expectedLength = ctams[idx].getColumnPosition() + 1;
                    }
                }
                // Tokens come back with quotes and escapes removed. An unquoted empty field is
                // null and a quoted empty field is "", so only the quoted form produces a
                // property.
                String[] csvVertexTokens = splitEscapedStringValues(lLineIdx, szCsvRecord, ctams, delimiterChar,
                        quotationChar, allowExtraFields, expectedLength, dcl);

                vertexHasKV = false;
                // A row has properties when any mapped column other than the id and label columns
                // holds a non-null token. This flag chooses between the single bare line and the
                // per-property lines below.
                for (int i = 0; i < ctams.length; i++) {
                    int valueColumnPosition = i;
                    if (ctams[i].getColumnPosition() != -1) {
                        valueColumnPosition = ctams[i].getColumnPosition();
                    }
                    if (valueColumnPosition != idColumnPosition && valueColumnPosition != labelPosition
                            && csvVertexTokens[valueColumnPosition] != null) {
                        vertexHasKV = true;
                        break;
                    }
                }

                // check idColumn
                vid = null;
                // A row whose id cell is empty is dropped with no output and no error. Other id
                // cells go through parseTokenToID and are shifted by lOffsetVID; for example, cell
                // "7" with offset 1000 gives vid 1007.
                if (idColumnPosition != -1) {
                    // the idColumn was defined
                    if (csvVertexTokens[idColumnPosition] == null) {
                        continue;
                    }
                    Long longID = parseTokenToID(csvVertexTokens[idColumnPosition]);
                    vid = longID + lOffsetVID;
                } else {
                    // Without an id column, the record count is the id. With lOffsetLines 2 and
                    // lOffsetVID 100, the first converted record has lLineIdx 3 and gets vid 103.
                    vid = lLineIdx + lOffsetVID;
                }

                // when there is no key-value property, write a vertex without properties
                if (!vertexHasKV) {
                    // The bare line holds the id, the escaped space key, then four field
                    // delimiters that leave the value fields empty. A label field follows only
                    // when a label column or label name exists.
                    try {
                        baos.write(vid.toString().getBytes(CHARSET));
                        baos.write(baFieldDelimiter);
                        baos.write(baEscapedSpaceDelimiter);
                        baos.write(baFieldDelimiter);
                        baos.write(baFieldDelimiter);
                        baos.write(baFieldDelimiter);
                        baos.write(baFieldDelimiter);
                        if (labelPosition != -1) {
                            baos.write(baFieldDelimiter);
                            // The label comes from this row's own cell, passed to escape as split;
                            // for an unquoted empty cell that value is null.
                            baos.write(HelperUtilities.escape(csvVertexTokens[labelPosition]));
                        } else if (vlColName != null) {
                            baos.write(baFieldDelimiter);
                            baos.write(HelperUtilities.escape(vlColName));
                        }
                        baos.write(baRecordDelimiter);
                    } catch (IOException ioe) {
                        handleError(dcl, lLineIdx, szCsvRecord, "convertCSV2OPV: hit IOException writing empty vertex.");
                    }
                    continue;
                }

                // Writes one line per mapped non-null column other than the id and label columns,
                // each repeating the same vid. A row with three filled property columns therefore
                // yields three lines.
                for (int i = 0; i < ctams.length; i++) {
                    int valueColumnPosition = i;
                    if (ctams[i].getColumnPosition() != -1) {
                        valueColumnPosition = ctams[i].getColumnPosition();
                    }
                    if (valueColumnPosition != idColumnPosition && valueColumnPosition != labelPosition
                            && csvVertexTokens[valueColumnPosition] != null) {
                        try {
                            baos.write(vid.toString().getBytes(CHARSET));
                            baos.write(baFieldDelimiter);
                            szPropertyKey = ctams[i].getAttrName();
                            if (szPropertyKey == null || szPropertyKey.isEmpty()) {
                                // make sure it is not null or empty
                                szPropertyKey = SPACE_DELIMITER;
                            }
                            baos.write(HelperUtilities.escape(szPropertyKey));
                            baos.write(baFieldDelimiter);

                            // not all types can be easily converted
                            value = parseTokenToObject(ctams[i], csvVertexTokens[valueColumnPosition], dateFormats,
                                    lLineIdx, dcl);
                            // parseTokenToObject converts the cell to its mapped type first;
                            // writeValue then appends the value fields for that object, formatting
                            // dates with opgDateFormat.
                            ExporterUtils.writeValue(baos, value, baFieldDelimiter, opgDateFormat);

                            // The label trails the value fields, so output with a label and output
                            // without one differ by one trailing field per line.
                            if (labelPosition != -1) {
                                baos.write(baFieldDelimiter);
                                baos.write(HelperUtilities.escape(csvVertexTokens[labelPosition]));
                            } else if (vlColName != null) {
                                baos.write(baFieldDelimiter);
                                baos.write(HelperUtilities.escape(vlColName));
                            }
                            baos.write(baRecordDelimiter);
                        } catch (IOException ioe) {
                            handleError(dcl, lLineIdx, szCsvRecord, "convertCSV2OPV: hit IOException writing property.");
                        }
                        // The size is checked only after a whole line is written, so each chunk
                        // ends on a line boundary. Copying while holding opvOS's monitor keeps a
                        // chunk from mixing with writes by other code that locks the same stream.
                        if (baos.size() > 12 * 1024 * 1024) {
                            baos.flush();
                            synchronized (opvOS) {
                                baos.writeTo(opvOS);
                                baos.reset();
                            }
                        }
                    }
                }
            }
            // Copies whatever remains in the buffer and flushes. The stream is flushed once more
            // below even if this block failed and the listener allowed continuing.
            baos.flush();
            synchronized (opvOS) {
                baos.writeTo(opvOS);
                baos.reset();
                opvOS.flush();
            }
        } catch (IOException e) {
            handleError(dcl, lLineIdx, szCsvRecord, "convertCSV2OPV: hit IOException.");
        }
        try {
            opvOS.flush();
        } catch (IOException e) {
            // A failed final flush is only logged; it is not reported to the listener and does not
            // count as an error.
            ms_log.error("hit IOException when flushing vertices from csv to opv");
        }

    }

    /**
     * Returns the next record without its line ending, or null at end of input. Without
     * allowMultiline this is plain readLine. With it, characters are read one at a time, and '\n'
     * or '\r' ends the record only outside quotes, so a quoted field may span lines. State is kept
     * in the static sbCsvRecord between calls, so a character carried after a lone '\r' starts the
     * next call's record, whichever reader that call uses.
     */
    public static String readCsvRecord(BufferedReader br, boolean allowMultiline, char quotChar) throws IOException {
        //must treat CR/LF carefully, newlines inside quoted strings are ok.
        if (!allowMultiline) {
            // readLine ends a line at "\n", "\r" or "\r\n" and ignores quotes, so in this mode a
            // quoted newline splits the record in two.
            return br.readLine();
        }

        // a quote carried over after a lone '\r' opens the record's quoted section
        boolean insideQuote = sbCsvRecord.length() > 0 && sbCsvRecord.charAt(0) == quotChar;
        // Set when '\r' is followed by '\n'; both characters are then consumed and nothing is
        // carried into the next record.
        boolean twoCharactersNewLine = false;
        int nextChar = -1;
        int previousChar = -1;
        int ch = br.read();
        // At end of input with nothing carried over there is no record. A carried character alone
        // still forms a one-character record.
        if (ch == -1 && sbCsvRecord.length() == 0) {
            return null;
        }
        while (ch != -1) {
            // A quote flips the quoted state, but a quote right after a backslash flips it back,
            // so \" inside a quoted field does not end it. A doubled quote flips twice and also
            // leaves the state unchanged.
            if (ch == quotChar) {
                insideQuote = !insideQuote;
                // if we find an escaped quote then technically insideQuote 
                //doesn't change but for this parsing it should
                if (previousChar == '\\') {
                    insideQuote = !insideQuote;
                }
            } else if (!insideQuote) {
                // The line end itself is never added to the record. Line ends inside quotes are
                // kept in the record exactly as read.
                if (ch == '\n') {
                    // we parsed a \n and it was not within quotes so the record ends
                    break;
                } else if (ch == '\r') {
                    //whether we are in a single or multiple characters EOL
                    nextChar = br.read();
                    // For a lone '\r', the character after it belongs to the next record, so
                    // nextChar keeps it for the carry-over below. For example, input a, '\r', b,
                    // '\n' returns "a" and then "b".
                    if (nextChar == '\n') {
                        twoCharactersNewLine = true;
                    }
                    break;
                }
            }
            // Quote characters stay in the returned record; splitEscapedStringValues removes them
            // later.
            sbCsvRecord.append((char) ch);
            previousChar = ch;
            ch = br.read();
        }
        // remember csv Record for exception handling
        String csvRecord = sbCsvRecord.toString();

        // reset Global Variable
        sbCsvRecord = new StringBuilder();
        // keep the character read after a lone '\r' for the next record
        if (!twoCharactersNewLine && nextChar != -1) {
            // If the carried character is the quote character, the next call starts in quoted
            // state, since that quote never passes through the loop. For example, after a, '\r',
            // then a quoted x-newline-y field, the call returning "a" carries the quote, and the
            // next call keeps the embedded newline inside one record.
            sbCsvRecord.append((char) nextChar);
        }
        return csvRecord;
    }

    /**
     * Turns an id cell into a long. Text that Long.parseLong accepts, such as "42", "-7" or "+42",
     * is used as is. Anything else, such as "abc", "4.2" or " 42", is hashed over its whole length
     * with seed 0. The fixed seed makes equal text map to equal ids on every run, so edge source
     * and destination cells resolve to the same ids as vertex id cells with the same text. A null
     * cell is treated as the empty string.
     */
    private static Long parseTokenToID(String str) {
        Long id;

        // checking for numeric type & value
        if (str == null) {
            str = "";
        }
        try {
            id = Long.parseLong(str);
        } catch (NumberFormatException ex) {
            // most likely some sort of string
            // run simple hash with fix seed to avoid random mapping
            id = HelperUtilities.hash64(str, 0, str.length(), 0l);
        }

        return id;
    }

    /**
     * Splits one record into exactly expectedLength tokens, removing quotes and escapes from
     * quoted fields. Problems go to handleError, which throws unless the listener continues:
     * missing fields before the last one, an unclosed quote, text after a closing quote, and extra
     * fields unless allowed. On continue, the tokens already read are kept and any field not
     * present is null.
     */
    private static String[] splitEscapedStringValues(long lLineIdx, String szLine, ColumnToAttrMapping[] ctams,
            char delChar, char quotChar, boolean allowExtraFields, int expectedLength, DataConverterListener dcl) {

        // determine number of elements to return
        int toReturnLength = ctams.length;
        // -1 means "use ctams.length". Every caller in this class passes a length at least that
        // large, computed from the explicit column positions.
        if (expectedLength != -1) {
            toReturnLength = expectedLength;
        }

        String[] csvTokens = new String[toReturnLength];

        int position = 0;
        // need to deal with quotes values and expected and unexpected token sequence
        for (int expectedToken = 0; expectedToken < toReturnLength; ++expectedToken) {
            boolean stringWasQuoted = false;
            // check for full line of actual elements 
            if (expectedToken < toReturnLength - 1 && position >= szLine.length()) {
                // This error is raised only while a later field is still expected. A row short by
                // just its last field gets a null last token without an error: "a" against two
                // columns gives "a" and null.
                handleError(dcl, lLineIdx, szLine, "Mising field(s) in row " + lLineIdx + ": " + szLine);
            }
            StringBuilder sb = new StringBuilder();
            // A field is quoted only when the quote is its very first character. A quote appearing
            // later in an unquoted field is kept as ordinary text.
            boolean quoteOpened = (position < szLine.length()) && (szLine.charAt(position) == quotChar);
            stringWasQuoted = quoteOpened;
            if (quoteOpened) {
                // have a quote open process until quote is closed
                for (position = position + 1; position < szLine.length() && quoteOpened; ++position) {
                    // handle quote that needs escaping
                    if ((szLine.charAt(position) == quotChar) && (position + 1 < szLine.length())
                            && (szLine.charAt(position + 1) == quotChar)) {
                        // A doubled quote is one literal quote. Trace for "a""b",c with two
                        // columns: the pair at indexes 2 and 3 appends one quote, the quote at
                        // index 5 closes the field at the comma, and the tokens are a"b and c.
                        sb.append(quotChar);
                        ++position;
                    } // handle escaped quote
                    else if ((szLine.charAt(position) == '\\') && (position + 1 < szLine.length())
                            && (szLine.charAt(position + 1) == quotChar)) {
                        // A backslash before a quote also yields a literal quote, matching how
                        // readCsvRecord keeps such a quote inside the quoted section.
                        sb.append(quotChar);
                        ++position;
                    } // handle double escapes
                    else if ((szLine.charAt(position) == '\\') && (position + 1 < szLine.length())
                            && (szLine.charAt(position + 1) == '\\')) {
                        // Two backslashes become one. A single backslash before any other
                        // character falls through and is kept as is.
                        sb.append('\\');
                        ++position;
                    } // quote detected; possible string ended
                    else if (((szLine.charAt(position) == quotChar) && (position + 1 < szLine.length())
                            && (szLine.charAt(position + 1) != quotChar))
                            || ((szLine.charAt(position) == quotChar) && (position + 1 == szLine.length()))) {
                        // The closing quote is not appended. The loop's increment then leaves
                        // position on the character after it, which should be the delimiter.
                        quoteOpened = false;
                    } else {
                        sb.append(szLine.charAt(position));
                    }
                }
                // quote was open but there is no more file so complain
                if (quoteOpened) {
                    // If the listener continues, the token is whatever was read up to the end of
                    // the record.
                    handleError(dcl, lLineIdx, szLine, "Quote not closed in row " + lLineIdx + ": " + szLine);
                }

                // after quote ended we should be at a delimiter but let's not assume it is correct
                if (position < szLine.length() && szLine.charAt(position) != delChar) {
                    // On continue, the stray character is skipped as if it were the delimiter. For
                    // example, "ab"c,d against two columns gives "ab" and null, and the remaining
                    // ",d" is then reported as extra fields.
                    handleError(dcl, lLineIdx, szLine, "Data after quote in row " + lLineIdx + ": " + szLine);
                }

                // make sure there are no other issues prior to exiting
                // check for full line prior to finishing string
                if (expectedToken < toReturnLength - 1 && position >= szLine.length()) {
                    handleError(dcl, lLineIdx, szLine, "Mising field(s) in row " + lLineIdx + ": " + szLine);
                }
            } else {
                // let's parse and build the token
                while (position < szLine.length() && szLine.charAt(position) != delChar) {
                    sb.append(szLine.charAt(position++));
                }
            }

            // Each token is set, possibly to "", before the null rule below, so every array slot
            // is filled.
            csvTokens[expectedToken] = sb.toString();
            // special handling for empty string and null
            // if the CSV string field was quoted then the value is "" vs NULL
            if (csvTokens[expectedToken].isEmpty() && !stringWasQuoted) {
                // Callers treat null as absent: a null id, source or destination drops the row,
                // and a null property cell writes no line.
                csvTokens[expectedToken] = null;
            }

            // skip the delimiter unless this is the last expected token
            if (expectedToken < (toReturnLength - 1)) {
                // The last token does not step past the character that follows it. Any text left
                // after the last token therefore counts as extra fields below.
                ++position;
            }
        }

        // Example: "a,b,c" against two columns stops the second token at the comma before c, at
        // position 3 of 5, which is reported here. The edge pass of convertCSV2OPG sets
        // allowExtraFields, so such rows pass there.
        if (!allowExtraFields && position < szLine.length()) {
            // extra fields 
            handleError(dcl, lLineIdx, szLine, "Extra field(s) in row " + lLineIdx + ": " + szLine);
        }
        return csvTokens;
    }

    /**
     * Builds one mapping per header field, in header order, so each mapping's array index is its
     * column. No quote handling is done: "a,,b" gives three mappings, the middle one named "" and
     * typed String.
     */
    public static ColumnToAttrMapping[] parseHeaderToColumnToAttrMappings(String header, char delimiterChar) {
        String[] tokens = splitWithoutRegex(header, delimiterChar);

        LinkedList<ColumnToAttrMapping> ctaml = new LinkedList<ColumnToAttrMapping>();
        for (int idx = 0; idx < tokens.length; ++idx) {
            ColumnToAttrMapping ctam = parseTokenToColumnToAttrMapping(tokens[idx]);
            ctaml.add(ctam);
        }
        return ctaml.toArray(new ColumnToAttrMapping[ctaml.size()]);
    }

    /**
     * Returns one more token than there are delimiter characters, keeping empty tokens at either
     * end: "x:" gives "x" and "". Null input gives null.
     */
    private static String[] splitWithoutRegex(String str, char delimiter) {
        LinkedList<String> splited = new LinkedList<String>();
        StringBuilder sb = new StringBuilder();
        if (str == null) {
            return null;
        }
        int idx;
        for (idx = 0; idx < str.length(); ++idx) {
            if (str.charAt(idx) == delimiter) {
                splited.add(sb.toString());
                sb = new StringBuilder();
            } else {
                sb.append(str.charAt(idx));
            }
        }
        splited.add(sb.toString());
        return splited.toArray(new String[splited.size()]);
    }

    /**
     * Reads a header field shaped like name, name:type, type:RESERVED or name:type:extra, and
     * returns the attribute name with its value class. Any other shape keeps the first part as the
     * name with String as the type.
     */
    private static ColumnToAttrMapping parseTokenToColumnToAttrMapping(String str) {
        String[] tokens = splitWithoutRegex(str, ':');

        Class<?> dtClass = String.class;

        if (tokens == null || tokens.length == 0) {
            // something went very wrong
            return null;
        }

        // make sure there is not a missing delimiter/token
        if (tokens.length == 2 && tokens[1] != null) {
            // When the second part is one of the reserved words START_ID, END_ID, TYPE or ID, the
            // first part is read as a lowercase type name and the reserved word becomes the name.
            // So "long:ID" gives ID as a Long, and ":START_ID" gives START_ID as a String. These
            // type names match case-sensitively, so "person:ID" and "LONG:ID" keep person and LONG
            // as String names.
            if ("START_ID".equals(tokens[1]) || "END_ID".equals(tokens[1]) || "TYPE".equals(tokens[1])
                                                 || "ID".equals(tokens[1])) {
                if ("string".equals(tokens[0])) {
                    dtClass = String.class;
                    tokens[0] = tokens[1];
                } else if ("boolean".equals(tokens[0])) {
                    dtClass = Boolean.class;
                    tokens[0] = tokens[1];
                } else if ("byte".equals(tokens[0])) {
                    dtClass = Byte.class;
                    tokens[0] = tokens[1];
                } else if ("short".equals(tokens[0])) {
                    dtClass = Short.class;
                    tokens[0] = tokens[1];
                } else if ("int".equals(tokens[0])) {
                    dtClass = Integer.class;
                    tokens[0] = tokens[1];
                } else if ("long".equals(tokens[0])) {
                    dtClass = Long.class;
                    tokens[0] = tokens[1];
                } else if ("float".equals(tokens[0])) {
                    dtClass = Float.class;
                    tokens[0] = tokens[1];
                } else if ("double".equals(tokens[0])) {
                    dtClass = Double.class;
                    tokens[0] = tokens[1];
                } else if ("char".equals(tokens[0])) {
                    dtClass = Character.class;
                    tokens[0] = tokens[1];
                } else if ("date".equals(tokens[0])) {
                    dtClass = Date.class;
                    tokens[0] = tokens[1];
                } else if ("spatial".equals(tokens[0])) {
                    dtClass = SimpleSpatialDataWrapper.class;
                    tokens[0] = tokens[1];
                } else if ("json".equals(tokens[0])) {
                    dtClass = SimpleJsonDataWrapper.class;
                    tokens[0] = tokens[1];
                } else if ("rdf".equals(tokens[0])) {
                    dtClass = SimpleRdfDataWrapper.class;
                    tokens[0] = tokens[1];
                } else if ("".equals(tokens[0]) || tokens[0] == null) {
                    dtClass = String.class;
                    tokens[0] = tokens[1];
                } else {
                    // we assume first element is the attribute name
                    dtClass = String.class;
                }
            } else {
                // Otherwise the second part is the type: "age:int" gives age as an Integer, and an
                // unknown type such as "age:number" falls back to String.
                dtClass = getDatatypeClassFromToken(tokens[1]);
            }
        } else if (tokens.length == 3 && tokens[1] != null) {
            // With three parts, an empty first part takes the third part as the name: ":int:age"
            // gives age as an Integer, while "age:int:x" keeps age and ignores x.
            if (tokens[0] == null || tokens[0].isEmpty()) {
                // attribute name came malformed .. using 3rd element
                tokens[0] = (tokens[2] == null) ? "" : tokens[2];
            }
            dtClass = getDatatypeClassFromToken(tokens[1]);
        }
        // With one part, or four or more, nothing above applies: "name" gives name typed String,
        // and "a:b:c:d" gives a typed String.
        return ColumnToAttrMapping.getInstance(tokens[0], dtClass);
    }

    /**
     * Matches type names ignoring case, so "INT" and "int" both give Integer. Null and unknown
     * names give String.
     */
    private static Class<?> getDatatypeClassFromToken(String token) {
        if ("string".equalsIgnoreCase(token)) {
            return String.class;
        } else if ("boolean".equalsIgnoreCase(token)) {
            return Boolean.class;
        } else if ("byte".equalsIgnoreCase(token)) {
            return Byte.class;
        } else if ("short".equalsIgnoreCase(token)) {
            return Short.class;
        } else if ("int".equalsIgnoreCase(token)) {
            return Integer.class;
        } else if ("long".equalsIgnoreCase(token)) {
            return Long.class;
        } else if ("float".equalsIgnoreCase(token)) {
            return Float.class;
        } else if ("double".equalsIgnoreCase(token)) {
            return Double.class;
        } else if ("char".equalsIgnoreCase(token)) {
            return Character.class;
        } else if ("date".equalsIgnoreCase(token)) {
            return Date.class;
        } else if ("spatial".equalsIgnoreCase(token)) {
            return SimpleSpatialDataWrapper.class;
        } else if ("json".equalsIgnoreCase(token)) {
            return SimpleJsonDataWrapper.class;
        } else if ("rdf".equalsIgnoreCase(token)) {
            return SimpleRdfDataWrapper.class;
        } else {
            return String.class;
        }
    }

    /**
     * Converts one cell to an object of the mapping's class, trying the classes in the order
     * shown; isAssignableFrom lets subclasses of a listed class use that branch. Each branch
     * stores its fallback first, so the fallback is returned after a parse failure the listener
     * allows. Parse failures reach handleError with the record number as progress and the cell as
     * the offending value. An unmapped class throws at once, without consulting the listener.
     */
    private static Object parseTokenToObject(ColumnToAttrMapping ctam, String csvToken, DateFormat[] dateFormats,
            long progress, DataConverterListener dcl) {
        Object value = null;
        if (ms_bDebug) {
            ms_log.debug("parseTokenToObject: started with columnToAttrMapping ");
            ms_log.debug("parseTokenToObject: started with  token ");
        }

        // explicitly order by priority
        try {
            // The callers in this class pass only non-null cells here, so the null report below
            // fires only for other callers.
            if (ctam.getDTClass() == String.class) {
                value = FALLBACK_STRING;
                if (csvToken != null) {
                    value = csvToken;
                } else {
                    handleError(dcl, progress, csvToken, "parseTokenToObject: null value for attribute ");
                }
            } else if (Float.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_FLOAT;
                // Uses standard Java parsing: "1.5" gives 1.5f, while "abc" throws
                // NumberFormatException, which is caught below, leaving the fallback 0.0f if the
                // listener continues.
                value = Float.parseFloat(csvToken);
            } else if (Integer.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_INTEGER;
                // parseInt rejects "1.0" and values outside the 32-bit range such as "3000000000";
                // either case leaves the fallback 0.
                value = Integer.parseInt(csvToken);
            } else if (Double.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_DOUBLE;
                value = Double.parseDouble(csvToken);
            } else if (Long.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_LONG;
                value = Long.parseLong(csvToken);
            } else if (Short.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_SHORT;
                // Shorts run from -32768 to 32767, so "40000" fails and leaves 0.
                value = Short.parseShort(csvToken);
            } else if (Byte.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_BYTE;
                // Bytes run from -128 to 127, so "200" fails and leaves 0.
                value = Byte.parseByte(csvToken);
            } else if (Character.class.isAssignableFrom(ctam.getDTClass())) {
                // Only the first character is kept: "abc" gives 'a'. An empty token, a quoted
                // empty field, keeps the fallback.
                value = FALLBACK_CHAR;
                if (!csvToken.isEmpty()) {
                    value = Character.valueOf(csvToken.charAt(0));
                } else {
                    handleError(dcl, progress, csvToken, "parseTokenToObject: empty value for attribute ");
                }
            } else if (Boolean.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_BOOLEAN;
                // parseBoolean never fails. Only "true", in any letter case, gives true; every
                // other text, such as "yes" or "1", gives false without an error.
                value = Boolean.parseBoolean(csvToken);
            } else if (Date.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_DATE;
                boolean parseSucceded = false;
                ParseException pex = null;
                int iStart = 0;
                // Slot 0 holds the caller's format and is null when none was given. In that case
                // the loop starts at the first built-in format.
                if (dateFormats[iStart] == null) {
                    ++iStart;
                }
                // will go over the date formats and try to parse them one by one
                // exit when it finds a format that works or throw exception
                for (int idx = iStart; idx < dateFormats.length; ++idx) {
                    try {
                        if (dateFormats[idx] != null) {
                            // Each format parses the unescaped cell, and the first one that
                            // succeeds wins, so earlier formats take precedence when several
                            // accept the text. DateFormat.parse may stop before the end of the
                            // text and ignore what follows.
                            value = dateFormats[idx].parse(OraclePropertyGraphUtilsBase.unescape(csvToken));
                            parseSucceded = true;
                            pex = null;
                            break;
                        }
                    } catch (ParseException pe) {
                        pex = pe;
                    }
                }
                if (!parseSucceded) {
                    // Only the exception from the last format tried is rethrown. The catch below
                    // turns it into a handleError report naming the attribute and its type.
                    throw pex;
                }
            } else if (SimpleSpatialDataWrapper.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_SPATIAL_WRAPPER;
                // The wrapper factories receive the raw cell text; this method adds no check of
                // its own.
                value = SimpleSpatialDataWrapper.getInstance(csvToken);
            } else if (SimpleJsonDataWrapper.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_JSON_WRAPPER;
                value = SimpleJsonDataWrapper.getInstance(csvToken);
            } else if (SimpleRdfDataWrapper.class.isAssignableFrom(ctam.getDTClass())) {
                value = FALLBACK_RDF_WRAPPER;
                value = SimpleRdfDataWrapper.getInstance(csvToken);
            } else {
                // Unchecked, so it is not caught below and ends the conversion without consulting
                // the listener.
                throw new OraclePropertyGraphException(
                        "parseTokenToObject: Unknown value type : " + ctam.getDTClass().getName());
            }
        } catch (ParseException ex) {
            handleError(dcl, progress, csvToken,
                    "parseTokenToObject: hit ParseException with value " + csvToken + " for attribute "
                            + ctam.getAttrName() + " to " + ctam.getDTClass());
        } catch (NumberFormatException ex) {
            handleError(dcl, progress, csvToken, "parseTokenToObject: hit NumberFormatException with value ");
        }

        if (ms_bDebug) {
            ms_log.debug("parseTokenToObject: value object is ");
        }

        return value;
    }

    /**
     * Reports one problem. The message is logged at debug level. With no listener, it throws
     * OraclePropertyGraphException at once. With a listener, it raises lErrors first and passes
     * the new count, the record number and the offending value to continueOnError, throwing if the
     * answer is false. Returning normally means the caller goes on with its fallback or partial
     * result.
     */
    private static void handleError(DataConverterListener dcl, long progress, Object offender, String message) {
        if (ms_log.isDebugEnabled()) {
            ms_log.debug(message);
        }
        if (dcl != null) {
            // increase error counter
            ++lErrors;
            if (!dcl.continueOnError(lErrors, progress, offender, message)) {
                throw new OraclePropertyGraphException(message);
            }
        } else {
            throw new OraclePropertyGraphException(message);
        }
    }

    // ************************************************** to OPE
    /**
     * convert CSV to OPE using the default delimiter and quotation characters
     */
    public static void convertCSV2OPE(InputStream inCSV, String eidColName, long lOffsetEID, String svidColName,
            String dvidColName, boolean hasEdgeLabelCol, String elColName, ColumnToAttrMapping[] ctams, int dop,
            long lOffsetLines, DateFormat dateFormat, OutputStream opeOS, DataConverterListener dcl) {
        convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, hasEdgeLabelCol, elColName, ctams, dop,
                FIELD_DELIMITER.charAt(0), '\"', lOffsetLines, dateFormat, false, opeOS, dcl);
    }

    /**
     * convert CSV to OPE using the default delimiter and quotation characters; don't use date format
     */
    public static void convertCSV2OPE(InputStream inCSV, String eidColName, long lOffsetEID, String svidColName,
            String dvidColName, boolean hasEdgeLabelCol, String elColName, ColumnToAttrMapping[] ctams, int dop,
            long lOffsetLines, OutputStream opeOS, DataConverterListener dcl) {
        convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, hasEdgeLabelCol, elColName, ctams, dop,
                FIELD_DELIMITER.charAt(0), '\"', lOffsetLines, (DateFormat) null, false, opeOS, dcl);
    }

    /**
     * convert CSV to OPE without multiline records
     */
    public static void convertCSV2OPE(InputStream inCSV, String eidColName, long lOffsetEID, String svidColName,
            String dvidColName, boolean hasEdgeLabelCol, String elColName, ColumnToAttrMapping[] ctams, int dop,
            char delimiterChar, char quotationChar, long lOffsetLines, DateFormat dateFormat, OutputStream opeOS,
            DataConverterListener dcl) {
        convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, hasEdgeLabelCol, elColName, ctams, dop,
                delimiterChar, quotationChar, lOffsetLines, dateFormat, false, opeOS, dcl);
    }

    /**
     * convert CSV to OPE with allowMultiline and no source and destination offset
     */
    public static void convertCSV2OPE(InputStream inCSV, String eidColName, long lOffsetEID, String svidColName,
            String dvidColName, boolean hasEdgeLabelCol, String elColName, ColumnToAttrMapping[] ctams, int dop,
            char delimiterChar, char quotationChar, long lOffsetLines, DateFormat dateFormat, boolean allowMultiline,
            OutputStream opeOS, DataConverterListener dcl) {
        // Passes 0 as the shared vertex offset, so source and destination ids are not shifted.
        convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, 0, hasEdgeLabelCol, elColName, ctams,
                dop, delimiterChar, quotationChar, lOffsetLines, dateFormat, allowMultiline, opeOS, dcl);
    }

    /**
     * convert CSV to OPE with allowMultiline and applying the same source and destination offset
     */
    public static void convertCSV2OPE(InputStream inCSV, String eidColName, long lOffsetEID, String svidColName,
            String dvidColName, long lOffsetVID, boolean hasEdgeLabelCol, String elColName, ColumnToAttrMapping[] ctams,
            int dop, char delimiterChar, char quotationChar, long lOffsetLines, DateFormat dateFormat,
            boolean allowMultiline, OutputStream opeOS, DataConverterListener dcl) {
        // Uses the same offset for both the source and destination ends.
        convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, lOffsetVID, lOffsetVID, hasEdgeLabelCol,
                elColName, ctams, dop, delimiterChar, quotationChar, lOffsetLines, dateFormat, allowMultiline, opeOS,
                dcl);
    }

    /**
     * convert CSV to OPE with allowMultiline and separate source and destination offsets
     */
    public static void convertCSV2OPE(InputStream inCSV, String eidColName, long lOffsetEID, String svidColName,
            String dvidColName, long lOffsetSVID, long lOffsetDVID, boolean hasEdgeLabelCol, String elColName,
            ColumnToAttrMapping[] ctams, int dop, char delimiterChar, char quotationChar, long lOffsetLines,
            DateFormat dateFormat, boolean allowMultiline, OutputStream opeOS, DataConverterListener dcl) {
        // Packs the positional arguments into a CSV2OPEConfig and hands it to the config-driven
        // converter, which does all the work.
        CSV2OPEConfig config = (CSV2OPEConfig) new CSV2OPEConfig().setEidColumnName(eidColName).setOffsetEID(lOffsetEID)
                .setSvidColumnName(svidColName).setDvidColumnName(dvidColName).setOffsetSVID(lOffsetSVID)
                .setOffsetDVID(lOffsetDVID).setHasEdgeLabelColumn(hasEdgeLabelCol).setElColumnName(elColName)
                .setCtams(ctams).setDop(dop).setDelimiterChar(delimiterChar).setQuotationChar(quotationChar)
                .setOffsetLines(lOffsetLines).setDateFormat(dateFormat).setAllowMultiLine(allowMultiline).setDcl(dcl);

        convertCSV2OPE(inCSV, config, opeOS);
    }

    /**
     * Converts each record into edge lines on opeOS: one line per non-null property column, or one
     * bare line when the row has none. Each line starts with the edge id, the source and
     * destination vertex ids, and the label, followed by any property fields. Reading follows the
     * vertex converter: an optional header, then lOffsetLines skipped records, then every
     * remaining record. opeOS is flushed but not closed.
     */
    public static void convertCSV2OPE(InputStream inCSV, CSV2OPEConfig config, OutputStream opeOS) {
        String eidColName = config.getEidColumnName();
        long lOffsetEID = config.getOffsetEID();
        String svidColName = config.getSvidColumnName();
        String dvidColName = config.getDvidColumnName();
        long lOffsetSVID = config.getOffsetSVID();
        long lOffsetDVID = config.getOffsetDVID();
        boolean hasEdgeLabelCol = config.hasEdgeLabelColumn();
        String elColName = config.getElColumnName();
        ColumnToAttrMapping[] ctams = config.getCtams();
        char delimiterChar = config.getDelimiterChar();
        char quotationChar = config.getQuotationChar();
        long lOffsetLines = config.getOffsetLines();
        DateFormat dateFormat = config.getDateFormat();
        boolean allowMultiline = config.allowsMultiLine();
        DataConverterListener dcl = config.getDcl();
        boolean allowExtraFields = config.allowsExtraFields();

        // delimiters
        byte[] baFieldDelimiter, baRecordDelimiter;
        try {
            baFieldDelimiter = FIELD_DELIMITER.getBytes(CHARSET);
            baRecordDelimiter = RECORD_DELIMITER.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new OraclePropertyGraphException(e);
        }
        byte[] baEscapedSpaceDelimiter = HelperUtilities.escape(SPACE_DELIMITER);

        DateFormat[] dateFormats = new DateFormat[OraclePropertyGraphBase.CSV_DATE_TIME_FORMATS.length + 1];
        dateFormats[0] = dateFormat;
        for (int idx = 0; idx < OraclePropertyGraphBase.CSV_DATE_TIME_FORMATS.length; ++idx) {
            dateFormats[idx + 1] = new SimpleDateFormat(OraclePropertyGraphBase.CSV_DATE_TIME_FORMATS[idx]);
        }
        SimpleDateFormat opgDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        BufferedReader brIn;
        try {
            brIn = new BufferedReader(new InputStreamReader(inCSV, CHARSET), 1024 * 1024);
        } catch (UnsupportedEncodingException e) {
            throw new OraclePropertyGraphException(e);
        }

        // reset error count
        lErrors = 0l;
        String szCsvRecord = "";
        String szPropertyKey = null;
        Object value = null;

        // With no mapping supplied, the first record is the header and is consumed here. It does
        // not count toward lOffsetLines or the record numbers.
        if (ctams == null) {
            try {
                szCsvRecord = readCsvRecord(brIn, allowMultiline, quotationChar);
            } catch (IOException ioe) {
                throw new OraclePropertyGraphException(ioe);
            }
            ctams = parseHeaderToColumnToAttrMappings(szCsvRecord, delimiterChar);
        }

        // map id location
        int idColumnPosition = -1;
        // The edge id column is optional and found by name, with an explicit column position
        // overriding the index. If it is not found, ids come from record numbers plus lOffsetEID.
        if (eidColName != null) {
            for (int i = 0; i < ctams.length; i++) {
                if (ctams[i].getAttrName().equals(eidColName)) {
                    if (ctams[i].getColumnPosition() != -1) {
                        idColumnPosition = ctams[i].getColumnPosition();
                    } else {
                        idColumnPosition = i;
                    }
                    break;
                }
            }
        }

        // map source location
        int vSourcePosition = -1;
        // Source and destination columns are required. A missing one throws
        // IllegalArgumentException before any record is read, unlike the optional id and label
        // columns. The first mapping with the name wins.
        for (int i = 0; i < ctams.length; i++) {
            if (ctams[i].getAttrName().equals(svidColName)) {
                if (ctams[i].getColumnPosition() != -1) {
                    vSourcePosition = ctams[i].getColumnPosition();
                } else {
                    vSourcePosition = i;
                }
                break;
            }
        }

        if (vSourcePosition == -1) {
            throw new IllegalArgumentException(
                    "SVID must be defined in the CSV file, column " + svidColName + " not found ");
        }

        // map destination location
        int vDestinationPosition = -1;
        for (int i = 0; i < ctams.length; i++) {
            if (ctams[i].getAttrName().equals(dvidColName)) {
                if (ctams[i].getColumnPosition() != -1) {
                    vDestinationPosition = ctams[i].getColumnPosition();
                } else {
                    vDestinationPosition = i;
                }
                break;
            }
        }

        if (vDestinationPosition == -1) {
            throw new IllegalArgumentException(
                    "DVID must be defined in the CSV file, column " + dvidColName + " not found ");
        }

        // verify if there is a column with edge label info
        int labelPosition = -1;
        // If hasEdgeLabelCol is off, or the column is not found, elColName itself is written as
        // every edge's label.
        if (hasEdgeLabelCol) {
            for (int i = 0; i < ctams.length; i++) {
                if (ctams[i].getAttrName().equals(elColName)) {
                    if (ctams[i].getColumnPosition() != -1) {
                        labelPosition = ctams[i].getColumnPosition();
                    } else {
                        labelPosition = i;
                    }
                    break;
                }
            }
        }

        // Record numbering matches the vertex converter: skipped records count, and the header
        // does not.
        long lLineIdx = 0;
        try {
            // skip appropriate number of lines
            while (lLineIdx < lOffsetLines && (szCsvRecord = readCsvRecord(brIn, allowMultiline, quotationChar)) != null) {
                ++lLineIdx;
            }
        } catch (IOException e) {
            handleError(dcl, lLineIdx, szCsvRecord, "convertCSV2OPE: hit IOException.");
        }

        // buffer the output and write it to the output stream in chunks
        // to keep mem usage low but minimize flush impact
        boolean edgeHasKV;
        Long eid = null;
        // Stays -1, so only end of input stops the loop below.
        long lSrcMaxlines = -1l;
        // Output is buffered in memory and copied to opeOS in chunks above 12 MiB, as in the
        // vertex converter.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(16 * 1024 * 1024);
        try {
            while ((lSrcMaxlines == -1 || lLineIdx < lSrcMaxlines)
                    && (szCsvRecord = readCsvRecord(brIn, allowMultiline, quotationChar)) != null) {
                ++lLineIdx;
                if (dcl != null && lLineIdx % dcl.reportProgressFrequency() == 0l) {
                    dcl.progressTo(lLineIdx, "convertCSV2OPE: done to " + lLineIdx);
                }
                // expected length covers the largest explicit column position
                int expectedLength = ctams.length;
                // Covers the largest explicit column position, so every mapped position has a slot
                // in the token array.
                for (int idx = 0; idx < ctams.length; idx++) {
                    if ((ctams[idx].getColumnPosition() + 1) > expectedLength) {
                        expectedLength = ctams[idx].getColumnPosition() + 1;
                    }
                }
                String[] csvEdgeTokens = splitEscapedStringValues(lLineIdx, szCsvRecord, ctams, delimiterChar,
                        quotationChar, allowExtraFields, expectedLength, dcl);

                edgeHasKV = false;
                for (int i = 0; i < ctams.length; i++) {
                    int valueColumnPosition = i;
                    if (ctams[i].getColumnPosition() != -1) {
                        valueColumnPosition = ctams[i].getColumnPosition();
                    }
                    // Here the label column is also left out of the property check, as in the
                    // vertex path.
                    if (valueColumnPosition != idColumnPosition && valueColumnPosition != vSourcePosition
                            && valueColumnPosition != vDestinationPosition && valueColumnPosition != labelPosition
                            && csvEdgeTokens[valueColumnPosition] != null) {
                        // This flag chooses between the bare edge line and the per-property lines
                        // below.
                        edgeHasKV = true;
                        break;
                    }
                }

                // check idColumn
                eid = null;
                // Rows with an empty id cell, source or destination are dropped without an error.
                // The edge id is worked out first but not used for such rows.
                if (idColumnPosition != -1) {
                    // the idColumn was defined
                    if (csvEdgeTokens[idColumnPosition] == null) {
                        continue;
                    }
                    Long longID = parseTokenToID(csvEdgeTokens[idColumnPosition]);
                    eid = longID + lOffsetEID;
                } else {
                    // For example, with lOffsetLines 0 and lOffsetEID 500, the fifth record gets
                    // edge id 505.
                    eid = lLineIdx + lOffsetEID;
                }

                // add the offsets
                if (csvEdgeTokens[vSourcePosition] == null) {
                    continue;
                }
                // Endpoint cells go through parseTokenToID, like vertex id cells, and are then
                // shifted by their own offset. Equal cell text with equal offsets therefore gives
                // equal ids in the vertex and edge outputs; for example, "7" with offset 1000
                // becomes 1007.
                Long vSourceId = parseTokenToID(csvEdgeTokens[vSourcePosition]) + lOffsetSVID;
                if (csvEdgeTokens[vDestinationPosition] == null) {
                    continue;
                }
                Long vDestinationId = parseTokenToID(csvEdgeTokens[vDestinationPosition]) + lOffsetDVID;

                // when edge does not have any properties, write an edge without properties
                if (!edgeHasKV) {
                    // The bare edge line holds eid, svid, dvid and label, then the escaped space
                    // key and four empty value fields. Unlike vertex lines, the label always sits
                    // before the key.
                    try {
                        baos.write(eid.toString().getBytes(CHARSET));
                        baos.write(baFieldDelimiter);
                        baos.write(vSourceId.toString().getBytes(CHARSET));
                        baos.write(baFieldDelimiter);
                        baos.write(vDestinationId.toString().getBytes(CHARSET));
                        baos.write(baFieldDelimiter);
                        if (labelPosition != -1) {
                            baos.write(HelperUtilities.escape(csvEdgeTokens[labelPosition]));
                        } else {
                            baos.write(HelperUtilities.escape(elColName));
                        }
                        baos.write(baFieldDelimiter);
                        baos.write(baEscapedSpaceDelimiter);
                        baos.write(baFieldDelimiter);
                        baos.write(baFieldDelimiter);
                        baos.write(baFieldDelimiter);
                        baos.write(baFieldDelimiter);
                        baos.write(baRecordDelimiter);
                    } catch (IOException ioe) {
                        handleError(dcl, lLineIdx, szCsvRecord, "convertCSV2OPE: hit IOException writing empty edge.");
                    }
                    continue;
                }

                // Each property column yields its own line, repeating the edge id, both endpoints
                // and the label.
                for (int i = 0; i < ctams.length; i++) {
                    int valueColumnPosition = i;
                    if (ctams[i].getColumnPosition() != -1) {
                        valueColumnPosition = ctams[i].getColumnPosition();
                    }
                    // When a label column exists but is empty in this row, no property line is
                    // written. Because the row still counted as having properties, such a row
                    // produces no output at all.
                    if (valueColumnPosition != idColumnPosition && valueColumnPosition != vSourcePosition
                            && valueColumnPosition != vDestinationPosition && valueColumnPosition != labelPosition
                            && csvEdgeTokens[valueColumnPosition] != null
                            && (labelPosition == -1 || csvEdgeTokens[labelPosition] != null)) {
                        try {
                            baos.write(eid.toString().getBytes(CHARSET));
                            baos.write(baFieldDelimiter);
                            baos.write(vSourceId.toString().getBytes(CHARSET));
                            baos.write(baFieldDelimiter);
                            baos.write(vDestinationId.toString().getBytes(CHARSET));
                            baos.write(baFieldDelimiter);
                            if (labelPosition != -1) {
                                baos.write(HelperUtilities.escape(csvEdgeTokens[labelPosition]));
                            } else {
                                baos.write(HelperUtilities.escape(elColName));
                            }
                            baos.write(baFieldDelimiter);

                            szPropertyKey = ctams[i].getAttrName();
                            if (szPropertyKey == null || szPropertyKey.isEmpty()) {
                                // make sure it is not null or empty
                                szPropertyKey = SPACE_DELIMITER;
                            }
                            baos.write(HelperUtilities.escape(szPropertyKey));
                            baos.write(baFieldDelimiter);

                            // not all types can be easily converted
                            value = parseTokenToObject(ctams[i], csvEdgeTokens[valueColumnPosition], dateFormats,
                                    lLineIdx, dcl);
                            // The value fields follow the key; dates are formatted with
                            // opgDateFormat.
                            ExporterUtils.writeValue(baos, value, baFieldDelimiter, opgDateFormat);

                            baos.write(baRecordDelimiter);
                        } catch (IOException ioe) {
                            handleError(dcl, lLineIdx, szCsvRecord, "convertCSV2OPV: hit IOException writing property.");
                        }
                        // Checked after each complete line, so each chunk copied to opeOS ends on
                        // a line boundary.
                        if (baos.size() > 12 * 1024 * 1024) {
                            baos.flush();
                            synchronized (opeOS) {
                                baos.writeTo(opeOS);
                                baos.reset();
                            }
                        }
                    }
                }
            }
            // Copies what remains in the buffer and flushes the stream while holding its monitor.
            baos.flush();
            synchronized (opeOS) {
                baos.writeTo(opeOS);
                baos.reset();
                opeOS.flush();
            }
        } catch (IOException e) {
            handleError(dcl, lLineIdx, szCsvRecord, "convertCSV2OPV: hit IOException.");
        }
        try {
            opeOS.flush();
        } catch (IOException e) {
            // A failed final flush is only logged; it is not reported to the listener.
            ms_log.error("hit IOException when flushing edges from csv to ope");
        }
    }

    /**
     * Converts one CSV whose rows each name several vertices and one edge. A first pass writes
     * each distinct vertex id cell to a temporary vertex file and copies every record to a
     * temporary edge file. convertCSV2OPV then runs on the vertex file into opVOS, and
     * convertCSV2OPE runs on the edge file into opEOS with the caller's config. This method
     * changes the caller's config object: ctams when taken from the header, allowExtraFields set
     * to true, and offsetLines set to 0.
     */
    public static void convertCSV2OPG(InputStream inCSV, CSV2OPGConfig config, OutputStream opVOS, OutputStream opEOS)
            throws IOException {
        ms_log.debug("CSV2OPG: start");
        //Get parameters from config object for easy handling
        ColumnToAttrMapping[] ctams = config.getCtams();
        char delimiterChar = config.getDelimiterChar();
        char quotationChar = config.getQuotationChar();
        long lOffsetLines = config.getOffsetLines();
        boolean allowMultiline = config.allowsMultiLine();
        DataConverterListener dcl = config.getDcl();
        boolean allowExtraFields = config.allowsExtraFields();
        String[] vidColumnNames = config.getVidColumnNames();
        long offsetVIDs = config.getOffsetVIDs();

        // At least one vertex column is required. Each must match a mapping by name, or
        // IllegalArgumentException is thrown before any temporary file is created.
        if (vidColumnNames == null || vidColumnNames.length == 0) {
            throw new IllegalArgumentException("At least one vertices column must be provided");
        }

        BufferedReader brIn;
        try {
            brIn = new BufferedReader(new InputStreamReader(inCSV, CHARSET), 1024 * 1024);
        } catch (UnsupportedEncodingException e) {
            throw new OraclePropertyGraphException(e);
        }

        // reset error count
        lErrors = 0l;

        // Unlike the other converters, this method stores the parsed header back into config.
        String szCsvRecord = "";
        if (ctams == null) {
            try {
                szCsvRecord = readCsvRecord(brIn, allowMultiline, quotationChar);
            } catch (IOException ioe) {
                throw new OraclePropertyGraphException(ioe);
            }
            ctams = parseHeaderToColumnToAttrMappings(szCsvRecord, delimiterChar);
            config.setCtams(ctams);
        }

        // map id location
        int[] verticesIdsPositions = new int[vidColumnNames.length];
        // Each named column maps to its explicit position, or to its mapping index when the
        // position is -1. The first mapping with that name wins.
        for (int i = 0; i < verticesIdsPositions.length; i++) {
            // -1 marks a column that was not found
            verticesIdsPositions[i] = -1;
            for (int j = 0; j < ctams.length; j++) {
                if (ctams[j].getAttrName().equals(vidColumnNames[i])) {
                    if (ctams[j].getColumnPosition() != -1) {
                        verticesIdsPositions[i] = ctams[j].getColumnPosition();
                    } else {
                        verticesIdsPositions[i] = j;
                    }
                    break;
                }
            }
            if (verticesIdsPositions[i] == -1) {
                throw new IllegalArgumentException(
                        "All vertices ids must be defined in the CSV file, column " + vidColumnNames[i] + " not found ");
            }
        }

        // Offset lines are skipped here in the first pass, so neither temporary file contains
        // them; both later passes therefore use an offset of 0.
        long lLineIdx = 0;
        try {
            // skip appropriate number of lines
            while (lLineIdx < lOffsetLines && (szCsvRecord = readCsvRecord(brIn, allowMultiline, quotationChar)) != null) {
                ++lLineIdx;
            }
        } catch (IOException e) {
            handleError(dcl, lLineIdx, szCsvRecord, "convertCSV2OPG: hit IOException.");
        }

        //Create temp files
        String prefix = UUID.randomUUID().toString();
        // Both temporary files share one random UUID prefix in java.io.tmpdir, so separate calls
        // write to separate files.
        String vertexFileName = FilenameUtils.normalize(System.getProperty("java.io.tmpdir") + "/" + prefix + ".v.csv");
        File tmpFileVertices = new File(vertexFileName);
        String edgeFileName = FilenameUtils.normalize(System.getProperty("java.io.tmpdir") + "/" + prefix + ".e.csv");
        File tmpFileEdges = new File(edgeFileName);
        BufferedOutputStream osTmpVertices = null;
        BufferedOutputStream osTmpEdges = null;
        FileOutputStream fosVertices = null;
        FileOutputStream fosEdges = null;

        //set of unique vertices ids
        HashSet<String> vids = new HashSet<>();
        // Distinct ids are tracked as raw cell text in memory for the whole input, so an id
        // repeated across rows and columns is written once. "1" and "01" count as different texts.
        long lSrcMaxlines = -1;

        try {
            // split the records into a vertex file and an edge file
            fosVertices = new FileOutputStream(vertexFileName);
            // Each FileOutputStream is wrapped in a BufferedOutputStream; the buffered wrapper
            // receives the writes.
            osTmpVertices = new BufferedOutputStream(fosVertices);
            fosEdges = new FileOutputStream(edgeFileName);
            osTmpEdges = new BufferedOutputStream(fosEdges);
            while ((lSrcMaxlines == -1 || lLineIdx < lSrcMaxlines)
                    && (szCsvRecord = readCsvRecord(brIn, allowMultiline, quotationChar)) != null) {
                ++lLineIdx;
                if (dcl != null && lLineIdx % dcl.reportProgressFrequency() == 0l) {
                    dcl.progressTo(lLineIdx, "convertCSV2OPG: done to " + lLineIdx);
                }
                // expected length covers the largest explicit column position
                int expectedLength = ctams.length;
                for (int idx = 0; idx < ctams.length; idx++) {
                    if ((ctams[idx].getColumnPosition() + 1) > expectedLength) {
                        expectedLength = ctams[idx].getColumnPosition() + 1;
                    }
                }
                String[] csvTokens = splitEscapedStringValues(lLineIdx, szCsvRecord, ctams, delimiterChar,
                        quotationChar, allowExtraFields, expectedLength, dcl);
                //Split the vertices
                //Loop over all the vertices columns
                for (int i = 0; i < verticesIdsPositions.length; i++) {
                    // An empty vertex column names no vertex; the edge pass skips its row too.
                    if (csvTokens[verticesIdsPositions[i]] == null) {
                        continue;
                    }
                    // HashSet.add returns true only the first time a given text is added, so only
                    // new ids reach the vertex file.
                    boolean isNewVertexId = vids.add(csvTokens[verticesIdsPositions[i]]);
                    if (isNewVertexId) {
                        String id = csvTokens[verticesIdsPositions[i]];
                        // A value holding the delimiter, the quote or a newline is requoted with
                        // doubled quotes, which splitEscapedStringValues reads back.
                        if (csvTokens[verticesIdsPositions[i]].contains("" + delimiterChar)
                                || csvTokens[verticesIdsPositions[i]].contains("" + quotationChar)
                                || csvTokens[verticesIdsPositions[i]].contains("\n")) {
                            // Example with a comma delimiter and double quotes: the cell a,"b is
                            // written as "a,""b", which the vertex pass splits back into a,"b.
                            id = quotationChar
                                    + id.replace("" + quotationChar, "" + quotationChar + quotationChar)
                                    + quotationChar;
                        }
                        osTmpVertices.write(id.getBytes(CHARSET));
                        // With keepsOriginalID, the same text is written twice: once for the vid
                        // column and once for the original-id property column.
                        if (config.keepsOriginalID()) {
                            osTmpVertices.write(("" + delimiterChar).getBytes(CHARSET));
                            osTmpVertices.write(id.getBytes(CHARSET));
                        }
                        osTmpVertices.write("\n".getBytes(CHARSET));
                    }
                }
                //After processing all the vertices, write the entire line into the edges file
                osTmpEdges.write(szCsvRecord.getBytes(CHARSET));
                // The record is copied as read, quotes included, with "\n" replacing its original
                // line end, so the edge pass sees the same fields. A multiline record is read back
                // as one record only when allowMultiline is set; both passes share that setting.
                osTmpEdges.write("\n".getBytes(CHARSET));
            }
            osTmpVertices.flush();
            osTmpEdges.flush();
        } catch (IOException e) {
            // If the listener continues, the later passes convert whatever reached the temporary
            // files before the failure.
            handleError(dcl, lLineIdx, szCsvRecord, "convertCSV2OPG: hit IOException.");
        } finally {
            // The streams are closed whether or not the first pass finished; the passes below
            // reopen the files for reading.
            if (osTmpVertices != null) {
                OraclePropertyGraphUtilsBase.quietlyClose(osTmpVertices);
            }
            if (osTmpEdges != null) {
                OraclePropertyGraphUtilsBase.quietlyClose(osTmpEdges);
            }
            if (fosVertices != null) {
                OraclePropertyGraphUtilsBase.quietlyClose(fosVertices);
            }
            if (fosEdges != null) {
                OraclePropertyGraphUtilsBase.quietlyClose(fosEdges);
            }
        }

        //Process the vertices chunk
        ColumnToAttrMapping[] ctamsTmpVertices;
        // The vertex file has one column, vid, or two when the original id is kept. Both are typed
        // String, so the cell text is written unchanged as the property value.
        if (config.keepsOriginalID()) {
            ctamsTmpVertices = new ColumnToAttrMapping[2];
        } else {
            ctamsTmpVertices = new ColumnToAttrMapping[1];
        }

        //VID ColumnToAttrMapping
        try {
            ctamsTmpVertices[0] = ColumnToAttrMapping.getInstance("vid", Class.forName("java.lang.String"));
            if (config.keepsOriginalID()) {
                //originalID ColumnToAttrMapping
                ctamsTmpVertices[1] = ColumnToAttrMapping.getInstance(config.getOriginalIDName(),
                        Class.forName("java.lang.String"));
            }
        } catch (ClassNotFoundException e) {
            throw new OraclePropertyGraphException(e);
        }

        // No label is set, so vertex lines carry no label field. Without keepsOriginalID, each
        // vertex has only its id column and becomes one bare line; with it, each vertex gets one
        // property line holding its original text. Extra fields are rejected because the vertex
        // file holds exactly the mapped columns.
        CSV2OPVConfig configVertices = new CSV2OPVConfig();
        configVertices.setCtams(ctamsTmpVertices);
        configVertices.setDop(config.getDop());
        configVertices.setDelimiterChar(delimiterChar);
        configVertices.setQuotationChar(quotationChar);
        configVertices.setOffsetLines(0);
        configVertices.setDateFormat(config.getDateFormat());
        configVertices.setAllowMultiLine(allowMultiline);
        configVertices.setAllowExtraFields(false);
        configVertices.setDcl(config.getDcl());
        configVertices.setVidColumnName("vid");
        // offsetVIDs is added to every parsed vertex id. The edge pass instead applies the source
        // and destination offsets held in config.
        configVertices.setOffsetVID(offsetVIDs);

        //Process Vertices Chunk
        BufferedInputStream isTmpVertices = null;
        // Declared here and opened after the vertex pass, so the edge file is read only once all
        // vertices are written.
        BufferedInputStream isTmpEdges = null;
        try {
            isTmpVertices = new BufferedInputStream(new FileInputStream(tmpFileVertices));
            OraclePropertyGraphCSVConverter.convertCSV2OPV(isTmpVertices, configVertices, opVOS);
        } finally {
            if (isTmpVertices != null) {
                OraclePropertyGraphUtilsBase.quietlyClose(isTmpVertices);
            }
        }

        // Both settings change the caller's config. Records with more fields than ctams maps are
        // accepted here, and offsetLines is 0 because skipped records never reached the edge file.
        config.setAllowExtraFields(true);
        config.setOffsetLines(0);

        //Process edges Chunk            
        try {
            isTmpEdges = new BufferedInputStream(new FileInputStream(tmpFileEdges));
            // config holds the caller's ctams or those read from the header, so convertCSV2OPE reads
            // every edge record as data.
            OraclePropertyGraphCSVConverter.convertCSV2OPE(isTmpEdges, config, opEOS);
        } finally {
            if (isTmpEdges != null) {
                OraclePropertyGraphUtilsBase.quietlyClose(isTmpEdges);
            }
        }

        try {
            if (tmpFileVertices != null) {
                // The temporary files are deleted only after both passes return. If either pass
                // throws, both files stay in the temporary directory.
                tmpFileVertices.delete();
            }
        } catch (Exception e) {
            throw new OraclePropertyGraphException(e);
        }
        try {
            if (tmpFileEdges != null) {
                tmpFileEdges.delete();
            }
        } catch (Exception e) {
            throw new OraclePropertyGraphException(e);
        }
    }

    /**
     * A Runnable that converts one stream using column "vid" as the vertex id, with no offsets, no
     * skipped lines, the default comma and quote, and no listener, so the first data error throws
     * out of run. It closes its input when done but leaves the output stream open.
     */
    static class CSV2OPV implements Runnable {
        InputStream is;
        ColumnToAttrMapping[] ctas;
        OutputStream os;

        public CSV2OPV(InputStream is, ColumnToAttrMapping[] ctas, OutputStream os) {
            this.is = is;
            this.ctas = ctas;
            this.os = os;
        }

        @Override
        public void run() {
            try {
                // The null listener makes handleError throw on any error. A dop of -1 and a null
                // date format are passed through unchanged.
                convertCSV2OPV(is, "vid", 0, ctas, -1, 0, null, os, null);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // A failure to close the input is printed to standard error and not rethrown.
                    e.printStackTrace();
                }
            }
        }
    }
}
