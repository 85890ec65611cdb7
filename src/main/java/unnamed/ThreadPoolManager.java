/*
 * Lazily builds one shared instance that holds two executors: a general pool of three threads and
 * a separate search executor.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static ThreadPoolManager instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Having a single thread means search tasks run one at a time, in the order they were
     * submitted.
     */
    private final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized, so two first calls that race still create only one instance.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ExecutorService getSearchExecutor() {
        return searchExecutor;
    }
}
