/*
 * Collects property keys and their Java types from several comma-separated input streams in
 * parallel. It runs one PropertyReadWorker per stream on a fixed thread pool and merges the maps
 * they return. Merging goes through addPropertyToMap, which widens conflicting numeric types and
 * turns any other conflict into String. The static helpers are shared with the workers:
 * getDatatypeClass maps integer type codes to classes, and the numeric helpers decide widening.
 * Results are merged in submission order, and the first failure cancels the remaining workers.
 */
package oracle.pg.common;

import java.io.InputStream;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import oracle.pg.common.messages.MesgConsts;
import oracle.pg.common.messages.Message;

/**
 * Read records from the specified input streams in parallel to collect property metadata
 * (keys and datatypes).
 * 
 */
class PropertyReader implements Callable<Map<String,Class>>, MesgConsts{
    static SimpleLog ms_log = SimpleLog.getLog(PropertyReader.class);
    static boolean ms_bDebug = ms_log.isDebugEnabled();
    static boolean ms_bShowProgress = ParametersBase.getInstance().showProgress();
    boolean m_bVertex = false;
    InputStream[] m_isa;
    Map<String, Class> m_properties = new HashMap<String,Class>();
    int m_dop = 4;
    static String DELIMITER=",";
    static String SPACE="%20";
    
    DataLoaderListener m_dll = null;

    
    PropertyReader(boolean bVertex, InputStream[] isa, int dop,
       DataLoaderListener dll) {

        m_bVertex = bVertex;
        if(isa != null) {
            // Copying the array means later changes to the caller's array do not change which
            // streams are read; the stream objects themselves are shared.
            m_isa = new InputStream[isa.length];
            for(int i = 0; i < isa.length; i++) {
                m_isa[i] = isa[i];
            }
        } else {
            m_isa = null;
        }
        m_dop = dop;

        m_dll = dll;
            

    }
    
    public Map<String, Class> getPropertyMap() {
        return m_properties;
    }
    
    /**
     * Codes 1 to 10 map to standard Java wrapper or date classes, 20, 25 and 30 to the wrapper
     * types, and 101 to Serializable; any other code, e.g. 11, throws
     * OraclePropertyGraphException.
     */
    public static Class getDatatypeClass(int datatype) {
        switch (datatype) {
        case 1:
            return String.class;
        case 2:
            return Integer.class;
        case 3:
            return Float.class;
        case 4:
            return Double.class;
        case 5:
            return LocalDate.class;
        case 6:
            return Boolean.class;
        case 7:
            return Long.class;
        case 8:
            return Short.class;
        case 9:
            return Byte.class;
        case 10:
            return Character.class;
        case 20:
            return SimpleSpatialDataWrapper.class;
        case 25:
            return SimpleJsonDataWrapper.class;
        case 30:
            return SimpleRdfDataWrapper.class;
        case 101:
            return Serializable.class;
        default:
        {
            Message mesg =
                new Message("ERR_INVALID_NUMBER", "getDatatypeClass: invalid datatype", "t => ["
                                                  + datatype + "], not in (1, 2, 3, 4, 5, 6, 101)");
            throw new OraclePropertyGraphException(mesg.toString());
        }
        }
    }

    public static Map<String, Class> updateMap(Map<String, Class> original, 
                                               Map<String, Class> mapToCopy) {
        
        // Each entry of mapToCopy is merged into original under the addPropertyToMap rules, and
        // original itself is modified in place and returned.
        Set<Map.Entry<String, Class>> properties = mapToCopy.entrySet();
        for (Map.Entry<String, Class> property : properties) {
            original = addPropertyToMap(original, 
                                        property.getKey(), 
                                        property.getValue());
        }
            
        return original;
    }
    
    

    public static Map<String, Class> addPropertyToMap(Map<String, Class> properties,
                                                      String key, 
                                                      Class datatypeClass) {
        // A new key takes the given class directly; a repeated key with the same class leaves the
        // entry unchanged.
        if (!properties.containsKey(key)) {
            properties.put(key, datatypeClass);
        } else {
            Class existingDatatypeClass = properties.get(key);
            if (!existingDatatypeClass.equals(datatypeClass)) {  // Datatype mismatch
                
                // Two numeric classes widen, e.g. an existing Integer and a new Long give Long.
                // Any other mismatch becomes String, and a key that is String stays String,
                // because String is not numeric.
                if (isNumericDatatype(existingDatatypeClass) && 
                    isNumericDatatype(datatypeClass)) {
                    // Double is already the widest numeric class, so the entry is left as is.
                    if (Double.class.equals(existingDatatypeClass)) {
                        ms_log.debug("addPropertyToMap: already top numeric datatype set to double");
                    } else {
                        // return larger numeric datatype
                        datatypeClass = getTopNumericDatatype(datatypeClass, existingDatatypeClass);
                        properties.put(key, datatypeClass);
                    }
                } else {

                    if (ms_bDebug)
                        ms_log.debug("addPropertyToMap: override existing datatype " + 
                                     existingDatatypeClass.getName() + " with String datatype");
                    // default to String datatype
                    properties.put(key, String.class);
                }

            }
        }
        return properties;
    }
    
