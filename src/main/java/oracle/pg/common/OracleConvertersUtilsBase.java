/*
 * Offers static entry points that turn CSV input streams, or tables read over a JDBC connection,
 * into OPV output keyed by a vertex ID column and OPE output keyed by edge, source and destination
 * ID columns, written to the caller's OutputStream. No state is kept: each overload fills in
 * defaults for the arguments it lacks and forwards the call. CSV overloads go straight to
 * OraclePropertyGraphCSVConverter, while table overloads chain through other overloads here until
 * the fullest ones hand off to RDBMSTableConverter. The usual defaults are a comma delimiter, a
 * double-quote quotation mark, multiline off, a null date format, a null schema and a null
 * BackendConfig.
 */
package oracle.pg.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.text.DateFormat;

import oracle.pg.common.converter.rdbms.RDBMSTableConverter;
import oracle.pg.common.csvconverter.OraclePropertyGraphCSVConverter;

/**
 * Choosing an overload only decides which defaults apply; when two overloads differ just in
 * trailing arguments, the shorter one supplies the fixed values seen in its forwarding call.
 */
public class OracleConvertersUtilsBase
{
    /**
     * Vertex CSV overload that also names a vertex label column; bHasVertexLabelCol and vlColName
     * are forwarded as given, while parsing is fixed to comma-separated, double-quoted,
     * single-line records.
     */
    public static void convertCSV2OPV(InputStream  inCSV, 
            String vidColName,
            boolean   bHasVertexLabelCol,
            String  vlColName,
            long    lOffsetVID, 
            ColumnToAttrMapping[] ctams, 
            int       dop,
            long      lOffsetLines, 
            DateFormat dateFormat,
            OutputStream  opvOS,
            DataConverterListener dcl)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPV(inCSV,vidColName,bHasVertexLabelCol,
                vlColName,lOffsetVID,ctams,dop,',','"',lOffsetLines,
                dateFormat,false,opvOS,dcl);
    }
    
    /**
     * Edge CSV overload with no vertex offset argument: it forwards a vertex ID offset of 0 right
     * after dvidColName, while lOffsetEID is still passed for edge IDs.
     */
    public static final void convertCSV2OPE(InputStream  inCSV, 
            String  eidColName, 
            long    lOffsetEID, 
            String  svidColName,
            String  dvidColName, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            char     delimiterChar,
            char     quotationChar,
            long      lOffsetLines,
            DateFormat dateFormat,
            boolean   allowMultiline,
            OutputStream  opeOS,
            DataConverterListener dcl)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, 
                0,bHasEdgeLabelCol, elColName, ctams, dop, delimiterChar, quotationChar, lOffsetLines, 
                dateFormat,allowMultiline,opeOS,dcl);
    }
    
    /**
     * Uses one offset for both vertex ID columns: lOffsetVID is passed twice, so with lOffsetVID =
     * 1000 the converter receives 1000 as both the source and the destination offset; use the next
     * overload when the two must differ.
     */
    public static final void convertCSV2OPE(InputStream  inCSV, 
            String  eidColName, 
            long    lOffsetEID, 
            String  svidColName,
            String  dvidColName, 
            long    lOffsetVID, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            char     delimiterChar,
            char     quotationChar,
            long      lOffsetLines,
            DateFormat dateFormat,
            boolean   allowMultiline,
            OutputStream  opeOS,
            DataConverterListener dcl)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, 
                lOffsetVID,lOffsetVID,bHasEdgeLabelCol, elColName, ctams, dop, delimiterChar, quotationChar, lOffsetLines, 
                dateFormat,allowMultiline,opeOS,dcl);
    }
    
    /**
     * Fullest edge CSV overload, with separate source and destination offsets; every argument is
     * forwarded unchanged and in the same order to OraclePropertyGraphCSVConverter.
     */
    public static final void convertCSV2OPE(InputStream  inCSV, 
            String  eidColName, 
            long    lOffsetEID, 
            String  svidColName,
            String  dvidColName, 
            long    lOffsetSVID,
            long    lOffsetDVID,
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            char     delimiterChar,
            char     quotationChar,
            long      lOffsetLines,
            DateFormat dateFormat,
            boolean   allowMultiline,
            OutputStream  opeOS,
            DataConverterListener dcl)
    {
        // Arguments are positional and several neighbours share a type, so swapping lOffsetSVID
        // and lOffsetDVID, or svidColName and dvidColName, still compiles but changes the output.
        OraclePropertyGraphCSVConverter.convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, 
                lOffsetSVID,lOffsetDVID,bHasEdgeLabelCol, elColName, ctams, dop, delimiterChar, quotationChar, lOffsetLines, 
                dateFormat,allowMultiline,opeOS,dcl);
    }
    
    /**
     * Vertex CSV overload without a label column; only the vertex ID column, its offset and the
     * column mappings are passed on, with comma delimiter, double quote and multiline off.
     */
    public static final void convertCSV2OPV(InputStream  inCSV, 
            String  vidColName,
            long    lOffsetVID, 
            ColumnToAttrMapping[] ctams, 
            int       dop,
            long      lOffsetLines, 
            DateFormat dateFormat,
            OutputStream  opvOS,
            DataConverterListener dcl)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPV(inCSV,vidColName,lOffsetVID,ctams,
                dop,',','"',lOffsetLines,dateFormat,false,opvOS,dcl);
    }
    
    /**
     * Same as the overload above but forwards a null DateFormat, leaving the null case to the
     * converter.
     */
    public static final void convertCSV2OPV(InputStream  inCSV, 
            String  vidColName,
            long    lOffsetVID, 
            ColumnToAttrMapping[] ctams, 
            int       dop,
            long      lOffsetLines, 
            OutputStream  opvOS,
            DataConverterListener dcl)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPV(inCSV,vidColName,lOffsetVID,ctams,
                dop,',','"',lOffsetLines,null,false,opvOS,dcl);
    }
    
    /**
     * Lets the caller choose the delimiter and quotation characters, for example ';' and '\'' for
     * semicolon-separated input; multiline records stay off.
     */
    public static final void convertCSV2OPV(InputStream  inCSV, 
            String  vidColName,
            long    lOffsetVID, 
            ColumnToAttrMapping[] ctams, 
            int       dop,
            char     delimiterChar,
            char     quotationChar,
            long      lOffsetLines, 
            DateFormat dateFormat,
            OutputStream  opvOS,
            DataConverterListener dcl)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPV(inCSV,vidColName,lOffsetVID,ctams,dop, 
                delimiterChar,quotationChar,lOffsetLines,
                dateFormat,false,opvOS,dcl);
    }
    
    /**
     * Edge CSV overload that forwards no vertex offset at all, so it reaches the converter
     * overload that takes bHasEdgeLabelCol right after dvidColName; delimiter and quotation come
     * from the caller and multiline is off.
     */
    public static final void convertCSV2OPE(InputStream  inCSV, 
            String  eidColName, 
            long    lOffsetEID, 
            String  svidColName,
            String  dvidColName, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            char     delimiterChar,
            char     quotationChar,
            long      lOffsetLines,
            DateFormat dateFormat,
            OutputStream  opeOS,
            DataConverterListener dcl)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, bHasEdgeLabelCol, 
                elColName, ctams, dop, delimiterChar, quotationChar, lOffsetLines, 
                dateFormat,false,opeOS,dcl);
    }
    
    
    /**
     * Like the overload above with the delimiter fixed to ',' and the quotation character to '"'.
     */
    public static final void convertCSV2OPE(InputStream  inCSV, 
            String  eidColName, 
            long    lOffsetEID, 
            String  svidColName,
            String  dvidColName, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            long      lOffsetLines,
            DateFormat dateFormat,
            OutputStream  opeOS,
            DataConverterListener dcl)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, bHasEdgeLabelCol, 
                elColName, ctams, dop, ',', '"', lOffsetLines, 
                dateFormat,false,opeOS,dcl);
    }
    
    /**
     * Adds a null DateFormat on top of the comma and double-quote defaults.
     */
    public static final void convertCSV2OPE(InputStream  inCSV, 
            String  eidColName, 
            long    lOffsetEID, 
            String  svidColName,
            String  dvidColName, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            long      lOffsetLines,
            OutputStream  opeOS,
            DataConverterListener dcl)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, bHasEdgeLabelCol, 
                elColName, ctams, dop, ',', '"', lOffsetLines, 
                null,false,opeOS,dcl);
    }
    
    /**
     * Forwards comma, double quote, a null DateFormat and multiline off, the same call the
     * overload above makes.
     */
    public static final void convertCSV2OPE(InputStream  inCSV, 
            String  eidColName, 
            long    lOffsetEID, 
            String  svidColName,
            String  dvidColName, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            long      lOffsetLines,
            OutputStream  opeOS,
            DataConverterListener dcl,
            BackendConfig         bco)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPE(inCSV, eidColName, lOffsetEID, svidColName, dvidColName, bHasEdgeLabelCol, 
                elColName, ctams, dop, ',', '"', lOffsetLines, 
                null,false,opeOS,dcl);
    }
    
    /**
     * Fullest vertex CSV overload without a label column and the only vertex overload here that
     * lets the caller set allowMultiline; every other vertex CSV overload passes false.
     */
    public static final void convertCSV2OPV(InputStream  inCSV, 
            String  vidColName,
            long    lOffsetVID, 
            ColumnToAttrMapping[] ctams, 
            int       dop,
            char     delimiterChar,
            char     quotationChar,
            long      lOffsetLines, 
            DateFormat dateFormat,
            boolean   allowMultiline,
            OutputStream  opvOS,
            DataConverterListener dcl)
    {
        OraclePropertyGraphCSVConverter.convertCSV2OPV(inCSV,vidColName,lOffsetVID,ctams,dop, 
                delimiterChar,quotationChar,lOffsetLines,
                dateFormat,allowMultiline,opvOS,dcl);
    }
    
