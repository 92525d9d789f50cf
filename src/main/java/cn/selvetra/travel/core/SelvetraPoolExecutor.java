/*
 * Eagerly created singleton that holds a fixed pool of three threads. Callers submit work through
 * getExecutor, so at most three tasks run at once and the rest wait in the queue.
 */
package cn.selvetra.travel.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one background pool (HTTP requests and start-up work).
 */
public class SelvetraPoolExecutor {

    private static final SelvetraPoolExecutor INSTANCE = new SelvetraPoolExecutor();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    private SelvetraPoolExecutor() {
    }

    public static SelvetraPoolExecutor getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }
}
