/*
 * Collects device, screen and status-bar facts once at construction and exposes them as public
 * fields, then handles requests that arrive as JSON strings (dialogs, toasts, APK install, page
 * navigation, map launching). The constructor must be given the app's MainActivity, because it
 * casts the context for the real-size measurement, and pushPage casts it again to open screens.
 * Three SharedPreferences files hold shared state: the agreement flag, per-permission states and
 * the splash list. updateSplashInfo fetches the splash list from the server, keeps old sort
 * values, downloads missing images and stores the list, and getSplashInfo later reads it back to
 * pick and rotate the image to show.
 */
package com.fenvarex.gjuania.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvarex.gjuania.activity.MainActivity;
import com.fenvarex.gjuania.http.OkHttpCallback;
import com.fenvarex.gjuania.http.OkHttpDownloadCallback;
import com.fenvarex.gjuania.http.OkHttpUtils;
import com.fenvarex.xhw.ConnectionActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;

public class AppInfo {

    /**
     * SharedPreferences file that holds the isAgree flag; the constructor reads it and setIsAgree
     * writes it.
     */
    private static final String PREFERENCES_NAME = "baseData";


    /**
     * Set to the MainActivity passed to the constructor; AlertDialog needs an Activity context,
     * and every intent, toast and preferences call also goes through it.
     */
    private Context context = null;

    /**
     * Text copies of app and screen facts filled by the constructor; screenWidth and screenHeight
     * mirror width and height, and safeArea_top is the status bar height in dp.
     */
    public String appName = "";
    public String appVersion = "";
    public String systemVersion = "";
    public String screenWidth = "";
    public String screenHeight = "";
    public String safeArea_top = "";

    /**
     * Window size in pixels from the resource DisplayMetrics, which can leave out system bars,
     * unlike the real-size fields.
     */
    public int width = 0;
    public int height = 0;

    /**
     * 如底部显示了虚拟键盘会有屏幕高度，手机可显示的实际高度是这里的高度
     */
    public int mRealSizeWidth = 0;
    /**
     * Filled by getRealSize from Display.getRealSize on API 19 and up, and from getSize below
     * that.
     */
    public int mRealSizeHeight = 0;

    /**
     * 顶部statusbar高度
     */
    public int statusBarHeight = 0;

    /**
     * 底部虚拟键盘navigationbar高度
     */
    public int navBarHeight = 0;
    /**
     * Real display height minus the height the display reports to the app, from
     * getVirtualBarHeigh; it is 0 if the reflection fails.
     */
    public int virtualBarHeight = 0;

    /**
     * SDK level of the running device, also reported as the systemVersion string.
     */
    public int currentapiVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Absolute path of the app's external files directory; updateSplashInfo builds splash save
     * paths under its download subfolder.
     */
    public String externalFilesDir = "";

    /**
     * Last toast shown; toast() cancels it before showing the next one.
     */
    private Toast mToast = null;


    /**
     * Cached at construction from baseData; setIsAgree writes the preference but does not update
     * this field.
     */
    public boolean isAgree = false;

    /**
     * Set by getIsFullScreen to true when the long side divided by the short side is at least
     * 1.97.
     */
    public boolean mIsFullScreenDevice = false;
    /**
     * Read from the force_fsg_nav_bar global setting only when mIsFullScreenDevice is true, and
     * stays false otherwise.
     */
    public boolean isNavigationBarExist = false;

    /**
     * Preferences file that maps a permission string to an int state, which reads as 100 when
     * unset.
     */
    private static final String PREFERENCES_NAME_PERMISSION_STATE = "permissionState";
    /**
     * Preferences file whose "list" key holds the splash entries as a JSON array string.
     */
    private static final String PREFERENCES_NAME_SPLASH_NAME = "splashList";

    // The system property interface.url points runs at a stand-in server.
    public String mInterfaceUrl = System.getProperty("interface.url", "https://api.example/xmjk/");
    /**
     * Subfolder name for splash images, passed to both the downloader and the path builder so that
     * the stored paths match the downloaded files.
     */
    public String mSplashSavePath = "splash";

