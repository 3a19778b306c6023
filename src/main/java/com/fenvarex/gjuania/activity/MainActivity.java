/*
 * Hosts a single DWebView that loads a bundled local page, exposes native helpers to it through
 * DSBridge, and covers it with a splash screen until both the countdown has finished and the
 * page's first load has completed. onCreate builds the static helper objects, sets up WeChat
 * registration and the location client, then the splash, then the WebView. onPageFinished sends
 * device info to the page and bumps loadCount, which hideSplash checks before hiding anything.
 * Page file-input requests go to an image selector or a system chooser, and onActivityResult
 * matches request codes to return the picked URIs through the stored ValueCallback fields.
 */
package com.fenvarex.gjuania.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.fenvarex.gjuania.JsApi;
import com.fenvarex.gjuania.JsEchoApi;
import com.fenvarex.gjuania.R;
import com.fenvarex.gjuania.splash.CustomCountDownTimer;
import com.fenvarex.gjuania.splash.FullScreenVideoView;
import com.fenvarex.gjuania.system.UploadCrashFile;
import com.fenvarex.gjuania.utils.AliPushUtils;
import com.fenvarex.gjuania.utils.AppInfo;
import com.fenvarex.gjuania.utils.CallLogUtils;
import com.fenvarex.gjuania.utils.FdInitApplication;
import com.fenvarex.gjuania.utils.FilesUtils;
import com.fenvarex.gjuania.utils.ImageFilePath;
import com.fenvarex.gjuania.utils.LinphoneManager;
import com.fenvarex.gjuania.utils.MyLocationListener;
import com.fenvarex.gjuania.utils.PermissionsUtils;
import com.fenvarex.gjuania.utils.QQUtils;
import com.fenvarex.gjuania.utils.UploadPhotoUtils;
import com.fenvarex.gjuania.utils.WxUtils;
import com.fenvarex.xhw.XhwApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import wendu.dsbridge.DWebView;

public class MainActivity extends BaseActivity {
    /**
     * Public static helpers, each assigned in onCreate; a new instance of this activity replaces
     * all of them.
     */
    public static AppInfo app_info;
    public static QQUtils qqUtils;
    public static WxUtils wxUtils;
    public static CallLogUtils callUtils;
    public static FilesUtils filesUtils;
    public static PermissionsUtils perUtils;
    public static LinphoneManager sipUtils;
    public static UploadPhotoUtils uploadPhotoUtils;
    public static AliPushUtils aliUtils;
    //启动控件
    RelativeLayout mSplashVideoLayout;
    /**
     * Splash views looked up in initSplash; the video view is used only when the splash type is 2.
     */
    FullScreenVideoView mVideoView;
    TextView mTvTimer;
    /**
     * Started in initTimerPresenter; its onFinish tries to hide the splash and sets mTimerOver.
     */
    CustomCountDownTimer timer;

    // WebView相关
    public static DWebView dWebView;
    private static final String TAG = "CONSOLE";
    /**
     * The WebView's own LayoutParams object, kept so setWebViewHeight can change its height and
     * apply it again.
     */
    public ViewGroup.LayoutParams linearParams2;
    /**
     * Starts true, so until it is cleared onKeyDown sends every non-volume key to the page instead
     * of doing native back navigation.
     */
    public static boolean IS_LISTEN_KEY_BACK = true;

