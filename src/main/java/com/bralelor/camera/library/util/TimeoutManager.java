/*
 * Keeps a shared list of Timeoutable entries and expires those left idle too long. track adds an
 * entry and starts or restarts a single MonitorThread. That thread wakes every second and walks a
 * copy of the list. Each entry whose timestamp is positive and more than 60000 ms old is removed
 * and then given onTimeout, and untrack removes an entry so it is no longer checked.
 */
package com.bralelor.camera.library.util;

import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Tracks timeoutable entries and notifies those that have been idle for more than a minute.
 */
public class TimeoutManager {
    public interface Timeoutable {
        long getTimestamp();
        int getTimeoutInterval();
        void onTimeout();
    }

    private ItemList<Timeoutable> entries = new ItemList<>();

    private static class MonitorThread extends Thread {
        /**
         * Weak, so the thread does not keep the manager reachable.
         */
        private WeakReference<TimeoutManager> owner;
        private boolean running = true;

        MonitorThread(TimeoutManager owner) {
            if (owner != null) {
                this.owner = new WeakReference<>(owner);
            }

            setName("HZTimeoutMonitor");
        }

        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.w("HZTimeoutMonitor", "Timeout monitor error.");
                }

                if (owner != null) {
                    TimeoutManager manager = owner.get();
                    if (manager != null && manager.entries != null) {
                        for (Timeoutable entry : manager.entries.copy()) {
                            if (!running) {
                                break;
                            }
                            boolean expired = false;

                            if (entry != null) {
                                long timestamp = entry.getTimestamp();
                                long duration = 0;
                                // A timestamp of 0 or below leaves duration at 0, so such an entry
                                // never expires.
                                if (timestamp > 0) {
                                    duration = System.currentTimeMillis() - timestamp;
                                }
                                // The same limit holds for every entry: one stamped at 1000
                                // expires on the first pass whose clock reads more than 61000.
                                if (duration > 60000) {
                                    expired = true;
                                }
                            }

                            if (expired) {
                                // Removing it before notifying keeps a later pass from reporting
                                // the same expiry again.
                                manager.untrack(entry);
                                entry.onTimeout();
                            }

                        }

                        String message = manager.entries.size() + " entries are monitored.";
                    }
                }
            }
        }
    }

    private MonitorThread monitorThread;
    private static TimeoutManager instance;

    public static TimeoutManager getInstance() {
        synchronized (TimeoutManager.class) {
            if (instance == null) {
                instance = new TimeoutManager();
            }
        }
        return instance;
    }

    private synchronized void ensureMonitorThread() {
        // A thread that has ended or was interrupted is replaced by a fresh one; the method is
        // synchronized, so concurrent track calls start only one thread.
        if (monitorThread != null && (monitorThread.isInterrupted() || !monitorThread.isAlive())) {
            monitorThread = null;
        }

        if (monitorThread == null) {
            monitorThread = new MonitorThread(this);
            monitorThread.start();
        }
    }

    /**
     * Null is ignored; every call also makes sure the monitor is running, so the first track
     * starts it.
     */
    public void track(Timeoutable timeoutable) {
        if (timeoutable != null) {
            entries.add(timeoutable);
            String message = entries.size() + " entries are monitored.";
            ensureMonitorThread();
        }
    }

    public void untrack(Timeoutable timeoutable) {
        entries.remove(timeoutable);
    }
}
