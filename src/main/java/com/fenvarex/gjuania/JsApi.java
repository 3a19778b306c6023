/*
 * The page's native API on the DSBridge web view: each method takes the page's argument (a JSON
 * string, or nothing) and hands it to the utility that MainActivity holds.
 */
package com.fenvarex.gjuania;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.fenvarex.gjuania.activity.MainActivity;

/**
 * Every method carries JavascriptInterface so the web view bridge can reach it, and every one goes
 * through MainActivity's static helpers, so those must be set before the page calls in.
 */
public class JsApi {
    /**
     * Turns the page's argument into the string the helpers parse; a null argument stays null
     * instead of becoming the text "null".
     */
    private static String text(Object arg) {
        return arg == null ? null : arg.toString();
    }

    @JavascriptInterface
    public void alert(Object arg) {
        MainActivity.app_info.alert(text(arg));
    }

    @JavascriptInterface
    public void confirm(Object arg) {
        MainActivity.app_info.confirm(text(arg));
    }

    @JavascriptInterface
    public void toast(Object arg) {
        MainActivity.app_info.toast(text(arg));
    }

    @JavascriptInterface
    public void installAPK(Object arg) {
        MainActivity.app_info.installAPK(text(arg));
    }

    @JavascriptInterface
    public void pushPage(Object arg) {
        MainActivity.app_info.pushPage(text(arg));
    }

    @JavascriptInterface
    public void makeUpMap(Object arg) {
        MainActivity.app_info.makeUpMap(text(arg));
    }

    /** Takes {"name": "gaode" | "baidu" | "tengxun" | "google"}. */
    @JavascriptInterface
    public boolean isInstallMap(Object arg) {
        // Parses the argument as a JSON object and hands the helper only its name field, never the
        // whole object.
        return MainActivity.app_info.isInstallMap(JSONObject.parseObject(text(arg)).getString("name"));
    }

    @JavascriptInterface
    public String isInstalledQQ(Object arg) {
        // The argument is ignored here, as in getLastCallLog, sipStop, sipHangup, sipAccept and
        // sipIsAudioConnected; the helper's string goes back to the page as it is.
        return MainActivity.qqUtils.isInstalledQQ();
    }

    @JavascriptInterface
    public void shareQQ(Object arg) {
        MainActivity.qqUtils.shareQQ(text(arg));
    }

    @JavascriptInterface
    public String getLastCallLog(Object arg) {
        return MainActivity.callUtils.getLastCallLog();
    }

    @JavascriptInterface
    public String checkPermissions(Object arg) {
        // Both permission calls pass the page's JSON on whole; the helper reads the list from it.
        return MainActivity.perUtils.checkPermissions(text(arg));
    }

    @JavascriptInterface
    public void requestPermission(Object arg) {
        MainActivity.perUtils.requestPermission(text(arg));
    }

    /** Takes one permission key, such as "camera". */
    @JavascriptInterface
    public void checkAndRequestPermissions(Object arg) {
        MainActivity.perUtils.checkAndRequestPermissions(text(arg));
    }

    @JavascriptInterface
    public void showDialogTipUserGoToAppSettting(Object arg) {
        MainActivity.perUtils.showDialogTipUserGoToAppSettting(text(arg));
    }

    @JavascriptInterface
    public String sipConnect(Object arg) {
        // Connect, makeCall and setAudioRoute hand the page's JSON on, and each returns the
        // helper's answer string to the page.
        return MainActivity.sipUtils.connect(text(arg));
    }

    @JavascriptInterface
    public String sipStop(Object arg) {
        return MainActivity.sipUtils.stop();
    }

    @JavascriptInterface
    public String sipMakeCall(Object arg) {
        return MainActivity.sipUtils.makeCall(text(arg));
    }

    @JavascriptInterface
    public String sipHangup(Object arg) {
        return MainActivity.sipUtils.hangup();
    }

    @JavascriptInterface
    public String sipAccept(Object arg) {
        return MainActivity.sipUtils.accept();
    }

    @JavascriptInterface
    public String sipIsAudioConnected(Object arg) {
        return MainActivity.sipUtils.isAudioConnected();
    }

    @JavascriptInterface
    public String sipSetAudioRoute(Object arg) {
        return MainActivity.sipUtils.setAudioRoute(text(arg));
    }

    /** Fixes reach the page's bdLocation handler through MyLocationListener. */
    @JavascriptInterface
    public void startLocation(Object arg) {
        // Only starts the shared static client and returns nothing; fixes arrive later and
        // asynchronously.
        MainActivity.mLocationClient.start();
    }

    @JavascriptInterface
    public void stopLocation(Object arg) {
        // Stops the same static client that startLocation started.
        MainActivity.mLocationClient.stop();
    }
}
