package oracle.pg.common.loader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import oracle.pg.common.OracleElementBase;
import oracle.pg.common.OraclePropertyGraphBase;

/**
 * Abstract class that loads data using a set of PropertyGraphLoaders
 *
 * @param <T> : any class that represents a graph element
 */
public abstract class OracleDataLoader<T extends OracleElementBase> extends CompositeCallable {

    protected InputStream[] m_isa;

    protected PropertyGraphLoader<T>[] loaders;

    protected Class<T> elementType;

    protected OraclePropertyGraphBase opg;

    protected OracleDataLoaderConfigBase config;


    /**
     * Constructor
     *
     * @param isa            : InputStream array
     * @param elementType    : Class type for the elements that will be loaded into the database
     * @param opg            : OraclePropertyGraph object
     * @param config         : LoaderConfig object
     * @throws Exception
     */
    public OracleDataLoader(InputStream[] isa, Class<T> elementType, OraclePropertyGraphBase opg, OracleDataLoaderConfigBase config) throws Exception {
        this.elementType = elementType;
        this.config = config;
        this.opg = opg;


        // Only the array is copied, not the streams, so later changes to the caller's array do not
        // change which streams are loaded. A null isa throws NullPointerException.
        this.m_isa = new InputStream[isa.length];
        for (int i = 0; i < isa.length; i++) {
            this.m_isa[i] = isa[i];
        }
    }

    @Override
    public final ThreadPoolExecutor getThreadPoolExecutor() {
        // One thread per input stream, and a new pool on each call. With zero streams
        // newFixedThreadPool throws IllegalArgumentException.
        return (ThreadPoolExecutor) Executors.newFixedThreadPool(this.m_isa.length);
    }

    @Override
    public List<Future<Long>> getTasksFutures(ExecutorCompletionService<Long> completionService) throws Exception {

        List<Future<Long>> tasks = new ArrayList<Future<Long>>();
        // loaders are built in call(), so this must not run before call() has filled them.
        for (PropertyGraphLoader<T> loader : loaders) {
            Future<Long> futureLoader = completionService.submit(loader);
            tasks.add(futureLoader);
        }

        return tasks;
    }

    public abstract <T extends OracleElementBase> PropertyGraphLoader<T> getPropertyGraphLoader(InputStream inputStream, int taskId) throws Exception;

    @Override
    public Long call() throws Exception {
        // Each loader's task id equals the index of its input stream.
        this.loaders = new PropertyGraphLoader[this.m_isa.length];

        for (int i = 0; i < this.m_isa.length; i++) {
            this.loaders[i] = this.getPropertyGraphLoader(this.m_isa[i], i);
        }
        return executeTasks();
    }

}