///// JDBC  
    //// Edge table 
    public static final void convertRDBMSTable2OPE(Connection conn, //Oracle JDBC conn 
            String      schema, 
            String      rdbmsTableName, 
            String  eidColName, 
            long    lEIDOffset, 
            String  svidColName,
            String  dvidColName, 
            long    lVIDOffset, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opeOS,
            DataConverterListener dcl)
    {
        // Schema-qualified edge table form with one vertex offset: lVIDOffset is passed as both
        // source and destination offset and the BackendConfig is null, landing in the fullest
        // overload below.
        convertRDBMSTable2OPE(conn,schema,rdbmsTableName,eidColName,lEIDOffset,svidColName,dvidColName,
                lVIDOffset,lVIDOffset,bHasEdgeLabelCol,elColName,ctams,dop,opeOS,dcl,null);
    }// end method 
    
    /**
     * Table name only, one vertex offset: forwards to the schema-less overload with separate
     * offsets, passing lVIDOffset for both, and that overload then adds a null schema and a null
     * BackendConfig.
     */
    public static final void convertRDBMSTable2OPE(Connection conn, //Oracle JDBC conn 
          
            String      rdbmsTableName, 
            String  eidColName, 
            long    lEIDOffset, 
            String  svidColName,
            String  dvidColName, 
            long    lVIDOffset, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opeOS,
            DataConverterListener dcl)
    {
        convertRDBMSTable2OPE(conn,rdbmsTableName,eidColName,lEIDOffset,svidColName,dvidColName,lVIDOffset,lVIDOffset,
                bHasEdgeLabelCol,elColName,ctams,dop,opeOS,dcl);
        
    } //end method
    
    /**
     * Same inputs as the overload above plus a BackendConfig, which is kept while the schema goes
     * through as null.
     */
    public static final void convertRDBMSTable2OPE(Connection conn, //Oracle JDBC conn 
           
            String      rdbmsTableName, 
            String  eidColName, 
            long    lEIDOffset, 
            String  svidColName,
            String  dvidColName, 
            long    lVIDOffset, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opeOS,
            DataConverterListener dcl,
            BackendConfig         bco)
    {
        convertRDBMSTable2OPE(conn,null,rdbmsTableName,eidColName,lEIDOffset,svidColName,dvidColName,lVIDOffset,lVIDOffset,
                bHasEdgeLabelCol,elColName,ctams,dop,opeOS,dcl,bco);
        
    } //end method
    
    /**
     * Schema, one vertex offset and a BackendConfig; duplicates the offset, so 500 becomes source
     * offset 500 and destination offset 500, then reaches the fullest overload.
     */
    public static final void convertRDBMSTable2OPE(Connection conn, //Oracle JDBC conn 
                String      schema, 
                
                String      rdbmsTableName, 
                String  eidColName, 
                long    lEIDOffset, 
                String  svidColName,
                String  dvidColName, 
                long    lVIDOffset, 
                boolean   bHasEdgeLabelCol,
                String  elColName,
                ColumnToAttrMapping[] ctams, 
                int       dop,
                OutputStream  opeOS,
                DataConverterListener dcl,
                BackendConfig bco)
    {
            convertRDBMSTable2OPE(conn, schema, rdbmsTableName, eidColName, lEIDOffset,
                    svidColName, dvidColName, 
                    lVIDOffset, lVIDOffset, 
                    bHasEdgeLabelCol,  elColName,
                    ctams, dop,  opeOS, dcl, bco);
 
    }//end of method
   
    /**
     * Separate source and destination offsets without schema or BackendConfig; both of those go
     * through as null.
     */
    public static final void convertRDBMSTable2OPE(Connection conn, //Oracle JDBC conn 
            String      rdbmsTableName, 
            String  eidColName, 
            long    lEIDOffset, 
            String  svidColName,
            String  dvidColName, 
            long    lSVIDOffset, 
            long    lDVIDOffset, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opeOS,
            DataConverterListener dcl)
    {
        convertRDBMSTable2OPE(conn,null,rdbmsTableName,eidColName,lEIDOffset,svidColName,dvidColName,lSVIDOffset,
                lDVIDOffset,bHasEdgeLabelCol,elColName,ctams,dop,opeOS,dcl,null);
        
    }// end method
    
    /**
     * Schema given, BackendConfig forwarded as null.
     */
    public static final void convertRDBMSTable2OPE(Connection conn, //Oracle JDBC conn 
            String      schema, 
            String      rdbmsTableName, 
            String  eidColName, 
            long    lEIDOffset, 
            String  svidColName,
            String  dvidColName, 
            long    lSVIDOffset, 
            long    lDVIDOffset, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opeOS,
            DataConverterListener dcl)
    {
        convertRDBMSTable2OPE(conn,schema,rdbmsTableName,eidColName,lEIDOffset,svidColName,dvidColName,lSVIDOffset,
                lDVIDOffset,bHasEdgeLabelCol,elColName,ctams,dop,opeOS,dcl,null);
        
    }// end method
    
    
    /**
     * BackendConfig given, schema forwarded as null.
     */
    public static final void convertRDBMSTable2OPE(Connection conn, //Oracle JDBC conn 
            String      rdbmsTableName, 
            String  eidColName, 
            long    lEIDOffset, 
            String  svidColName,
            String  dvidColName, 
            long    lSVIDOffset, 
            long    lDVIDOffset, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opeOS,
            DataConverterListener dcl,
            BackendConfig         bco)
    {
        convertRDBMSTable2OPE(conn,null,rdbmsTableName,eidColName,lEIDOffset,svidColName,dvidColName,lSVIDOffset,
                lDVIDOffset,bHasEdgeLabelCol,elColName,ctams,dop,opeOS,dcl,bco);
        
    }// end method
    
    /**
     * Every edge table overload in this class ends here; all arguments go unchanged to
     * RDBMSTableConverter, so new defaults belong in the forwarding overloads above and conversion
     * logic belongs in that class.
     */
    public static final void convertRDBMSTable2OPE(Connection conn, //Oracle JDBC conn 
            String schema,

            String      rdbmsTableName, 
            String  eidColName, 
            long    lEIDOffset, 
            String  svidColName,
            String  dvidColName, 
            long    lSVIDOffset, 
            long    lDVIDOffset, 
            boolean   bHasEdgeLabelCol,
            String  elColName,
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opeOS,
            DataConverterListener dcl,
            BackendConfig         bco)
    {
        // Argument order must match RDBMSTableConverter exactly, since the adjacent long offsets
        // and String column names would still compile if swapped.
        RDBMSTableConverter.convertRDBMSTable2OPE(conn,schema,
        rdbmsTableName,eidColName,lEIDOffset,svidColName,dvidColName,lSVIDOffset,lDVIDOffset,
        bHasEdgeLabelCol,elColName,ctams,dop,opeOS,dcl,bco);
        
    } //end method
    
    //// Vertex table 
    public static final void convertRDBMSTable2OPV(Connection conn, //Oracle JDBC conn 
            String      rdbmsTableName, 
            String  vidColName, 
            long    lVIDOffset, 
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opvOS,
            DataConverterListener dcl)
    {
        // Table name only: schema and BackendConfig both go through as null to the fullest vertex
        // table overload.
        convertRDBMSTable2OPV(conn,null,rdbmsTableName,vidColName,lVIDOffset,ctams,dop,opvOS,dcl,null);
        
    }// end of method
    
    /**
     * Schema given, BackendConfig forwarded as null.
     */
    public static final void convertRDBMSTable2OPV(Connection conn, //Oracle JDBC conn 
            String schema,
            String      rdbmsTableName, 
            String  vidColName, 
            long    lVIDOffset, 
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opvOS,
            DataConverterListener dcl)
    {
        convertRDBMSTable2OPV(conn,schema,rdbmsTableName,vidColName,lVIDOffset,ctams,dop,opvOS,dcl,
                null);
        
    }// end of method
    
    
    /**
     * BackendConfig given, schema forwarded as null.
     */
    public static final void convertRDBMSTable2OPV(Connection conn, //Oracle JDBC conn 
            String      rdbmsTableName, 
            String  vidColName, 
            long    lVIDOffset, 
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opvOS,
            DataConverterListener dcl,
            BackendConfig   bco)
    {
        convertRDBMSTable2OPV(conn,null,rdbmsTableName,vidColName,lVIDOffset,ctams,dop,opvOS,dcl,bco);
        
    }// end of method
    
    /**
     * All four vertex table overloads end here and forward unchanged to RDBMSTableConverter; no
     * defaults are added at this level, so nulls arriving here come from the shorter overloads or
     * the caller.
     */
    public static final void convertRDBMSTable2OPV(Connection conn, //Oracle JDBC conn 
            String schema, 
            String      rdbmsTableName, 
            String  vidColName, 
            long    lVIDOffset, 
            ColumnToAttrMapping[] ctams, 
            int       dop,
            OutputStream  opvOS,
            DataConverterListener dcl,
            BackendConfig bco)
    {
  
        RDBMSTableConverter.convertRDBMSTable2OPV(conn, schema, rdbmsTableName, vidColName, lVIDOffset, ctams, dop, opvOS, dcl, bco);
        
    }
}
