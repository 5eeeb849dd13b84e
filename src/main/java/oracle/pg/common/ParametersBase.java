/*
 * Exposes process-wide tuning settings read from JVM system properties through one shared instance
 * returned by getInstance. Each setting is parsed once, in a static field initializer or static
 * block, when the class loads. If a value is absent, unparsable or non-positive, the setting keeps
 * or restores a fixed default, and the getters then just return those static values.
 * getUseWildcards alone reads its property on every call, so later changes to that property take
 * effect.
 */
package oracle.pg.common;

/**
 * This class is an initializer to customize behavior of features
 *
 */
public class ParametersBase {

    static SimpleLog ms_log = SimpleLog.getLog(ParametersBase.class);
    /**
     * The class declares no instance fields; every getter returns a static field or a system
     * property, so this shared instance serves only as the access point.
     */
    protected static ParametersBase ms_parameters = new ParametersBase();
    public static ParametersBase getInstance(){
          return ms_parameters;
    }
    
    // JVM initial size of kv array
    static String ms_szInitialKVArraySize = System.getProperty("oracle.pg.initialKVAS");
    static int ms_iInitialKVAS = 1;
    static {
        try {
            // Integer.parseInt throws NumberFormatException when the property is unset (null) or
            // not a decimal integer, and the empty catch then keeps the default of 1; zero or
            // negative values such as "-5" are reset to 1.
            ms_iInitialKVAS = Integer.parseInt(ms_szInitialKVArraySize);
            if(ms_iInitialKVAS<=0) {
                ms_iInitialKVAS=1;
            }
        } catch(Throwable t){
        }
    }
    
    // JVM extends size
    static String ms_szGrowthKVArraySize = System.getProperty("oracle.pg.growthKVAS");
    static int ms_iGrowthKVAS = 2;
    static {
        try {
            // Same rule as the initial size: "0" or a non-number leaves the growth at 2, while "8"
            // gives 8.
            ms_iGrowthKVAS = Integer.parseInt(ms_szGrowthKVArraySize);
            if(ms_iGrowthKVAS<=0) {
                ms_iGrowthKVAS=2;
            }
        } catch(Throwable t){
        }
    }


    int getInitialKVAS() {
        return ms_iInitialKVAS;
    }

    int getGrowthKVAS() {
        return ms_iGrowthKVAS;
    }

    
    
    // JVM super verbose
    static boolean bSuperVerboseDebug = "true".equalsIgnoreCase(System.getProperty("oracle.pg.superVerbose"));
    /**
     * The flag is true only for the property value "true" in any letter case; an unset or any
     * other value gives false, and the other boolean settings below use the same rule except
     * wildcards.
     */
    public boolean isSuperVerboseOn() {
        return bSuperVerboseDebug;
    }


    // force tinker2 for vertex, edge
    static boolean  bUseTinkerpop2 = "true".equalsIgnoreCase(System.getProperty("oracle.pg.useTinkerpop2"));   
    public boolean useTinkerpop2() {
        return bUseTinkerpop2;
    }   

    // show progress
    static boolean  bShowProgress = "true".equalsIgnoreCase(System.getProperty("oracle.pg.showProgress"));   
    public boolean showProgress() {
        return bShowProgress;
    }   

    
    // executor wait time 
    static String ms_szWaitTime = System.getProperty("oracle.pg.common.executor.waitTime");
    static long ms_lWaitTime = 100;
    static {
        try {
            // Unlike the integer settings, the catch also assigns 100 explicitly, so an unset or
            // malformed property yields 100, as does zero or a negative value.
            ms_lWaitTime = Long.parseLong(ms_szWaitTime);
            if(ms_lWaitTime<=0) {
                ms_lWaitTime=100;
            }
        } catch(Throwable t){
            ms_lWaitTime=100;
        }
    }
    long getExecutorWaitTime( ) {
      return ms_lWaitTime;
    }

    public boolean getUseWildcards() {
        // Compared case-sensitively and read on each call, so only the exact string "true" enables
        // wildcards and "TRUE" does not.
        if("true".equals(System.getProperty("oracle.pg.useWildCards"))) {
            return true;
        }
        return false;
    }

    
    // sync cache
    static boolean bSyncCache = "true".equalsIgnoreCase(System.getProperty("oracle.pg.syncCache"));
    public boolean syncCache() {
        return bSyncCache;
    }
    
    
    // charset 
    static String ms_szCS = System.getProperty("oracle.pg.charset");
    public static String getCharset() {
        // An unset or empty property gives the default charset name "UTF8".
        if(ms_szCS!=null && ms_szCS.length()>0) {
            return ms_szCS;
        } else {
            return "UTF8";
        }
    }
    

