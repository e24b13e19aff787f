package com.elravo.api.delegate;

public interface ISdkTaskExecuter {

    /**
     * ThreadManager's implementation runs the task on its cached thread pool.
     */
    void execute(Runnable task);
}
