/*
 * Entry screen that shows the phone's current hotspot and drives the camera from connection to
 * readiness. On each onStart it refreshes the SSID and, until the camera has been switched to,
 * connects automatically if the SSID contains XHW_. The connect button first connects, then calls
 * enterNextActivity once the connector reports connected. A successful switchToCamera sets
 * isInitCamera and turns the button into the shooting entry, while a camera that needs
 * initialising opens InitCameraActivity. An invalid-hotspot failure opens ConnectionHelpActivity,
 * and the empty disconnect override replaces the base class's dialog on this screen.
 */
package com.dorrobex.moduleXhwCamera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.sdk.modulexhwcamera.R;
import com.bralelor.camera.library.cameramanager.HZCameraConnector;
import com.bralelor.camera.library.cameramanager.HZCameraEnv;

import java.util.ArrayList;
import java.util.List;

public class ConnectionActivity extends BaseActivity implements HZCameraConnector.ICallback {
    /**
     * Becomes true only in onSwitchToCameraSucceed. It gates the auto-connect in onStart, the
     * album button and whether the connect button opens TakePhotoActivity.
     */
    private boolean isInitCamera;

    private TextView mHotspotTv;
    private Button mConnectBtn;
    private TextView mPhotoAlbumIv;
    private String mSSIDStr = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isInitCamera = false;

        setStatusBar();
        setContentView(R.layout.connection_activity);

        setupDefaultBackNavBar();
        setupViews();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs before the connect check, so a hotspot change made outside the app, for example in
        // system settings, is picked up on return.
        updateConnectedHotspot();
        if (! isInitCamera) {
            connectCameraSsid();
        }
    }

    private void setupViews() {
        mHotspotTv = (TextView) findViewById(R.id.tv_connected_hotspot);
        mConnectBtn = (Button) findViewById(R.id.btn_connect_camera);
        mPhotoAlbumIv = (TextView) findViewById(R.id.photo_album_icon);
        mConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectClicked();
            }
        });
        mPhotoAlbumIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInitCamera) {
                    Intent intent = new Intent(ConnectionActivity.this, PhotoAlbumActivity.class);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(ConnectionActivity.this, null, Toast.LENGTH_SHORT);
                    toast.setText("请先连接相机");
                    toast.setGravity(Gravity.CENTER, 0, 200);
                    toast.show();
                }
            }
        });
    }

    private void updateConnectedHotspot() {
        mSSIDStr = findConnectedHotspot();
        mHotspotTv.setText("已连接热点：" + mSSIDStr);

    }

    private void connectCameraSsid() {
        // Matches XHW_ anywhere in the SSID, so only hotspots carrying that marker trigger an
        // automatic connect; other networks leave connecting to the button.
        if (!CameraConnector.getInstance().isConnected() && mSSIDStr.contains("XHW_")) {
            CameraConnector.getInstance().connectCamera(mSSIDStr);
        }
    }


    private void onConnectClicked() {
        // Unlike onStart, the button connects to whatever SSID is current, without the XHW_ check.
        // isConnected is read again afterwards, so this click starts the switch step only if the
        // connector already reports connected.
        if (!CameraConnector.getInstance().isConnected()) {
            CameraConnector.getInstance().connectCamera(mSSIDStr);
        }

        if (isInitCamera) {
            Intent intent = new Intent(this, TakePhotoActivity.class);
            startActivity(intent);
        } else if (CameraConnector.getInstance().isConnected()) {
            enterNextActivity();
        }
    }


    public String getWIFISSID(Activity activity) {
        String mSSIDStr = "未连接wifi";

        // On API 27 and on 29 or higher the default "未连接wifi" is returned unchanged; only API 28
        // and API 26 and below query WifiManager.
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT != 28) {
            // 这些版本上不读取 SSID，保留默认值
        } else {
            WifiManager mWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            assert mWifiManager != null;
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mSSIDStr = info.getSSID();
            } else {
                mSSIDStr = info.getSSID().replace("\"", "");
            }
        }
        return mSSIDStr;
    }


    private void checkPermission() {
        List<String> permissionArr = new ArrayList<>();
        if (Build.VERSION.SDK_INT > 25) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionArr.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionArr.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionArr.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionArr.toArray(new String[0]), 100);
        }
    }

    private void enterNextActivity() {
        // 检查初始化状态，确认相机是否已经完成了初始化
        HZCameraEnv.sharedEnv().switchToCamera(mSSIDStr, new HZCameraEnv.ISwitchCameraDelegate() {
            @Override
            public void onNeedUpdateCamera(String s) {
                System.out.println("=============================新增onNeedUpdateCamera：" + s);
            }

            @Override
            public void onSwitchToCameraSucceed(String s) {
                // The empty failure callback leaves isInitCamera false, so the next button click
                // retries the switch.
                isInitCamera = true;
                mConnectBtn.setText("拍摄");

            }

            @Override
            public void onSwitchToCameraFailed(String s) {

            }

            @Override
            public void onNeedInitCamera(String s) {
                Intent intent = new Intent(ConnectionActivity.this, InitCameraActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onCameraConnected() {

    }

    @Override
    public void onCameraConnectFailed(HZCameraConnector.ErrorType error) {
        // Other error types cause nothing on this screen.
        if (error != null && HZCameraConnector.ErrorType.kHotspotInvalid == error) {
            Intent helpIntent = new Intent(this, ConnectionHelpActivity.class);
            startActivity(helpIntent);
        }
    }

    @Override
    public void onCameraDisconnected(HZCameraConnector.ErrorType error) {

    }

}
