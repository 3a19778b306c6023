/*
 * Counts whole seconds down on the main thread: onTicker gets the seconds left once a second,
 * then onFinish runs once.
 */
package com.fenvarex.gjuania.splash;

import android.os.Handler;
import android.os.Looper;

public class CustomCountDownTimer implements Runnable {
    public interface ICountDownHandler {
        void onTicker(int sec);

        void onFinish();
    }

    /**
     * Bound to the main looper, so every tick and the finish run on the main thread whichever
     * thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ICountDownHandler countDownHandler;
    private int remaining;

    public CustomCountDownTimer(int seconds, ICountDownHandler countDownHandler) {
        this.remaining = seconds;
        this.countDownHandler = countDownHandler;
    }

    public void start() {
        // Removing pending posts first keeps a second start from running two chains of ticks;
        // remaining is not reset, so start after cancel resumes the count.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void cancel() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // With 3 seconds the handler sees 3, 2, 1 a second apart, then onFinish; zero or less
        // finishes at once.
        if (remaining <= 0) {
            countDownHandler.onFinish();
            return;
        }
        countDownHandler.onTicker(remaining);
        remaining--;
        handler.postDelayed(this, 1000);
    }
}
