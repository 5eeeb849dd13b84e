/*
 * Scans one comma-separated input stream line by line and collects each line's property key and
 * type code into a map from key to Java class, resolving conflicts with
 * PropertyReader.addPropertyToMap. Vertex lines hold the key and type in fields 1 and 2, edge
 * lines in fields 4 and 5. A malformed type code is either fatal or counted and passed to the
 * optional DataLoaderListener, which decides whether to go on. The worker reads its stream to the
 * end and closes it.
 */
package oracle.pg.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import oracle.pg.common.messages.MesgConsts;
import oracle.pg.common.messages.Message;

/**
 * Read some records from the specified input stream to collect property metadata
 * (keys and datatypes).
 * 
 */
class PropertyReadWorker implements Callable<Map<String,Class>>, MesgConsts{
    
    boolean m_bVertex = false;
    int m_idx = 0; // work idx
    InputStream m_is = null;
    /**
     * HashMap owned by this worker; call fills it and returns this same instance.
     */
    Map<String, Class> m_propertyNames = new HashMap<String, Class>();
    static String DELIMITER=",";
    static String SPACE="%20";
    
    DataLoaderListener m_dll = null;

    static SimpleLog ms_log = SimpleLog.getLog(PropertyReadWorker.class);
    static boolean ms_bDebug = ms_log.isDebugEnabled();
    static boolean ms_bShowProgress = ParametersBase.getInstance().showProgress();

    PropertyReadWorker(int idx, InputStream is, boolean bVertex, DataLoaderListener dll) {

        m_idx = idx;
        m_is = is;
        m_bVertex = bVertex;
        m_dll = dll;
    }
    
    @Override
    public Map<String, Class> call() throws IOException {
        
   
        // Each key is compared with the unescaped form of SPACE, so keys equal to it are skipped
        // along with empty ones.
        String emptyKey  = OraclePropertyGraphUtilsBase.unescape(SPACE); 
        
        final int vPropertiesStartFieldIndex = 0;
        final int ePropertiesStartFieldIndex = 3;
        // One-element array used as a mutable error counter that getKeyValue increments across
        // lines.
        long lErrors[] = new long[1]; lErrors[0]=0;
        long  lLine = 0;
        String line = null;
        
        BufferedReader br = null;
        try {
          br = new BufferedReader(new InputStreamReader(m_is));
          while ((line = br.readLine()) != null) {
            
            if(m_dll!=null && lLine%m_dll.reportProgressFrequency() == 0)m_dll.progressTo(lLine, "PropertyReadWorker run: done to "+lLine);
            // Limit -1 keeps trailing empty fields, so a line ending in empty values still has
            // those positions in the array.
            String saFields[] = line.split(DELIMITER, -1);
            
            // read property keys and datatypes
            if(!m_bVertex) {
                // Edges start at index 3, so their key is field 4 and their type code field 5;
                // vertices start at 0 and use fields 1 and 2.
                getKeyValue(lLine, line, lErrors, ePropertiesStartFieldIndex, saFields,
                    emptyKey, m_dll);
            } else {
                getKeyValue(lLine, line, lErrors, vPropertiesStartFieldIndex, saFields,
                            emptyKey, m_dll);
            }
         
            // update line
            lLine += 1;
          }
          return m_propertyNames;
        } finally {
            // Closing in finally releases the reader and its underlying stream even when a parse
            // error ends the loop.
            OraclePropertyGraphUtilsBase.quietlyClose(br);
        }
      }
    
    private void getKeyValue(long lLine, String line, long[] lErrors,
                             final int fieldIdx, String[] saFields,
                             String emptyKey, DataLoaderListener dll) {
        String msg = null;
        // read properties
        String szKey = OraclePropertyGraphUtilsBase.unescape(saFields[fieldIdx + 1]);
        if (!szKey.isEmpty() && !szKey.equals(emptyKey)) {
            int t = 0;
            try {
                t = Integer.parseInt(saFields[fieldIdx + 2]);

                // convert to java datatype
                Class datatypeClass = PropertyReader.getDatatypeClass(t);
                m_propertyNames = PropertyReader.addPropertyToMap(m_propertyNames, szKey, datatypeClass);

            } catch (NumberFormatException ex) {
                Message mesg =
                    new Message("ERR_INVALID_NUMBER", "getKeyValue: line " + lLine + ": [" + line + "] ",
                                "t => [" + saFields[fieldIdx + 2] + "]");
                msg = mesg.toString();
                if(ms_log.isDebugEnabled())ms_log.error(msg);
                // Without a listener the first bad type code is fatal; with one, the running count
                // in lErrors[0] is incremented and the listener decides, e.g. on the third error
                // it receives 3.
                if (dll == null)throw new OraclePropertyGraphException(msg, ex);
                lErrors[0] += 1;
                if (!dll.continueOnError(lErrors[0], lLine, line, msg)) {
                    throw new OraclePropertyGraphException(msg, ex);
                }
            }
        }
    }

    public Map<String, Class> getPropertyMap() {
        return m_propertyNames;
    }
}