    //设置手机信息
    public String ANDROID_ID = "";
    /**
     * Device identity fields set by initDeviceInfo; all of them except ANDROID_ID stay empty when
     * the ANDROID_ID lookup returns null.
     */
    public String MANUFACTURER = "";
    public String BRAND = "";
    public String MODEL = "";
    public String BOARD = "";
    public String HARDWARE = "";
    public String VERSION_RELEASE = "";


    /**
     * Order matters: metrics and the status bar height are read before safeArea_top is derived,
     * and the context must be a MainActivity because getRealSize receives it through a cast.
     */
    public AppInfo(Context c) {
        context = c;

        appName = AppUtils.getAppName(c);
        appVersion = AppUtils.getVersionName(c);
        systemVersion = currentapiVersion + "";

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;

        width = screenWidth;
        height = screenHeight;

        this.screenWidth = String.valueOf(screenWidth);
        this.screenHeight = String.valueOf(screenHeight);
        externalFilesDir = c.getExternalFilesDir(null).getAbsolutePath();

        // Looks up the platform dimen by name; resourceId is 0 when it is absent, which leaves
        // statusBarHeight at 0.
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = c.getResources().getDimensionPixelSize(resourceId);
        }

        // Converts px to dp as a float string; for example, a 72 px bar at density 3.0 gives
        // "24.0".
        safeArea_top = String.valueOf(statusBarHeight / density);

        // Fills virtualBarHeight, mIsFullScreenDevice and isNavigationBarExist.
        getIsFullScreen(c);

        Log.i("CONSOLE/appInfo:", statusBarHeight + "px");
        Log.i("CONSOLE/appInfo:", appName + "/" + appVersion + "/" + systemVersion + "/" + this.screenWidth + "/" + this.screenHeight + "/" + safeArea_top);

        // Mode 0 is private mode.
        SharedPreferences sp = c.getSharedPreferences(PREFERENCES_NAME, 0);
        isAgree = sp.getBoolean("isAgree", false);

        // Throws ClassCastException if c is not a MainActivity.
        getRealSize((MainActivity) c);
        getDaoHangHeight(c);