    /**
     * Order matters here: the helpers and app_info must exist before setWebViewHeight, initSplash
     * and initView read them, and iniAgreeAfter must create the location client before anything
     * uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main); // 直接用本地加载

        Log.i(TAG + "/生命周期", "------------------onCreate");

        // 1 means the first page load has not finished; onPageFinished sends initInfo only while
        // it is 1 and then increments it, and hideSplash does nothing until it is above 1.
        loadCount = 1;
        dWebView = (DWebView) findViewById(R.id.webview);
        app_info = new AppInfo(this);
        wxUtils = new WxUtils(this);
        qqUtils = new QQUtils(this);
        callUtils = new CallLogUtils(this);
        perUtils = new PermissionsUtils(this);
        sipUtils = LinphoneManager.getInstance(this);
        filesUtils = new FilesUtils(this);
        uploadPhotoUtils = new UploadPhotoUtils(this);
        // Must exist before iniAgreeAfter registers it with the location client.
        myListener = new MyLocationListener(this);

        linearParams2 = dWebView.getLayoutParams(); //取控件当前的布局参数

        // setWebViewHeight does not read its argument; the height comes entirely from the app_info
        // measurements.
        setWebViewHeight(0);
        XhwApplication xhwApplication = new XhwApplication();
        xhwApplication.init(FdInitApplication.getInstance());

        //初始化同意后的应用
        iniAgreeAfter();
        // 设置状态栏和导航栏 沉浸
        app_info.setImmerseStatusBar(this);
        app_info.setLightStatusBar(this, true);
        // initSplash runs before initView, so the countdown is running and splash_type is set
        // before the page load that reads it can finish.
        initSplash();
        initView();
        // 检测是否有crash文件，有的话发送给服务器
        new UploadCrashFile(MainActivity.this).checkCrashFileAndUpload();
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all bytes read; read returning
     * -1 ends the loop, so an empty stream gives an empty array.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                return outputStream.toByteArray();
            }
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * True only for a file: scheme, compared case-insensitively; a null origin gives false, so
     * only the bundled local page passes.
     */
    private static boolean isLocalOrigin(Uri origin) {
        return origin != null && "file".equalsIgnoreCase(origin.getScheme());
    }

    /**
     * Maps a URL to a MIME type by case-sensitive suffix. For example "x.jpeg" fails both the .jpg
     * and .jpeg tests in the negated condition and returns image/jpeg, "x.json" returns
     * application/json, and "x.PNG" or any other name falls to application/octet-stream.
     */
    private String getMimeType(String url) {
        if (url.endsWith(".html")) {
            return "text/html";
        }
        if (url.endsWith(".js")) {
            return "application/javascript";
        }
        if (url.endsWith(".css")) {
            return "text/css";
        }
        if (url.endsWith(".png")) {
            return "image/png";
        }
        if (!url.endsWith(".jpg") && !url.endsWith(".jpeg")) {
            if (url.endsWith(".json")) {
                return "application/json";
            }
            return "application/octet-stream";
        }
        return "image/jpeg";
    }

    /**
     * Registers with WeChat, then creates the location client and registers myListener on it
     * before setPositionSetting writes options into that client; in the other order the options
     * call would find a null client.
     */
    public void iniAgreeAfter() {
        //微信sdk
        regToWx();
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        setPositionSetting();
    }

