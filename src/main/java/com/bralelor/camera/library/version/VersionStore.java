/*
 * Stores two version strings per device, latest and current, in one private SharedPreferences file
 * reached through a lazily created process-wide singleton. Each key is a fixed prefix plus the
 * device string, and reads return an empty string when nothing was saved.
 */
package com.bralelor.camera.library.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class VersionStore {
    private static VersionStore instance;
    private SharedPreferences prefs;


    private VersionStore(Context context) {
        prefs = context.getSharedPreferences("hz_camera_info", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's Context opens the preferences; later calls return that instance
     * whatever they pass.
     */
    public static VersionStore getInstance(Context context) {
        synchronized (VersionStore.class) {
            if(instance == null) {
                instance = new VersionStore(context);
            }
        }
        return instance;
    }

    private String buildKey(String prefix, String key) {
        prefix = TextUtils.isEmpty(prefix) ? "" : prefix;
        key = TextUtils.isEmpty(key) ? "" : key;

        // A null or empty device gives the same key for both latest and current, so those calls
        // share one entry.
        if(TextUtils.isEmpty(key)) {
            return "";
        }
        else {
            return prefix + key;
        }
    }

    public void saveLatestVersion(String device, String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(buildKey("hzcamera_version_latest_", device), version);
        // apply writes to disk in the background, while the getters see the new value at once.
        editor.apply();
    }

    public String getLatestVersion(String device) {
        String key = buildKey("hzcamera_version_latest_", device);
        return prefs.getString(key, "");
    }

    public void saveCurrentVersion(String device, String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(buildKey("hzcamera_version_current_", device), version);
        editor.apply();
    }

    public String getCurrentVersion(String device) {
        String key = buildKey("hzcamera_version_current_", device);
        return prefs.getString(key, "");
    }
}
