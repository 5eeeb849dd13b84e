/*
 * Runs a group of sub-tasks as one Callable. A subclass supplies the thread pool and submits its
 * tasks to a completion service built around that pool. The collected futures and the pool then go
 * to HelperUtilities.executeTasks, and its result is returned.
 */
package oracle.pg.common.loader;

import java.util.List;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import oracle.pg.common.HelperUtilities;
import oracle.pg.common.SimpleLog;

public abstract class CompositeCallable extends CancellableCallable {
    protected static SimpleLog ms_log = SimpleLog.getLog(CompositeCallable.class);

    abstract public ThreadPoolExecutor getThreadPoolExecutor();

    /**
     * The completion service passed in wraps the executor from getThreadPoolExecutor, so tasks
     * submitted through it run on that pool.
     */
    abstract public List<Future<Long>> getTasksFutures(ExecutorCompletionService<Long> completionService) throws Exception;

    @Override
    public Long call() throws Exception {
        return executeTasks();
    }

    public Long executeTasks() throws Exception {
        // getThreadPoolExecutor is called once for each executeTasks run, and that single executor
        // serves both the completion service and the helper.
        ThreadPoolExecutor executor = this.getThreadPoolExecutor();
        ExecutorCompletionService<Long> completionService = new ExecutorCompletionService<>(executor);

        List<Future<Long>> tasks = this.getTasksFutures(completionService);

        return HelperUtilities.executeTasks(executor, tasks);
    }

}
