/*
 * Sends the crash files that FdInitApplication saved to the interface URL of AppInfo
 * (Login/upload_crash), one multipart post each, and deletes each file the server accepted.
 */
package com.fenvarex.gjuania.system;

import android.content.Context;
import android.util.Log;

import com.fenvarex.gjuania.activity.MainActivity;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Each instance keeps only its context; one OkHttp client is shared by all instances, so its
 * connection pool is reused.
 */
public class UploadCrashFile {
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;

    public UploadCrashFile(Context context) {
        this.context = context;
    }

    public void checkCrashFileAndUpload() {
        // getExternalFilesDir can return null when external storage is unavailable, and listFiles
        // returns null for a missing folder; either case ends the method with nothing sent.
        File dir = context.getExternalFilesDir("crash");
        File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(".log"));
        if (files == null) {
            return;
        }
        // All requests are enqueued at once and run on OkHttp's own threads, so the files can
        // finish in any order.
        for (final File file : files) {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                    .build();
            // The URL is read at send time from MainActivity's static app_info, with the endpoint
            // appended to its interface base.
            Request request = new Request.Builder().url(MainActivity.app_info.mInterfaceUrl + "Login/upload_crash").post(body).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("CONSOLE", "crash upload failed: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Only a 2xx answer deletes the file; a network failure or any other status
                    // leaves it for a later call to send again.
                    if (response.isSuccessful()) {
                        file.delete();
                    }
                    // Closing hands the connection back to the pool; the body is never read.
                    response.close();
                }
            });
        }
    }
}
