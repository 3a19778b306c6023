/*
 * Reads the app's label and version name from the package manager.
 */
package com.fenvarex.gjuania.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * Returns the application label resolved through the package manager, so a string resource
     * comes back in the device's language.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra data; the checked exception still has to be caught, and
            // then the result is an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
