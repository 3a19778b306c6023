/*
 * Samples a progress value from its Callback every 100 ms on its own thread and passes on only
 * readings that differ from the previous one, until stopPolling clears the flag and interrupts the
 * sleep so the loop ends at once.
 */
package com.bralelor.camera.library.util;

/**
 * A thread that reads a progress value every 100 ms and reports each change until stopped.
 */
public class ProgressPoller extends Thread {

    public interface Callback {
        int currentProgress();

        void onProgress(int progress);
    }

    private final Callback callback;
    private volatile boolean polling = true;

    public ProgressPoller(Callback callback) {
        super("HZProgressPoller");
        this.callback = callback;
    }

    @Override
    public void run() {
        // Starting at -1 makes the first reading, such as 0, count as a change and get reported.
        int last = -1;
        while (polling && callback != null) {
            int progress = callback.currentProgress();
            if (progress != last) {
                last = progress;
                callback.onProgress(progress);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void stopPolling() {
        polling = false;
        interrupt();
    }
}
