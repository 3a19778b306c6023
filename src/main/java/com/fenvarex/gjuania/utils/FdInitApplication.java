/*
 * The Application class: keeps the instance for getInstance and writes an uncaught exception's
 * stack trace to a file under the external files folder "crash", which UploadCrashFile sends on
 * the next start, before the default handler ends the process.
 */
package com.fenvarex.gjuania.utils;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FdInitApplication extends Application {
    private static FdInitApplication instance;

    public static FdInitApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            File dir = getExternalFilesDir("crash");
            if (dir != null && (dir.exists() || dir.mkdirs())) {
                try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log")))) {
                    error.printStackTrace(out);
                } catch (IOException ignored) {
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
