/*
 * Plain stand-in for the host runtime's WeChat pay helper (com.uzmap.pkg, not served): the same
 * app id as the WeChat helper, the manifest meta-data "wx_appid".
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

import android.content.Context;

public class Util {
    public static String getAppId(Context context) {
        return com.uzmap.pkg.uzmodules.uzWx.utils.Util.getAppId(context);
    }
}
