/*
 * Runs posted Runnables one at a time, in post order, on the single thread of a ThreadPoolExecutor
 * whose core and maximum sizes are both 1. Threads come from a factory that names them. After
 * shutdown the executor reference is dropped, isRunning turns false, and later posts are logged
 * and ignored; nothing here starts a new executor.
 */
package com.bralelor.camera.library.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadExecutor {
    private final TimeUnit timeUnit;
    private BlockingDeque<Runnable> queue;
    private ItemList<Runnable> pending;

    private ThreadFactory factory;
    private ThreadPoolExecutor executor;

    private int coreSize = 0;
    private int maxSize = 0;

    public ThreadExecutor(String name) {
        timeUnit = TimeUnit.SECONDS;
        queue = new LinkedBlockingDeque<>();
        pending = new ItemList<>();

        factory = new NamedThreadFactory(name);

        coreSize = 1;
        maxSize = 1;

        if(!isRunning()) {
            // The 30-second idle limit applies only to threads above the core size, so the single
            // worker stays alive while idle; the unbounded queue means extra tasks wait instead of
            // being rejected.
            executor = new ThreadPoolExecutor(coreSize, maxSize, 30, timeUnit, queue, factory);
        }

        if(pending != null && pending.size() > 0) {
            ArrayList<Runnable> ps = pending.copy();
            pending.clear();

            for (Runnable p : ps) {
                this.post(p);
            }
            ps.clear();
        }
    }

    public void post(Runnable runnable) {
        if(!isRunning()) {
            Log.e("HZThreadExecutor", "Try to send command with invalid executor.");
            return;
        }

        try {
            // A shutdown between the isRunning check and this call makes execute throw, which is
            // only logged.
            executor.execute(runnable);
        }
        catch (RejectedExecutionException e1) {
            Log.e("HZThreadExecutor", "Try to send command after shutdown.");
        }
    }

    public void shutdown() {
        if(this.executor != null && !executor.isShutdown()) {
            executor.purge();
            this.pending.clear();

            // shutdownNow interrupts the task in progress and discards every queued task; dropping
            // the reference then keeps isRunning false for good.
            this.executor.shutdownNow();

            if(this.executor != null) {
                this.executor = null;
            }
        }
    }

    public boolean isRunning() {
        boolean result = this.executor != null
                && !this.executor.isShutdown()
                && !this.executor.isTerminating()
                && !this.executor.isTerminated();

        return result;
    }

    private class NamedThreadFactory implements ThreadFactory {
        private int counter = 0;
        private String name = "";

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // The generated name is stored in name, so only the first thread takes this branch:
            // with a blank name every thread is called HZThread_0.
            if(TextUtils.isEmpty(this.name) || TextUtils.isEmpty(this.name.trim())) {
                this.name = "HZThread_" + this.counter;
                this.counter++;
            }

            return new Thread(runnable, this.name);
        }
    }
}