    // deserialization class names
    static String ms_szObjectInputStreamAllowList = System.getProperty("oracle.pg.objectInputStreamAllowList");
    public static String getObjectInputStreamAllowList(){
        // The default, a semicolon-separated list of class-name patterns, is returned when the
        // property is unset or empty.
        if(ms_szObjectInputStreamAllowList!=null && ms_szObjectInputStreamAllowList.length()>0) {
            return ms_szObjectInputStreamAllowList;
        } else {
            return "java.*;[Ljava.*;javax.*;[Ljavax.*;org.codehaus.jettison.json.JSONObject;oracle.pgql.*;oracle.pgql.lang.spatial.*;";
        }
    }

    
    // temporary io directory
    static String ms_szTempIoDir = System.getProperty("java.io.tmpdir");
    public static String getTemporaryIODirectory() {
        // Falls back to "/tmp" when java.io.tmpdir is unset or empty.
        if(ms_szTempIoDir!=null && ms_szTempIoDir.length()>0) {
            return ms_szTempIoDir;
        } else {
            return "/tmp";
        }
    }
    
    
    // dop
    static String ms_szDOP = System.getProperty("oracle.pg.dop");
    static int ms_iDefaultDOP = 16; // default dop
    static {
        try {
            // Integer.decode also accepts hex and octal forms, so "0x10" gives 16. Unset or
            // unparsable input keeps the default 16, but a parsed value outside 1..40 becomes 20,
            // e.g. "64" yields 20 while "40" stays 40.
            ms_iDefaultDOP = Integer.decode(ms_szDOP);
            if(ms_iDefaultDOP<=0 || ms_iDefaultDOP > 40){ // out of range, fall back
                ms_iDefaultDOP = 20;
            }
        } catch(Throwable t){
        }
        // Logged only when showProgress is on; bShowProgress is declared earlier in the class, so
        // static initialization has already set it by this point.
        if(bShowProgress)ms_log.info("getDOP: key length", ms_iDefaultDOP);
    }
    int getDOP() {
        return ms_iDefaultDOP;
    }

    
    // simple file name
    static String ms_szDefaultAllowedCharactersForSimpleFileNames = null;
    static {
        try {
            ms_szDefaultAllowedCharactersForSimpleFileNames = System.getProperty("oracle.pg.allowedCharactersForSimpleFileNames");
            // An unset or empty property falls back to digits, ASCII letters and the characters -
            // _ / : \ and dot.
            if(ms_szDefaultAllowedCharactersForSimpleFileNames==null || ms_szDefaultAllowedCharactersForSimpleFileNames.length()==0) {
                ms_szDefaultAllowedCharactersForSimpleFileNames = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_/:\\.";
            }
        } catch(Throwable t){
        }
    }

    public String getAllowedCharactersForSimpleFileNames() {
        return ms_szDefaultAllowedCharactersForSimpleFileNames;
    }

    
    // io cache partition number
        static String ms_szCachePtnNum = System.getProperty("oracle.pg.rdbms.cachePtnNum");
        static int ms_iCachePtnNum = 1;
        static {
            try {
                // An unset, malformed or non-positive partition count leaves or resets the value
                // to 1.
                ms_iCachePtnNum = Integer.parseInt(ms_szCachePtnNum);
                if(ms_iCachePtnNum<=0) {
                    ms_iCachePtnNum = 1;
                }
            } catch(Throwable t){
            }
        }
    int getCachePtnNum( ) {
        return ms_iCachePtnNum;
    }


    // vertex cache size
        static String ms_szVertexCacheSize = System.getProperty("oracle.pg.rdbms.vertexCacheSize");
        static long ms_lVertexCacheSize = 4000; // default vertex cache size
        static {
            try {
                // Vertex and edge cache sizes share one rule: an unset, malformed or non-positive
                // value gives 4000, e.g. "-1" yields 4000 and "10000" yields 10000.
                ms_lVertexCacheSize = Long.parseLong(ms_szVertexCacheSize);
                if(ms_lVertexCacheSize<=0) {
                    ms_lVertexCacheSize=4000;
                }
            } catch(Throwable t){
            }
        }

    long getVertexCacheSize() {
        return ms_lVertexCacheSize;
    }
    
    
    // edge cache size
    static String ms_szEdgeCacheSize = System.getProperty("oracle.pg.rdbms.edgeCacheSize");
    static long ms_lEdgeCacheSize = 4000; // default edge cache size
    static {
        try {
            ms_lEdgeCacheSize = Long.parseLong(ms_szEdgeCacheSize);
            if(ms_lEdgeCacheSize<=0) {
                ms_lEdgeCacheSize=4000;
            }
        } catch(Throwable t){
        }
    }

    long getEdgeCacheSize() {
        return ms_lEdgeCacheSize;
    }
    
    
    // disable graph elements cache
    static boolean ms_bDisableGraphElementsCache = "true".equalsIgnoreCase(System.getProperty("oracle.pg.disableGraphElementsCache"));
    public boolean isGraphElementsCacheDisabled() {
        return ms_bDisableGraphElementsCache;
    }
}
