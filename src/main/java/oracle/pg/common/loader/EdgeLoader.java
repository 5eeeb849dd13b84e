/*
 * Parses comma-separated edge lines into an edge id, source and destination vertex ids, a label
 * and one optional property, then passes them to the subclass's loadDataIntoDb. Field positions
 * are fixed constants, exposed through the overridden index getters. Id, label and property
 * extraction are inherited from PropertyGraphLoader, while vertex id parsing is done here. A
 * vertex id that cannot be parsed is counted and handed to the data loader listener, which chooses
 * between stopping and going on with a null id. An interrupt on the loading thread stops a line
 * before it is stored.
 */
package oracle.pg.common.loader;

import java.io.InputStream;
import java.text.SimpleDateFormat;

import oracle.pg.common.OracleEdgeBase;
import oracle.pg.common.OraclePropertyGraphBase;
import oracle.pg.common.loader.exceptions.InvalidIdArgumentException;

/**
 * The EdgeLoader is a PropertyGraphLoader for edges
 */
public abstract class EdgeLoader extends PropertyGraphLoader<OracleEdgeBase> {
    /**
     * Nine fields per edge line. Indexes 0 to 5 are named below; indexes 6 to 8 have no named
     * constant in this class.
     */
    static final int EDGE_ITEMS_PER_LINE = 9;

    private static final int ID_ITEM_INDEX = 0;
    private static final int SVID_ITEM_INDEX = 1;
    private static final int DVID_ITEM_INDEX = 2;
    private static final int EDGE_LABEL_ITEM_INDEX = 3;
    private static final int EDGE_PROPERTY_KEY_ITEM_INDEX = 4;
    private static final int EDGE_PROPERTY_TYPE_ITEM_INDEX = 5;

    /**
     * Taken from config in the four-argument constructor. The task-id-only constructor leaves it
     * false.
     */
    protected boolean skipGhostVertices;


    public EdgeLoader(int taskId, InputStream is, OracleDataLoaderConfigBase config, OraclePropertyGraphBase opg)
            throws Exception {

        super(taskId, is, config, opg);
        m_bVertex = false; // set the flag for loading a edge
        this.skipGhostVertices = config.isSkipGhostVerticesOn();
    }

    /**
     * Builds a loader from a task id alone. No stream, config or graph is passed, and
     * skipGhostVertices stays false.
     */
    public EdgeLoader(int taskId) {
        super(taskId);
        m_bVertex = false; // set the flag for loading a edge

    }


    @Override
    protected String getName() {
        return "EdgeLoader";
    }

    @Override
    protected boolean isValidElementLineSize(int size) {
        // Only an exact match passes: lines with 8 or 10 fields both fail.
        return size == getItemsPerLine();
    }

    @Override
    protected void convertAndStoreLineAsGraphData(long currentLineNumber, String line, SimpleDateFormat sdf) throws Exception {
        // report progress
        reportProgress(currentLineNumber, line);

        // split current line into an array of strings
        String fields[] = line.split(",", -1);

        // validate the line now
        if (!isValidLineSize(currentLineNumber, fields, line)) {
            // The split uses limit -1, which keeps trailing empty strings, so "1,2,3,knows,,,,,"
            // yields 9 fields rather than 4. A line that isValidLineSize rejects returns here
            // without being stored.
            return;
        } //if(!isValidLineSize...

        // Get the edge id
        Long eid = extractIdFromLine(currentLineNumber, fields, line);

        // Get the SVID
        Long svid = extractSVIDFromLine(currentLineNumber, fields, line);

        // Get the DVID
        Long dvid = extractDVIDFromLine(currentLineNumber, fields, line);

        // Get the Edge label
        String label = extractLabelFromLine(currentLineNumber, fields, line);

        // Extract the Edge property name
        String propertyKey = extractPropertyKeyFromLine(currentLineNumber, fields, line);

        // Hook for extracting the Edge property value. It may be null
        Object propertyValue = null;
        // An empty or missing key means the edge has no property. The value column is then not
        // parsed, and null is passed on.
        if(propertyKey != null && !propertyKey.isEmpty()) {
            // Extract the Edge property value
            propertyValue = extractPropertyValueFromLine(currentLineNumber, fields, line, sdf);
        }

        // The check sits after parsing and before storage, so a line parsed on an interrupted
        // thread never reaches loadDataIntoDb. The RuntimeException carries no message.
        if (isTaskFailed()) {
            throw new RuntimeException();
        }

        // svid or dvid can be null here, when continueOnError accepted a vertex id that could not
        // be parsed.
        loadDataIntoDb(eid, svid, dvid, label, propertyKey, propertyValue, currentLineNumber, line, sdf);
    }

    /**
     * Subclasses get the parsed parts together with the raw line, its number and the date format,
     * so they can report problems against the source line.
     */
    protected abstract void loadDataIntoDb(Long eid, Long svid, Long dvid, String label, String propertyKey, Object propertyValue, long currentLineNumber, String line, SimpleDateFormat sdf) throws Exception;

    private Long extractSVIDFromLine(long currentLineNumber, String[] fields, String line) {
        return extractVIDForEdgeFromLine(currentLineNumber, fields, line, InvalidIdArgumentException.Column.SVID, this.getSourceVertexItemIndex());
    }

    private Long extractDVIDFromLine(long currentLineNumber, String[] fields, String line) {
        return extractVIDForEdgeFromLine(currentLineNumber, fields, line, InvalidIdArgumentException.Column.DVID, this.getDestinationVertexItemIndex());
    }

    /**
     * Parses fields[position] with Long.valueOf. A value such as "12a" or an empty field throws
     * NumberFormatException, which becomes an InvalidIdArgumentException naming the SVID or DVID
     * column.
     */
    private Long extractVIDForEdgeFromLine(long currentLineNumber, String[] fields, String line, InvalidIdArgumentException.Column column, int position) {
        String field = fields[position];
        try {
            return Long.valueOf(field);
        } catch (NumberFormatException ex) {
            InvalidIdArgumentException ive = new InvalidIdArgumentException(field, currentLineNumber, line, column, InvalidIdArgumentException.CauseType.INVALID_NUMERIC_VALUE);
            String msg = ive.getMessage();

            // Without a listener, every bad id throws. With one, lErrors[0] is incremented and
            // continueOnError receives that count: false rethrows, and true returns null, so the
            // line goes on with no vertex id.
            if (m_dll != null) {
                lErrors[0]++;
                if (m_dll.continueOnError(lErrors[0], currentLineNumber, line, msg) == false) {
                    throw ive;
                } // if(m_dll...)

                return null;
            } // end if

            throw ive;
        }
    }

    @Override
    protected int getItemsPerLine() {
        return EDGE_ITEMS_PER_LINE;
    }

    private int getSourceVertexItemIndex() {
        return SVID_ITEM_INDEX;
    }

    @Override
    protected int getIDItemIndex() {
        return ID_ITEM_INDEX;
    }

    @Override
    protected int getPropertyTypeItemIndex() {
        return EDGE_PROPERTY_TYPE_ITEM_INDEX;
    }

    @Override
    protected int getPropertyKeyItemIndex() {
        return EDGE_PROPERTY_KEY_ITEM_INDEX;
    }

    @Override
    protected int getLabelItemIndex() {
        return EDGE_LABEL_ITEM_INDEX;
    }

    private int getDestinationVertexItemIndex() {
        return DVID_ITEM_INDEX;
    }

}
