/*
 * One shared OkHttp client for the app's asynchronous requests: get answers through an
 * OkHttpCallback, downFile streams into the file an OkHttpDownloadCallback writes.
 */
package com.fenvarex.gjuania.http;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static void get(String url, OkHttpCallback callback) {
        callback.url = url;
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }

    /** savePath is the folder, relative to the download folder, that the file goes in. */
    public static void downFile(String url, String savePath, OkHttpDownloadCallback callback) {
        callback.url = url;
        callback.savePath = savePath;
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }
}