    public static boolean isNumericDatatype(Class dtClass) {
        // Byte and Character are not in this set, so a Byte against Integer conflict resolves to
        // String rather than widening.
        return (Short.class.equals(dtClass) || Integer.class.equals(dtClass) ||
                Long.class.equals(dtClass) || Float.class.equals(dtClass) ||
                Double.class.equals(dtClass));
    }
    
    // Return larger numeric datatype
    public static Class getTopNumericDatatype(Class dtClass, Class oldDtClass) {
        // Checks run from widest to narrowest, and any Float pairs up to Double, e.g. Float with
        // Long gives Double; two Shorts fall through and return dtClass.
        if (Double.class.equals(dtClass) || Double.class.equals(oldDtClass)) {
            return Double.class; 
        } else if (Float.class.equals(dtClass) || Float.class.equals(oldDtClass)) {
            return Double.class;  
        } else if (Long.class.equals(dtClass) || Long.class.equals(oldDtClass)) {
            return Long.class; 
        } else if (Integer.class.equals(dtClass) || Integer.class.equals(oldDtClass)) {
            return Integer.class;
        }
        return dtClass;
    }

    /**
     * Installs a handler on currentThread that, when the thread dies from an uncaught exception,
     * interrupts each sibling that is non-null and still alive.
     */
    public static void setExceptionHandlers(Thread currentThread, final Thread[] siblingThreadAr) {
        // interrupt the sibling threads when the current thread fails
        currentThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                                                      @Override
                                                      public void uncaughtException(Thread t, Throwable e) {
                                                          ms_log.debug("uncaughtException: caught exception on splitter, stop threads");
                                                          for (int idx = 0; idx < siblingThreadAr.length; idx++) {
                                                              if (siblingThreadAr[idx] != null && siblingThreadAr[idx].isAlive()) {
                                                                  siblingThreadAr[idx].interrupt();
                                                              }
                                                          }
                                                      }
                                                  });
    }



    @Override
    public Map<String, Class> call() throws ExecutionException, InterruptedException {

        if(ms_bDebug)ms_log.debug("PropertyReader run: graph loader starts");
        
        
        // property worker
        PropertyReadWorker[] propertyWorkers = new PropertyReadWorker[m_isa.length];
        // One worker per input stream; each worker closes its own stream when done.
        for (int idx = 0; idx < m_isa.length; idx++) {
            propertyWorkers[idx] = new PropertyReadWorker(idx, m_isa[idx], m_bVertex, m_dll);
        }
        // The pool has one thread per stream, so all workers run at the same time.
        final ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(m_isa.length);
        final ExecutorCompletionService<Map<String,Class>> completionService = new ExecutorCompletionService<Map<String,Class>>(executor);

        final List<Future<Map<String,Class>>> tasks = new ArrayList<Future<Map<String,Class>>>();
        for (final PropertyReadWorker worker : propertyWorkers) {
            // Futures are kept in submission order, so the loop below merges results stream by
            // stream in that order rather than in completion order.
            final Future<Map<String,Class>> propertyReadFuture = completionService.submit(worker);
            tasks.add(propertyReadFuture);
        }

            Map<String,Class> result = null;

            for (final Future<Map<String,Class>> future : tasks) {
                try {
                    // get blocks until this worker finishes and wraps any worker exception, such
                    // as a parse failure, in ExecutionException.
                    result = future.get();
                    m_properties = updateMap(m_properties,result);
                } catch (InterruptedException | ExecutionException e) {
                    // On an interrupt or the first failed worker, the rest are cancelled and the
                    // pool is stopped before the exception is rethrown. No partial map is returned.
                    for (Future<Map<String, Class>> f : tasks) {
                        f.cancel(true);
                    }
                    tasks.clear();
                    executor.shutdownNow();
                    throw e;
                }
            }

            // Orderly shutdown once every future has returned lets the pool threads exit;
            // m_properties then holds the merged map from all streams.
            executor.shutdown();

        return m_properties;
    }
    
    
}
