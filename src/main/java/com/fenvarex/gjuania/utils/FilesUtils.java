/*
 * File helpers for downloads: checkSavePathsAndCreate makes the folder a download goes in and
 * names the file after the last part of its URL.
 */
package com.fenvarex.gjuania.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FilesUtils {
    private final Context context;

    public FilesUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns baseDir/savePath/name, where name is the URL's last path segment, creating the
     * folders; the file itself is not created.
     */
    public static String checkSavePathsAndCreate(String baseDir, String savePath, String url) {
        File dir = new File(baseDir, savePath == null ? "" : savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = String.valueOf(url.hashCode());
        }
        return new File(dir, name).getAbsolutePath();
    }
}
