/*
 * Base screen for the activities: each instance registers with the shared CameraConnector in
 * onCreate and unregisters in onDestroy, so camera connection events reach every screen that is
 * alive. It also offers helpers that subclasses call after setContentView: a transparent
 * edge-to-edge status bar, a toolbar back button bound to R.id.iv_nav_back, and a lookup of the
 * current Wi-Fi SSID. A single flag, mCanBack, gates both the toolbar back button and the system
 * back key, so a subclass can lock navigation during a long operation. The camera callbacks do
 * nothing here except disconnection, which may show a dialog that closes the screen.
 */
package com.fenvarex.xhw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.bralelor.camera.library.cameramanager.HZCameraConnector;

public class BaseActivity extends Activity implements HZCameraConnector.ICallback {
    private ImageView mNavBackIv;
    private RelativeLayout mToolBarRv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy; without that pairing, the
        // singleton's list would keep calling a destroyed activity.
        CameraConnector.getInstance().registerCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraConnector.getInstance().unregisterCallback(this);
    }

    public void setStatusBar() {
        // >= KitKat
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat only the translucent flag applies; on Lollipop and later, the next block
            // replaces it with full transparency.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // The translucent flags are cleared because they override setStatusBarColor and
            // setNavigationBarColor.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Content is laid out behind both system bars, so layouts using this must leave room
            // for the bars themselves.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            w.getDecorView().setSystemUiVisibility(flags);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(Color.TRANSPARENT);
        }

    }
    public void setupDefaultBackNavBar() {
        // This must run after setContentView, because the view is looked up in the current layout.
        // setCanNavBack relies on this field being set here first.
        mNavBackIv = findViewById(R.id.iv_nav_back);
        mNavBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
    }

    /**
     * This flag is shared by onBack and onBackPressed. It defaults to true, so a screen can be
     * left until a subclass locks it.
     */
    private boolean mCanBack = true;
    public void setCanNavBack(boolean value) {
        mCanBack = value;
        if (value) {
            // INVISIBLE rather than GONE keeps the button's space, so the toolbar layout does not
            // shift while it is hidden.
            mNavBackIv.setVisibility(View.VISIBLE);
        } else {
            mNavBackIv.setVisibility(View.INVISIBLE);
        }
    }

    public String findConnectedHotspot(){
        // Without fine location permission the SSID is not read; the method returns the sentinel
        // "error" instead, and callers compare against it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i("CONSOLE", "未获取定位权限");
            return "error";
        }
        //获取手机wifi热点状态
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.i("CONSOLE",wifiInfo.getSSID());
        // The platform reports SSIDs wrapped in double quotes, so "\"XHW_01\"" comes back as
        // XHW_01.
        return wifiInfo.getSSID().replace("\"","");
    }

    private void onBack() {
        if (mCanBack) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While mCanBack is false, the system back key is swallowed entirely.
        if (mCanBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCameraConnected() {

    }

    @Override
    public void onCameraConnectFailed(HZCameraConnector.ErrorType errorType) {

    }

    @Override
    public void onCameraDisconnected(HZCameraConnector.ErrorType errorType) {
        // The dialog is posted with runOnUiThread, so it is built on the main thread whatever
        // thread delivered the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!CameraConnector.getInstance().isConnected()) {
                    AlertDialog alertDialog =
                            new AlertDialog.Builder(BaseActivity.this).setTitle("相机连接断开").setMessage(
                                    "相机连接已断开，请检查相机热点连接状态重新连接。")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            // Confirming the dialog closes this screen.
                                            finish();
                                        }
                                    })
                                    .create();
                    alertDialog.show();
                }
            }
        });
    }
}
