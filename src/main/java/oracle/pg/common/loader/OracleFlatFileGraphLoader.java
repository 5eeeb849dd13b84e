/*
 * Splits flat-file vertex or edge data into in-memory pipes and loads it into a property graph at
 * the same time. prepareStreams builds one connected pipe pair per degree of parallelism, and
 * getFileSplitter hands their writing ends to an OracleFlatFileSplitter, so it must run after
 * prepareStreams. The subclass's getDataLoader supplies the second task.
 * executeFileSplitAndGraphLoadingTasks runs these steps in that order and then runs both tasks
 * together.
 */
package oracle.pg.common.loader;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import oracle.pg.common.HelperUtilities;
import oracle.pg.common.OracleElementBase;
import oracle.pg.common.OraclePropertyGraphBase;
import oracle.pg.common.OracleVertexBase;

public abstract class OracleFlatFileGraphLoader<T extends OracleElementBase> {

  protected OracleDataLoaderConfigBase config;
  /**
   * Writing ends of the pipes, one per degree of parallelism; null until prepareStreams runs.
   */
  protected OutputStream[] osa;
  /**
   * Reading ends, index-matched to osa: whatever is written to osa[i] is read from isa[i].
   */
  protected InputStream[] isa;
  private Object[] sources;
  protected Class<T> elementType;
  protected OracleDataLoader<T> dataloader;
  protected OraclePropertyGraphBase opg;
  protected static int PIPE_SIZE = 1024*1024*2; // 2M pipe buffer
  protected String filePrefix;
  
  public OracleFlatFileGraphLoader(Object[] sources, Class<T> elementType, OraclePropertyGraphBase opg,
      OracleDataLoaderConfigBase config) {
    this.config = config;
    this.sources = sources;
    this.elementType = elementType;
    this.opg = opg;
  }
  
  public OracleFlatFileGraphLoader(Object[] sources, Class<T> elementType, OraclePropertyGraphBase opg,
      OracleDataLoaderConfigBase config,String prefix) {
    this.config = config;
    this.sources = sources;
    this.elementType = elementType;
    this.opg = opg;
    this.filePrefix = prefix;
  }
  
  public OracleFlatFileSplitter getFileSplitter() {
    // Vertex mode is chosen when elementType is OracleVertexBase or a subtype; any other type
    // makes the splitter parse edge lines. osa must already be filled, since the splitter's
    // constructor reads its length.
    boolean isVertex = OracleVertexBase.class.isAssignableFrom(elementType);
    return new OracleFlatFileSplitter(isVertex, sources, osa, config);
  }
  
  protected abstract OracleDataLoader<T> getDataLoader() throws Exception;
  
  public void prepareStreams(Object[] sources) throws Exception {
    int dop = config.getDOP();
    osa = new OutputStream[dop];
    isa = new InputStream[dop];
    
    for (int i=0; i<dop; ++i) {
        osa[i] = new PipedOutputStream();
        // Each pipe is connected here and buffers up to PIPE_SIZE bytes; past that, the writer
        // blocks until the reader drains it.
        isa[i] = new PipedInputStream((PipedOutputStream)osa[i], PIPE_SIZE);
    }
  }

  public <T extends OracleElementBase> void executeFileSplitAndGraphLoadingTasks() throws Exception {
    // Prepare streams
    prepareStreams(sources);
    
    // Construct file splitter and data loader
    OracleFlatFileSplitter fileSplitter = getFileSplitter();
    OracleDataLoader dataLoader = getDataLoader();

    // Use completion service to manage the tasks
    ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
        .newFixedThreadPool(2);
    // Two threads, one per task: the splitter writes into the pipes that the loader reads, and a
    // full pipe blocks its writer, so both must run at once.
    ExecutorCompletionService<Long> completionService = new ExecutorCompletionService<Long>(executor);
    List<Future<Long>> tasks = new ArrayList<Future<Long>>();

    Future<Long> futureFileSplitter = completionService.submit(fileSplitter);
    tasks.add(futureFileSplitter);
    Future<Long> futureDataLoader = completionService.submit(dataLoader);
    tasks.add(futureDataLoader);

    long loadedItems = 0;
    // Futures are awaited in submission order, splitter first. On an ExecutionException from
    // either task, both are cancelled with interruption, and the pool is shut down and awaited
    // before the exception is rethrown.
    for (Future<Long> future : tasks) {
      try {
        Long result = future.get();
        loadedItems += result;
      } catch (InterruptedException e) {
        continue;
      } catch (ExecutionException e) {
        for (Future<Long> f : tasks) {
          f.cancel(true);
        }
        tasks.clear();
        executor.shutdownNow();
        HelperUtilities.waitForTermination(executor);
        throw e;
      }
    }
    executor.shutdown();
  }
}