    private void initView() {
        WebSettings settings = dWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 设置内置的缩放控件。
        settings.setBuiltInZoomControls(true);
        // 允许无需用户手势自动播放媒体。
        settings.setMediaPlaybackRequiresUserGesture(false);
        // file协议页面不能访问其他来源，脚本也不能读取file协议URL的内容。
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 是否允许Javascript访问来自file协议URL的内容。
        settings.setAllowFileAccessFromFileURLs(false);
        // 启用或禁用DOM存储API
        settings.setDomStorageEnabled(true);
        // 启用数据库存储API
        settings.setDatabaseEnabled(true);
        // 是否启用应用缓存。
        settings.setAppCacheEnabled(true);
        // 设置应用缓存路径
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // 开启WebView调试
        DWebView.setWebContentsDebuggingEnabled(true);

        // 设置可以互相调用的
        dWebView.addJavascriptObject(new JsApi(), null);
        // JsApi is registered with no namespace, so page scripts call its methods by bare name,
        // while JsEchoApi methods need the "echo" prefix.
        dWebView.addJavascriptObject(new JsEchoApi(), "echo");

        // Calls setAllowUniversalAccessFromFileURLs(false) again through reflection on API 16 and
        // later; any reflection failure is only printed and setup continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method m = dWebView.getSettings().getClass().getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(dWebView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // 处理网页的权限、定位和文件选择请求
        dWebView.setWebChromeClient(new WebChromeClient() {
            // 授予网页请求的权限
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // On API 21 and later, grants every requested resource to file: origins and denies
                // all others; below 21 the request is neither granted nor denied.
                Log.i("CONSOLEVERSION", String.valueOf(Build.VERSION.SDK_INT));
                Log.i("CONSOLEVERSION_CODES", String.valueOf(Build.VERSION_CODES.LOLLIPOP));
                if (Build.VERSION.SDK_INT >= 21) {
                    if (isLocalOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is allowed only for the local file page; passing retain=false means
                // the decision is not remembered and the prompt comes back on the next request.
                boolean allow = origin != null && isLocalOrigin(Uri.parse(origin));
                callback.invoke(origin, allow, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            /**
             * <input type="file" /> 时强制本地文件chooser时会回调此方法
             * 不处理默认无法启动文件选择器
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Decides how to satisfy an <input type=file> request from its accept type and
                // mode. If the page gives no accept types, mAcceptType keeps the value left by the
                // previous call.
                boolean isCapture = fileChooserParams.isCaptureEnabled();
                int mode = fileChooserParams.getMode();
                if (Build.VERSION.SDK_INT >= 21) {
                    if (fileChooserParams.getAcceptTypes().length > 0) {
                        // 这个数组是"accept"属性指定的
                        mAcceptType = fileChooserParams.getAcceptTypes()[0];
                    }
                }
                Log.d(TAG, "onShowFileChooser选择相册图片/" + isCapture);
                Log.d(TAG, "onShowFileChooser选择相册图片/" + mode);
                Log.d(TAG, "onShowFileChooser选择相册图片/" + mAcceptType + "/" + fileChooserParams.getAcceptTypes().length);
                // Any still-pending callback is completed with null first, so the earlier page
                // request is released before the new callback replaces it.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                boolean isSingle = (mode != FileChooserParams.MODE_OPEN_MULTIPLE);

                // Reset on every request so a limit parsed from an earlier accept string does not
                // carry over.
                uploadPhotoUtils.mSetMaxSelectCount = 0;
                // accept形如 "image/*-9" 时，"-" 后为最大选择数量
                if (mAcceptType.contains("-")) {
                    String[] photoType = mAcceptType.split("-");
                    mAcceptType = photoType[0];
                    uploadPhotoUtils.mSetMaxSelectCount = Integer.parseInt(photoType[1]);
                }
                Log.d(TAG, "mAcceptType/" + mAcceptType);
                Log.d(TAG, "mAcceptType/" + "audio/mp4".equals(mAcceptType));
                // 我们默认都是调用打开相机的操作，不一定是html5的录制功能，
                // 所以显示照片和视频的选择器，而AcceptType的值类型可能是打开其他类型文件的意思
                // 通过这个判断可以具体区分
                if ("video/*".equals(mAcceptType) || "audio/*".equals(mAcceptType)) {
                    Log.d(TAG, "mAcceptType：" + mAcceptType);
                    take(isCapture, mode, mAcceptType);
                } else {
                    if (!Objects.equals(mAcceptType, "") && mAcceptType.contains("image/")) {
                        // 只打开图片,因为改了更灵活选择样式的方案。
                        openAlbum(true, isSingle, isCapture);
                    } else {
                        take(isCapture, mode, mAcceptType);
                    }
                }
                // Returning true tells the WebView that mFilePathCallback will be completed later
                // in onActivityResult.
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                Log.d(TAG, "openFileChooser1");
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                MainActivity.this.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);

            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                Log.d(TAG, "openFileChooser2");
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                MainActivity.this.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);

            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                Log.d(TAG, "openFileChooser3");
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                MainActivity.this.startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);

            }
        });

        dWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG + "/shouldLoad", url);
                // tel: and sms: links are handed to the system. If no app can take them, the
                // exception is swallowed, and returning true still keeps the WebView from loading
                // the URL itself.
                if (url.startsWith("tel:") || url.startsWith("sms:")) { // 打电话
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception localException) {

                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                String userAgent = view.getSettings().getUserAgentString();
                Log.i("console:", "设定加载开始的操作" + userAgent);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //加载完成后调用此方法
                if (loadCount == 1) {
                    Map<String, Object> args = new HashMap<>();
                    args.put("appName", app_info.appName);
                    args.put("appVersion", app_info.appVersion); // 应用版本
                    args.put("systemVersion", app_info.systemVersion);//系统版本
                    args.put("screenWidth", app_info.screenWidth); //像素宽
                    args.put("screenHeight", app_info.screenHeight); //像素高
                    args.put("safeArea_top", app_info.safeArea_top); //状态栏高度
                    String jsonInfo = com.alibaba.fastjson.JSONObject.toJSONString(args, false);
                    dWebView.callHandler("initInfo", new Object[]{jsonInfo}); // js中获取信息
                    loadCount++;
                    // If the countdown finished first, its hideSplash call did nothing because
                    // loadCount was still 1. So the splash is hidden here, 800 ms after the page
                    // has loaded.
                    if (mTimerOver) { //启动画面结束了，如果没点击的话。
                        // 触发隐藏动画，此时加载楼层显示出来后要执行隐藏动画
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideSplash(splash_type, "");
                            }
                        }, 800);
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // Loads the page bundled in the APK assets, the same file: origin that isLocalOrigin
        // accepts.
        dWebView.loadUrl("file:///android_asset/index.html"); // 直接本地加载
    }

    /**
     * 打开相册选择图片
     *
     * @param isSingle 是否单张
     */
    public void openAlbum(boolean isFileRequest, boolean isSingle, boolean isCapture) {
        // isFileRequest selects the request code: INPUT_FILE_REQUEST_CODE returns paths to the
        // page's mFilePathCallback, while NATIVE_PICTURE_CHOOSER_RESULT_CODE passes the result to
        // uploadPhotoUtils.handleResult. The camera flag and the selection limit come from
        // uploadPhotoUtils.
        ImageSelector.builder()
                .useCamera(uploadPhotoUtils.mUseCamera)
                .setSingle(isSingle)  //设置是否单选
                .canPreview(true) //是否可以预览图片
                .setMaxSelectCount(uploadPhotoUtils.mSetMaxSelectCount) // 图片的最大选择数量
                .onlyTakePhoto(false)
                .start(this, (isFileRequest) ? INPUT_FILE_REQUEST_CODE : NATIVE_PICTURE_CHOOSER_RESULT_CODE);
    }

    /**
     * @param isCaptrue 相机
     * @param isMultiple 选择模式
     * @param accept  资源类型
     */
    private void take(boolean isCaptrue, int isMultiple, final String accept) {
        Log.e(TAG, "打开相机了吗？");
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 参数android.provider.MediaStore.ACTION_IMAGE_CAPTURE，直接跳过文件浏览窗口
        File capFile = null;
        if (captureIntent.resolveActivity(getPackageManager()) != null) {  // 是否有相机activity存在
            // Create the File where the photo should go
            try {
                capFile = createImageFile(); // 创建系统图片临时文件
                captureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                Log.e(TAG, "相机拍照写入的全路径:" + mCameraPhotoPath);
            } catch (Exception ex) {
                // Error occurred while creating the File
                Log.e(TAG, "Unable to create Image File", ex);
            }
            // Continue only if the File was successfully created
            if (capFile != null) {
                // Overwrites the plain path that createImageFile stored with a "file:" URI string,
                // which onActivityResult parses when the camera returns no data intent.
                mCameraPhotoPath = "file:" + capFile.getAbsolutePath();
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capFile));
                Log.e(TAG, "相机拍照写入的全路径文件:" + mCameraPhotoPath);
            } else {
                captureIntent = null;
            }
        }

        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT); // 图片
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE); // 以文件的形式打开内容
        if (accept != null && !accept.equals("")) {
            fileIntent.setType(accept);
        } else {
            fileIntent.setType("*/*");
        }

        Intent[] intentArray;
        if (isMultiple == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {  //是否多选文件
            intentArray = new Intent[]{};
        } else {
            if ("image/*".equals(accept) && captureIntent != null) {
                intentArray = new Intent[]{captureIntent};
            } else {
                intentArray = new Intent[]{};
            }
        }

        // createChooser puts tempChooser under EXTRA_INTENT, but the next putExtra replaces it
        // with fileIntent under the same key, so the chooser actually lists the ACTION_GET_CONTENT
        // targets; the title is replaced the same way.
        Intent tempChooser = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent chooserIntent = Intent.createChooser(tempChooser, "选择文件");  // 图片获取
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择照片");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);   //添加拍照Intent
        startActivityForResult(chooserIntent, INPUT_VIDEO_REQUEST_CODE);
        Log.e(TAG, "已经打开相机了。");
    }

    /**
     * Take picture
     */
    public void takePicture() {
        File file = null;
        try {
            file = createImageFile(); // 图片形式启动
        } catch (Exception e) {
            Log.e(TAG, "Unable to create Image File", e);
        }

        Intent intent = new Intent();
        // 添加权限请求码 才能运行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE); // 参数android.provider.MediaStore.ACTION_IMAGE_CAPTURE，直接跳过文件浏览窗口
        if (file != null) {
            mCameraPhotoPath = "file://" + file.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            Log.e(TAG, "相机拍照写入的全路径文件:" + mCameraPhotoPath);
        }
        startActivityForResult(intent, INPUT_VIDEO_REQUEST_CODE); // 启动相机 拍照
    }


    /**
     * Dispatches by request code, and each branch still passes the result to super. The callback
     * branches clear their stored callback after delivering a value, so the next page request
     * starts fresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Results for request codes 10103 to 10105 are handed to the Tencent SDK. Completion and
        // cancel each report to the page through "QQPlus_shareNews_return" with status true or
        // false; errors and warnings are only logged.
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 10105) { // QQ相关返回
            Log.i(TAG + "/QQResult", "有返回数据");
            Tencent.onActivityResultData(requestCode, resultCode, intent,
                    new DefaultUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            Log.i("CONSOLE/QQResult", (String) o);
                            dWebView.callHandler("QQPlus_shareNews_return", new Object[]{"{ret:{status:true},err:{code:0}}"}); // js中获取信息
                        }

                        public void onCancel() { // 点取消
                            Log.i("CONSOLE/QQResult", "取消分享。。。");
                            dWebView.callHandler("QQPlus_shareNews_return", new Object[]{"{ret:{status:false},err:{code:0}}"}); // js中获取信息
                        }

                        public void onError(UiError reason) { // 发生错误
                            super.onError(reason);
                            Log.i("CONSOLE/QQResult", "errorCode:" + reason.errorCode + "/errorMessage:" + reason.errorMessage + "/errorDetail:" + reason.errorDetail);
                        }

                        public void onWarning(int errorCode) { // 当警告
                            super.onWarning(errorCode);
                        }
                    });
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == FILECHOOSER_RESULTCODE) { // 选择图片
            if (null == mUploadMessage) {
                return;
            }
            // The result is null when the picker was cancelled or returned no data. A URI that
            // ImageFilePath can resolve to a non-empty path is rewritten as a file URI; otherwise
            // the original URI is passed on.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result != null) {
                String path = ImageFilePath.getPath(this, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == INPUT_VIDEO_REQUEST_CODE) {
            if (mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            Uri[] results = null;
            // With RESULT_OK and no data intent, the camera wrote to the EXTRA_OUTPUT file, so the
            // stored camera path is used; otherwise the returned data string is used. A cancel
            // leaves results null, which tells the page that no file was chosen.
            if (resultCode == RESULT_OK) {
                if (intent == null) { // 只使用了照相机拍照功能
                    if (mCameraPhotoPath != null) {
                        Log.d(TAG, mCameraPhotoPath);
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    Log.d(TAG, String.valueOf(dataString));
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == INPUT_FILE_REQUEST_CODE) { // 多选相册图片回调
            if (mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            Uri[] results = null;
            if (intent != null) {
                ArrayList<String> selectResult = intent.getStringArrayListExtra("select_result");
                int length = selectResult.size();
                List<Uri> listUrl = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    Uri uri = Uri.parse("file://" + selectResult.get(i));
                    listUrl.add(uri);
                }
                results = listUrl.toArray(new Uri[length]);
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == NATIVE_PICTURE_CHOOSER_RESULT_CODE) {
            super.onActivityResult(requestCode, resultCode, intent);
            uploadPhotoUtils.handleResult(requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 启动画面类型：1-图片，2-视频
     */
    private int splash_type = 1;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exetime;

    /**
     * Volume keys adjust the music stream and show the system volume UI. Any other key goes to the
     * page's "addEventListener" handler while IS_LISTEN_KEY_BACK is true. Back is handled natively
     * only when that flag is false, and the method always returns true, so every key is consumed
     * here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG + "/onKeyDown", keyCode + "");
        Log.i(TAG + "/IS_LISTEN", IS_LISTEN_KEY_BACK + "");
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else if (IS_LISTEN_KEY_BACK) {
            // 交给网页处理按键事件
            dWebView.callHandler("addEventListener", new Object[]{"{status: true}"});
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dWebView.canGoBack()) {
                dWebView.goBack();
            } else {
                //两次点击退出程序
                if ((System.currentTimeMillis() - exetime) > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exetime = System.currentTimeMillis();
                } else {
                    Log.i(TAG + "/onKeyDown", keyCode + "");
                    finish();
                    System.exit(-1);
                }
            }
        }
        return true;
    }

    /**
     * Ends the whole process immediately with status -1, without going through activity lifecycle
     * callbacks.
     */
    public static void exitApp() {
        System.exit(-1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Unregisters the receiver registered in regToWx; the null check covers an activity destroyed
     * before that registration happened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wxRefreshReceiver != null) {
            unregisterReceiver(wxRefreshReceiver);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions and grantResults arrays are parallel, so each permission's result is
        // stored in app_info under the same index.
        if (requestCode == 100) { //若为 权限申请回调
            for (int i = 0; i < permissions.length; i++) {
                app_info.setPermissionState(permissions[i], grantResults[i]);
            }
        }
    }

    private MyLocationListener myListener = null;
    // 定位相关
    public static LocationClient mLocationClient = null;

    /**
     * Only configures the shared client: high accuracy, BD09LL coordinates and a request every
     * 2000 ms. Nothing here starts location updates.
     */
    private void setPositionSetting() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 可选，设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度； LocationMode. Battery_Saving：低功耗； LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll"); // 可选，设置返回经纬度坐标类型，默认gcj02;  gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(2000); // 可选，设置发起定位请求的间隔，int类型，单位ms 如果设置为0，则代表单次定位，即仅定位一次，默认为0 如果设置非0，需设置1000ms以上才有效
        option.setOpenGps(true); // 可选，设置是否使用gps，默认false  使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setLocationNotify(true); // 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(false); // 可选，定位SDK内部是一个service，并放到了独立进程。 设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(false); // 可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setWifiCacheTimeOut(5 * 60 * 1000); // 可选，如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位
        option.setEnableSimulateGps(false); // 可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        option.setNeedNewVersionRgc(true); // 可选，设置是否需要最新版本的地址信息。
        mLocationClient.setLocOption(option);
    }

    /**
     * The same app id is used to create the API object and for each registration.
     */
    private final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    private BroadcastReceiver wxRefreshReceiver;

    /**
     * Registers the app id now, and again every time a broadcast with the refresh action arrives.
     * The receiver is kept in a field so onDestroy can unregister it.
     */
    private void regToWx() { //注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        //将应用的appid注册到微信
        api.registerApp(WX_APP_ID);

        //建议动态监听微信启动广播进行注册到微信
        registerReceiver(wxRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                //将该app注册到微信
                api.registerApp(WX_APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }


    // 图片上传后返回的值
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes must all differ from each other and from 10103–10105, because onActivityResult
     * chooses a branch by code alone.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;
    public static final int INPUT_FILE_REQUEST_CODE = 1197; //图片上传
    public static final int INPUT_VIDEO_REQUEST_CODE = 1196;
    private static final int NATIVE_PICTURE_CHOOSER_RESULT_CODE = 1198;
    /**
     * Set to a plain path by createImageFile, then replaced with a file URI string by take or
     * takePicture; read when the camera returns no data intent.
     */
    private String mCameraPhotoPath;
    private Uri imageUri;
    private int loadCount;
    // 选择photo 提交给h5
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mAcceptType;

    /**
     * 在外部存储根目录创建图片文件
     *
     * @return 创建的文件
     */
    private File createImageFile() {
        // Create an image file name
        long timeStamp = System.currentTimeMillis();
        // The name is "IMG_", the current time in the given pattern, then ".jpg"; the timeStamp
        // variable above is not used in it.
        String imageFileName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

        // The file is placed at the root of external storage. A failed createNewFile is only
        // printed and the File object is still returned, so callers always get a non-null File.
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/", imageFileName);
        mCameraPhotoPath = storageDir.getAbsolutePath();
        if (!storageDir.exists()) {
            try {
                storageDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return storageDir;
    }

    public static ImageView imageView;

    /**
     * With a network connection, reads the stored splash info from app_info, which defaults to an
     * image shown for 2 with no jump target when it is null, then asks app_info for fresh info for
     * a later launch. Without a connection, shows the bundled bg_splash image for 2 and adds no
     * jump.
     */
    private void initSplash() {
        mSplashVideoLayout = (RelativeLayout) findViewById(R.id.splash_video);
        imageView = findViewById(R.id.imageView);
        mVideoView = (FullScreenVideoView) findViewById(R.id.vv_play);
        mTvTimer = (TextView) findViewById(R.id.tv_splash_timer);

        String splash_path = ""; //存放路径
        String splash_jump = ""; // 跳转路径
        boolean isConn = app_info.isConnectedToNetwork();
        Log.i("【是否有网络】", isConn + "");
        if (isConn) { //有网络。
            JSONObject info = app_info.getSplashInfo(true);
            Log.i(TAG, "initSplashInfo。。。。。。。。。。。。。:" + JSON.toJSONString(info));
            int splash_duration = 2;
            int type = 1;
            if (info != null) {
                type = info.getInteger("splash_type");
                // Stored in the field because onPageFinished later hides the splash by this type;
                // the offline branch leaves the default 1.
                this.splash_type = type;
                splash_duration = info.getInteger("splash_duration");
                splash_path = info.getString("path");
                splash_jump = info.getString("splash_jump");
            }
            initTimerPresenter(type, splash_duration);
            if (type == 1) {
                initImage(splash_path);
            } else {
                initVideo(splash_path);
            }
            initListener(type, splash_jump);
            app_info.updateSplashInfo(); //请求启动画面新的信息
        } else { // 没网络。
            initTimerPresenter(this.splash_type,2);// 计时
            mVideoView.setVisibility(View.INVISIBLE);
            imageView.setImageResource(R.mipmap.bg_splash);
            initListener(this.splash_type,"");
        }
    }

    /**
     * Set only after the countdown's own hideSplash call, so onPageFinished knows it must hide the
     * splash itself.
     */
    private boolean mTimerOver = false; //计时器是否完成

    /**
     * Both branches of onTicker set the same text and hide the label, so the skip label stays
     * hidden while counting.
     */
    private void initTimerPresenter(final int type, int duration) {
        timer = new CustomCountDownTimer(duration, new CustomCountDownTimer.ICountDownHandler() {
            @Override
            public void onTicker(int sec) {
                if (loadCount > 1) { // loadCount = 1 第一次
                    mTvTimer.setText("跳过");
                    mTvTimer.setVisibility(View.INVISIBLE);
                } else {
                    mTvTimer.setText("跳过");
                    mTvTimer.setVisibility(View.INVISIBLE);
                }
            }

            // hideSplash runs before mTimerOver is set. If the page has already loaded, the splash
            // is hidden now; otherwise onPageFinished sees the flag later and hides it then.
            @Override
            public void onFinish() {
                mTvTimer.setText("跳过");
                mTvTimer.setVisibility(View.INVISIBLE);
                hideSplash(type, "");
                mTimerOver = true; //启动画面结束
            }
        });
        timer.start();
    }

    /**
     * The timer label always hides the splash without a jump. A non-empty jump makes the video
     * view (type 2) or the image view clickable, and the click passes the jump to hideSplash.
     * Clicks before the page has loaded have no effect, because hideSplash ignores them.
     */
    private void initListener(final int type,final String jump) {
        mTvTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSplash(type,"");
            }
        });
        if(!jump.equals("")) { // 监听视频跳转
            if (type == 2) {
                mVideoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "视频跳转。。。。。。。。。。。。。:" + jump);
                        hideSplash(type,jump);
                    }
                });
            } else {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "图片跳转。。。。。。。。。。。。。:" + jump);
                        hideSplash(type,jump);
                    }
                });
            }
        }
    }

    /**
     * An empty path leaves the image already set in the layout.
     */
    private void initImage(String path) {
        mVideoView.setVisibility(View.INVISIBLE);
        if (!path.equals("")) {
            imageView.setImageURI(Uri.parse(path));
        }
    }

    /**
     * Playback starts once the video is prepared and restarts on completion, so the video loops
     * until hideSplash stops it.
     */
    private void initVideo(String path) {
        imageView.setVisibility(View.INVISIBLE);
        mVideoView.setVideoURI(Uri.parse(path));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start(); // 准备好重新播放
            }
        });
    }

    /**
     * 移除splash 跳转。。。
     */
    private void hideSplash(int type,String jump) {
        if (loadCount > 1) { // 页面加载完成后才隐藏
            mSplashVideoLayout.setVisibility(View.INVISIBLE);
            if (type == 2) {
                // Clearing the video URI after stopping releases the player, so a later
                // setVideoURI can load again.
                mVideoView.stopPlayback();
                mVideoView.setVideoURI(null); // 调用setVideo方法还是黑屏，重新释放就能重新加载了
            }
            // 设置恢复全屏幕 界面
            setWebViewHeight(0);
            if(!jump.equals("")) { // 通知网页跳转
                dWebView.callHandler("listenRouterPath", new Object[]{"{status: true,jump:\"" + jump + "\"}"});
            }
        }
    }

    /**
     * Changes the height only on devices that app_info marks as full-screen. For example, with
     * mRealSizeHeight 2400, virtualBarHeight 120, navBarHeight 100 and statusBarHeight 80, the
     * bars differ, so the height is 2400 − 120 + 80 = 2360; if virtualBarHeight were 0 or equal to
     * navBarHeight, it would be 2400 − 100 = 2300.
     */
    private void setWebViewHeight(int n) {
        Log.i(TAG, "-------设置了显示v：" + this.getWindow().getAttributes().flags);
        Log.i(TAG, "-------设置了mIsFullScreenDevice：" + app_info.mIsFullScreenDevice);

        if (app_info.mIsFullScreenDevice) {
            Log.i(TAG, "----设置了显示高度height：" + app_info.height);
            Log.i(TAG, "----设置了显示高度mRealSizeHeight：" + app_info.mRealSizeHeight);
            Log.i(TAG, "----设置了显示高度statusBarHeight：" + app_info.statusBarHeight);
            Log.i(TAG, "----设置了显示高度navBarHeight：" + app_info.navBarHeight);
            Log.e(TAG, "---设置了显示高度virtualBarHeight：" + app_info.virtualBarHeight);
            if (app_info.virtualBarHeight != app_info.navBarHeight && app_info.virtualBarHeight != 0) { //两个不相等。
                linearParams2.height = app_info.mRealSizeHeight - app_info.virtualBarHeight + app_info.statusBarHeight;  // 这里是像素的值。

            } else {
                linearParams2.height = app_info.mRealSizeHeight - app_info.navBarHeight; //去掉底部导航栏的高度。
            }
            dWebView.setLayoutParams(linearParams2); //使设置好的布局参数应用到dWebView
        }
    }


    /**
     * Only logs the lifecycle change; pausing and resuming do not stop or start the location
     * client or the splash timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG + "/生命周期", "------------------onResume");
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG + "/生命周期", "------------------onPause");
    }
}
