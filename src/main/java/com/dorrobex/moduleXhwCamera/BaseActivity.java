/*
 * Shared base for the camera screens. Each instance listens to the CameraConnector fan-out from
 * onCreate to onDestroy. On a camera disconnect it shows a dialog that finishes the screen when
 * confirmed, unless a subclass overrides that callback. It also gives subclasses helpers to draw
 * content under transparent system bars, to wire the common back button and to read the current
 * Wi-Fi SSID. mCanBack gates both the nav-bar back button and the hardware back key.
 * setupDefaultBackNavBar must run after setContentView and before setCanNavBack.
 */
package com.dorrobex.moduleXhwCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrobex.sdk.modulexhwcamera.R;
import com.bralelor.camera.library.cameramanager.HZCameraConnector;

public class BaseActivity extends Activity implements HZCameraConnector.ICallback {
    private RelativeLayout mToolBarRv;      ///导航
    private ImageView mNavBackIv;

    /**
     * Starts true, so a screen can be left until a subclass calls setCanNavBack(false); onBack and
     * onBackPressed both read it.
     */
    private boolean mCanBack = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CameraConnector ignores a listener that is already registered, so each event reaches
        // this activity once. The paired unregister in onDestroy keeps the singleton from holding
        // finished activities.
        CameraConnector.getInstance().registerCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CameraConnector.getInstance().unregisterCallback(this);
    }

    public void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
        }
        // On Lollipop and later both blocks run. The translucent flag set above is cleared here,
        // which leaves fully transparent bars whose background the window draws. Layout extends
        // beneath those bars, so layouts must leave room for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            /*
             * 设置状态栏颜色
             * 清除状态栏半透明
             * WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS、WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION表示由window的内容负责绘制系统的状态栏、导航栏背景
             */
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            );
            // 让内容延伸到状态栏、导航栏之下
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            // 设置状态栏背景颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    // 设置共有导航栏
    public void setupDefaultBackNavBar() {
        // Needs a layout with iv_nav_back already set by setContentView; otherwise findViewById
        // returns null and setting the listener fails.
        mNavBackIv = (ImageView) findViewById(R.id.iv_nav_back);
        mNavBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
    }

    // 设置导航栏是否显示返回按钮
    public void setCanNavBack(boolean canBack) {
        // mNavBackIv is only assigned in setupDefaultBackNavBar, so that must have run first.
        // INVISIBLE rather than GONE keeps the button's space, so the toolbar does not shift.
        mCanBack = canBack;

        if (canBack) {
            mNavBackIv.setVisibility(View.VISIBLE);
        } else {
            mNavBackIv.setVisibility(View.INVISIBLE);
        }
    }


    public String findConnectedHotspot() {
        String mSSIDStr = "unknown id";
        // Only API 27 reads the SSID from the active network's extra info via ConnectivityManager;
        // every other level, older or newer, asks WifiManager. The default "unknown id" survives
        // only on API 27 when no network is connected or there is no extra info.
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT < 28) {
            if (Build.VERSION.SDK_INT == 27) {
                ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                assert connManager != null;
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getExtraInfo() != null) {
                        mSSIDStr = networkInfo.getExtraInfo().replace("\"", "");
                    }
                }
            }
        } else {
            WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            assert mWifiManager != null;
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mSSIDStr = info.getSSID();
            } else {
                // From KitKat on the SSID comes wrapped in double quotes, so "\"XHW_01\"" becomes
                // XHW_01. That bare form is what ConnectionActivity matches and passes to the
                // connector.
                mSSIDStr = info.getSSID().replace("\"", "");
            }
        }
        return mSSIDStr;
    }



    private void onBack() {
        if (mCanBack) {
            finish();
        }
    }


    // 仅在允许返回时响应返回键
    @Override
    public void onBackPressed() {
        if (mCanBack) {
            super.onBackPressed();
        }
    }


    @Override
    public void onCameraConnected() {

    }

    @Override
    public void onCameraConnectFailed(HZCameraConnector.ErrorType error) {

    }

    @Override
    public void onCameraDisconnected(HZCameraConnector.ErrorType error) {
        // Posted to the UI thread because the dialog must be built there, and this code does not
        // fix which thread the callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog appears once the connector no longer reports connected when the
                // runnable runs. Confirming it finishes this activity.
                if (!CameraConnector.getInstance().isConnected()) {
                    AlertDialog alertDialog1 = new AlertDialog.Builder(BaseActivity.this)
                            .setTitle("相机连接断开")
                            .setMessage("相机连接已断开，请检查相机热点连接状态重新连接。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .create();
                    alertDialog1.show();
                }
            }
        });

    }
}