        // Runs last and fills the device identity fields.
        initDeviceInfo();
    }

    /**
     * Stores the physical display size including system bars through getRealSize on API 19 and up,
     * and falls back to getSize, which excludes decor areas.
     */
    public void getRealSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getApplication().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 19) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        int width = point.x;
        mRealSizeHeight = point.y;
        mRealSizeWidth = width;
    }

    /**
     * 获取虚拟导航栏的高度
     *
     * @param context
     */
    public void getDaoHangHeight(Context context) {
        // Reads navigation_bar_height only when the platform's config_showNavigationBar bool
        // exists and is true; otherwise navBarHeight keeps 0.
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar",
                "bool", "android");
        if (resourceId != 0 && context.getResources().getBoolean(resourceId)) {
            int resourceIdNav = context.getResources().getIdentifier("navigation_bar_height",
                    "dimen", "android");
            Log.i("CONSOLE", "高度：" + context.getResources().getDimensionPixelSize(resourceIdNav));
            navBarHeight = context.getResources().getDimensionPixelSize(resourceIdNav);
        }
    }

    /**
     * 获取虚拟按键栏高度，判断是否全面屏以及全面屏手势下是否开启了导航栏
     *
     * @param context
     */
    public void getIsFullScreen(Context context) {

        // The bar height and the full-screen test are independent of each other; the system
        // setting is queried only for tall screens.
        virtualBarHeight = getVirtualBarHeigh(context);
        mIsFullScreenDevice = isAllScreenDevice(context);
        Log.e("CONSOLE", mIsFullScreenDevice + "===0=== 全面屏吗??????");
        if (mIsFullScreenDevice) {
            Log.e("CONSOLE", isNavigationBarExist + "===0=== 开启了吗??????");
            // A nonzero force_fsg_nav_bar global value counts as the navigation bar being on, and
            // a missing setting defaults to 0, which gives false.
            isNavigationBarExist = Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
            Log.e("CONSOLE", isNavigationBarExist + "===0=== 开启了吗??????");
        }
    }


    /**
     * 获取设备是否存在NavigationBar（虚拟键）
     *
     * @param context
     * @return true: 存在，false: 不存在
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean checkDeviceHasNavigationBar(Context context) {
        // Starts from the platform config_showNavigationBar value, which is false if the resource
        // is absent.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // Reads the qemu.hw.mainkeys system property through reflection on the hidden
            // SystemProperties class: "1" forces false, "0" forces true, and any other value or a
            // reflection failure keeps the config result.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * 底部虚拟按键栏的高度
     *
     * @return
     */
    public int getVirtualBarHeigh(Context context) {
        // Stays 0 if reflection fails.
        int vh = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            // Calls Display.getRealMetrics by reflection to get the full physical height.
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            // For example, a real height of 2340 and a reported height of 2210 give 130.
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    /**
     * 判断是否全面屏
     *
     * @param activity
     * @return
     */
    public boolean isAllScreenDevice(Context activity) {
        // getRealSize is used below; below Lollipop the device is treated as not full screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display d = windowManager.getDefaultDisplay();
            Point realDisplaySize = new Point();
            d.getRealSize(realDisplaySize);
            int displayHeight = 0;
            int displayWidth = 0;
            // Puts the longer side in displayHeight so that the test does not depend on rotation.
            if (realDisplaySize.x < realDisplaySize.y) {
                displayHeight = realDisplaySize.y;
                displayWidth = realDisplaySize.x;
            } else {
                displayHeight = realDisplaySize.x;
                displayWidth = realDisplaySize.y;
            }
            // For example, 1080x2340 gives 2.17 and returns true, while 1080x1920 gives 1.78 and
            // returns false.
            return displayHeight / (float)displayWidth >= 1.97f;
        }
        return false;
    }

    /**
     * Expects inputObject to be a JSON string with a msg field; the dialog has one button and
     * cannot be dismissed by back or by an outside tap.
     */
    public void alert(Object inputObject) {

        JSONObject parm = JSONObject.parseObject((String) inputObject);

        String msg = parm.getString("msg");

        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Both buttons only dismiss the dialog; no choice is passed back to the caller.
     */
    public void confirm(Object inputObject) {

        JSONObject parm = JSONObject.parseObject((String) inputObject);
        String msg = parm.getString("msg");

        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Shows the msg field of the JSON string as a short toast.
     */
    public void toast(Object inputObject) {
        JSONObject parm = JSONObject.parseObject((String) inputObject);

        String msg = parm.getString("msg");

        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            // Cancelling the previous toast first makes rapid calls replace the message instead of
            // queueing behind it.
            mToast.cancel();
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Reads appUri, a file path, from the JSON string and returns without action if that file does
     * not exist.
     */
    public void installAPK(Object inputObject) {

        JSONObject parm = JSONObject.parseObject((String) inputObject);
        String appUri = parm.getString("appUri");

        File file = new File(appUri);
        if (!file.exists()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Starts the installer only when some activity resolves the intent; any error is
            // logged and not rethrown.
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            Log.i("CONSOLE", "install Error = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Routes on the page field, and values not listed do nothing; for nativePhotoAlbum the whole
     * JSON string is handed to the shared uploadPhotoUtils before the album opens.
     */
    public void pushPage(Object inputObject) {
        String s = (String) inputObject;
        JSONObject parm = JSONObject.parseObject(s);
        String page = parm.getString("page");

        Log.i("CONSOLE", page);

        MainActivity c = (MainActivity) context;
        // A missing page field makes page null, and a switch on a null String throws
        // NullPointerException.
        switch (page) {
            case "FdCameraHomeController":
                Intent mIntent = new Intent(c, ConnectionActivity.class);//to启动的类
                context.startActivity(mIntent);
                break;
            case "WLCameraController":
                Intent mIntent2 = new Intent(c, com.fenvarex.gjuania.wlcamera.MainActivity.class);//to启动的类
                context.startActivity(mIntent2);
                break;
            case "nativePhotoAlbum":
                MainActivity.uploadPhotoUtils.setDefaultSetting(s);
                c.openAlbum(false, false, false);
                break;
        }
    }

    /**
     * commit writes synchronously; the cached isAgree field is not refreshed here.
     */
    public void setIsAgree(boolean agree) {
        context.getSharedPreferences(PREFERENCES_NAME, 0).edit().putBoolean("isAgree", agree).commit();
    }

    /**
     * Returns 100 for a permission that was never stored.
     */
    public int getPermissionState(String permission) {
        return context.getSharedPreferences(PREFERENCES_NAME_PERMISSION_STATE, 0).getInt(permission, 100);
    }

    public void setPermissionState(String permission, int state) {
        context.getSharedPreferences(PREFERENCES_NAME_PERMISSION_STATE, 0).edit().putInt(permission, state).commit();
    }

    /**
     * 取本地已存在、sort最小的启动图，updateSort为true时将其sort加一，实现轮换
     */
    public JSONObject getSplashInfo(boolean updateSort) {
        // An empty or missing stored list returns null.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME_SPLASH_NAME, 0);
        String list = sp.getString("list", "");
        if (list.equals("")) {
            return null;
        }
        JSONArray splashList = JSONArray.parseArray(list);
        if (splashList.size() > 0) {
            int index = -1;
            int minSort = -1;
            // Entries whose file is not on disk are skipped, so a listed image is never chosen
            // before its download finishes; ties keep the earliest index because the comparison is
            // strict.
            for (int i = 0; i < splashList.size(); i++) {
                String path = splashList.getJSONObject(i).getString("path");
                File file = new File(path);
                int sort = splashList.getJSONObject(i).getInteger("sort");
                if (file.exists()) {
                    if (index < 0 || sort < minSort) {
                        index = i;
                        minSort = sort;
                    }
                }
            }
            Log.i("CONSOLE", "initSplashInfo。。。。。。。。。。。:" + JSON.toJSONString(splashList));
            if (index > -1) {
                if (updateSort) {
                    // For example, sorts [3, 4] give picks 0, 0, 1, 0 as the list becomes [4, 4],
                    // [5, 4], [5, 5].
                    splashList.getJSONObject(index).put("sort", Integer.valueOf(minSort + 1));
                    // apply saves asynchronously; the returned object is the same updated entry.
                    sp.edit().putString("list", JSON.toJSONString(splashList)).apply();
                }
                return splashList.getJSONObject(index);
            }
        }
        return null;
    }

    /**
     * Saves into the mSplashSavePath subfolder; both callbacks only defer to the base class, so
     * completion is not tracked here.
     */
    public void downloadSplashFile(String url) {
        OkHttpUtils.downFile(url, mSplashSavePath, new OkHttpDownloadCallback() {
            @Override
            public void onProgress(int speed, int progress, long maxSize, String savePath) {
                super.onProgress(speed, progress, maxSize, savePath);
            }

            @Override
            public void onFinish(int speed, int progress, long maxSize, String savePath) {
                super.onFinish(speed, progress, maxSize, savePath);
            }
        });
    }

    /**
     * Returns null when no list has been stored yet.
     */
    public JSONArray getSplashList() {
        String list = context.getSharedPreferences(PREFERENCES_NAME_SPLASH_NAME, 0).getString("list", "");
        return list.equals("") ? null : JSONArray.parseArray(list);
    }

    public void updateSplashInfo() {
        // Replaces the stored list with the server's list, so entries missing from the response
        // are dropped.
        OkHttpUtils.get(mInterfaceUrl + "Login/get_splash_info", new OkHttpCallback() {
            @Override
            public void onFinish(String status, String result) {
                super.onFinish(status, result);
                // The response must be a JSON array of objects carrying splash_id and splash_url.
                JSONArray newList = JSONArray.parseArray(result);
                Log.i("CONSOLE", "updateSplashInfo:" + JSON.toJSONString(newList));
                JSONArray oldList = AppInfo.this.getSplashList();
                // Passing false leaves the current pick's sort unchanged, so new entries start
                // level with it.
                JSONObject splashInfo = AppInfo.this.getSplashInfo(false);
                // With no usable stored entry, new entries start at sort 0.
                int currentSort = splashInfo != null ? splashInfo.getInteger("sort").intValue() : 0;
                Log.i("CONSOLE", "getSplashInfo:" + JSON.toJSONString(oldList));
                for (int i = 0; i < newList.size(); i++) {
                    //新启动图默认取当前sort，已存在的沿用原来的sort
                    newList.getJSONObject(i).put("sort", Integer.valueOf(currentSort));
                    // For example, if the current pick has sort 7 and an old entry with this id
                    // had sort 9, that entry keeps 9, while new ids get 7 and are shown first.
                    int splashId = newList.getJSONObject(i).getInteger("splash_id");
                    if (oldList != null) {
                        for (int j = 0; j < oldList.size(); j++) {
                            Log.i("CONSOLE", "splash:" + JSON.toJSONString(oldList.getJSONObject(j)));
                            if (splashId == oldList.getJSONObject(j).getInteger("splash_id").intValue()) {
                                int oldSort = oldList.getJSONObject(j).getInteger("sort");
                                newList.getJSONObject(i).put("sort", Integer.valueOf(oldSort));
                                break;
                            }
                        }
                    }
                    String splashUrl = newList.getJSONObject(i).getString("splash_url");
                    // The path is derived from the URL and saved in the entry even while its
                    // download is still pending; getSplashInfo copes with this by checking that
                    // the file exists.
                    String path = FilesUtils.checkSavePathsAndCreate(AppInfo.this.externalFilesDir + "/download",
                            AppInfo.this.mSplashSavePath, splashUrl);
                    if (!new File(path).exists()) {
                        AppInfo.this.downloadSplashFile(splashUrl);
                    }
                    newList.getJSONObject(i).put("path", path);
                }
                Log.i("CONSOLE", "updateSplashInfo:" + JSON.toJSONString(newList));
                // Written once after the loop, replacing the whole list.
                AppInfo.this.context.getSharedPreferences(PREFERENCES_NAME_SPLASH_NAME, 0).edit()
                        .putString("list", JSON.toJSONString(newList)).apply();
            }
        });
    }

    /**
     * Lets content draw behind a transparent status bar: the translucent flag is cleared, bar
     * background drawing is enabled, the layout-stable and fullscreen flags are added, and the
     * colour is set to 0.
     */
    public void setImmerseStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int visibility = window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(visibility);
        window.setStatusBarColor(0);
    }

    /**
     * On API 23 and up, sets or clears the light status bar flag only when it differs from the
     * current state; below 23 nothing changes.
     */
    public void setLightStatusBar(Activity activity, boolean light) {
        View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 23) {
            int visibility = decorView.getSystemUiVisibility();
            boolean isLight = (visibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
            if (light) {
                if (!isLight) {
                    decorView.setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else if (isLight) {
                // XOR clears the bit here because isLight guarantees that it is set.
                decorView.setSystemUiVisibility(visibility ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Clears translucent navigation so that the given colour is actually drawn.
     */
    public void setNavigationBarColor(Window window, int color) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    public void initDeviceInfo() {
        // Reads android_id from Settings.System; when the result is null, the Build fields below
        // are not copied.
        ANDROID_ID = Settings.System.getString(context.getContentResolver(), "android_id");
        if (ANDROID_ID != null) {
            MANUFACTURER = Build.MANUFACTURER;
            BRAND = Build.BRAND;
            MODEL = Build.MODEL;
            BOARD = Build.BOARD;
            HARDWARE = Build.HARDWARE;
            VERSION_RELEASE = Build.VERSION.RELEASE;
            Log.i("CONSOLE", "deviceId -//// " + ANDROID_ID);
            Log.i("CONSOLE", "MANUFACTURER -//// " + MANUFACTURER);
            Log.i("CONSOLE", "BRAND -//// " + BRAND);
            Log.i("CONSOLE", "MODEL -//// " + MODEL);
            Log.i("CONSOLE", "BOARD -//// " + BOARD);
            Log.i("CONSOLE", "HARDWARE -//// " + HARDWARE);
            Log.i("CONSOLE", "VERSION_RELEASE -//// " + VERSION_RELEASE);
        }
    }

    public void goToMarket(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Maps a key name to a package name; unknown names give "", which isInstallMap treats as not
     * installed.
     */
    public String mapPackage(String name) {
        String packageName;
        switch (name) {
            case "tengxun":
                packageName = "com.tencent.map";
                break;
            case "google":
                packageName = "com.google.android.apps.maps";
                break;
            case "baidu":
                packageName = "com.baidu.BaiduMap";
                break;
            case "gaode":
                packageName = "com.autonavi.minimap";
                break;
            default:
                packageName = "";
                break;
        }
        return packageName;
    }

    /**
     * Asks PackageManager for the package info, and NameNotFoundException means the app is absent.
     */
    public boolean isInstallMap(String name) {
        String packageName = mapPackage(name);
        if (packageName.isEmpty()) {
            return false;
        }
        Log.i("CONSOLE1111", packageName);
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void makeUpMap(Object inputObject) {
        // Reads name, lat, lng, title and content from the JSON string; the String casts assume
        // these fields are JSON strings.
        JSONObject parm = JSONObject.parseObject((String) inputObject);
        String name = (String) parm.get("name");
        String lat = (String) parm.get("lat");
        String lng = (String) parm.get("lng");
        String title = (String) parm.get("title");
        String content = (String) parm.get("content");
        //1：导航，2：周边搜索
        int selectType = parm.getIntValue("selectType");
        // getIntValue gives 0 for a missing field, so a missing or unknown selectType falls back
        // to 1.
        if (selectType != 1 && selectType != 2) {
            selectType = 1;
        }
        Intent intent = new Intent();
        boolean installMap = isInstallMap(name);
        Log.i("CONSOLE1111", name + "/" + installMap + "/" + selectType);
        Log.i("CONSOLE1111", "http://apis.map.qq.com/uri/v1/marker?marker=coord:" + lat + "," + lng + ";title:" + title + ";addr: &referer=myapp");
        // If the app for name is not installed, its store page opens instead.
        if (installMap) {
            switch (name) {
                case "gaode":
                    if (selectType == 1) {
                        // Route planning for gaode and tengxun converts the coordinates first,
                        // while nearby search and the baidu branch pass lat and lng unchanged.
                        String[] gaode = baidu_to_gaode(lat + "-" + lng).split("-");
                        Uri uri = Uri.parse("amapuri://route/plan/?dlat=" + gaode[0] + "&dlon=" + gaode[1] + "&dname=" + title + "&dev=0&t=0");
                        Intent routeIntent = new Intent(Intent.ACTION_VIEW, uri);
                        routeIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        context.startActivity(routeIntent);
                    } else {
                        intent.setData(Uri.parse("androidamap://arroundpoi?sourceApplication=softname&keywords=" + title + "&lat=" + lat + "&lon=" + lng + "&dev=0"));
                        context.startActivity(intent);
                    }
                    break;
                case "baidu":
                    if (selectType == 1) {
                        Uri uri = Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + title + "&mode=driving");
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        intent.setData(Uri.parse("baidumap://map/place/nearby?query=" + title + "&center=" + lat + "," + lng));
                        context.startActivity(intent);
                    }
                    break;
                case "tengxun":
                    if (selectType == 1) {
                        String[] gaode = baidu_to_gaode(lat + "-" + lng).split("-");
                        intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&to=" + title + "&tocoord=" + gaode[0] + "," + gaode[1] + "&referer=test"));
                    } else {
                        intent.setData(Uri.parse("http://apis.map.qq.com/uri/v1/search?keyword=" + title + "&center=" + lat + "," + lng + "&radius=5000&referer=myapp"));
                    }
                    // Both tengxun branches share this startActivity call.
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        } else {
            goToMarket(mapPackage(name));
        }
    }

    /**
     * 百度坐标转高德坐标，输入输出格式均为 纬度-经度
     */
    public static String baidu_to_gaode(String latLng) {
        // Splits on "-", so the input must be "lat-lng" with no other hyphen; x comes from the
        // longitude and y from the latitude, each after a fixed offset.
        String[] parts = latLng.split("-");
        double lat = Double.parseDouble(parts[0]);
        double x = Double.parseDouble(parts[1]) - 0.0065;
        double y = lat - 0.006;
        // z is the radius and theta the angle of (x, y), each with a small correction; converting
        // back, sin gives the latitude part and cos the longitude part, both rounded to six
        // places.
        double z = Math.sqrt(x * x + y * y) - Math.sin(y * 52.35987755982988) * 2e-05;
        double theta = Math.atan2(y, x) - Math.cos(x * 52.35987755982988) * 3e-06;
        return dataDigit(6, Math.sin(theta) * z) + "-" + dataDigit(6, z * Math.cos(theta));
    }

    static double dataDigit(int digit, double value) {
        // Rounds half up to six decimal places through BigDecimal; for example, 39.9153456 becomes
        // 39.915346.
        return new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public boolean isConnectedToNetwork() {
        // Returns true only when an active network reports isConnected; a missing
        // ConnectivityManager or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }
}
