/*
 * Plain stand-in for the host runtime's WeChat helper (com.uzmap.pkg, not served): the host reads
 * the WeChat app id from its configuration; here it is the manifest meta-data "wx_appid".
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Util {
    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("wx_appid");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
