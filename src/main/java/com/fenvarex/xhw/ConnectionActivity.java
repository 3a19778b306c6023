/*
 * Entry screen that reads the phone's current Wi-Fi hotspot, connects to the camera, then switches
 * the SDK environment to that camera. Until the switch has succeeded, onStart reads the SSID and
 * then either starts a connection, when the SSID contains "XHW_", or calls enterNextActivity
 * directly if already connected. A successful connection arrives through onCameraConnected, which
 * also calls enterNextActivity. Its delegate either sets isInitCamera and relabels the button, or
 * opens InitCameraActivity when the camera needs initialising. After that the button opens
 * TakePhotoActivity, and a failed connection with an invalid hotspot opens the help screen.
 */
package com.fenvarex.xhw;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fenvarex.gjuania.utils.PermissionsUtils;
import com.bralelor.camera.library.cameramanager.HZCameraConnector;
import com.bralelor.camera.library.cameramanager.HZCameraEnv;

//connection activity
public class ConnectionActivity extends BaseActivity implements HZCameraConnector.ICallback {
    private TextView mHotspotTv;
    private TextView mPhotoAlbumIv;
    private Button mConnectBtn;
    /**
     * This holds the SSID, or the sentinel "error" from findConnectedHotspot. "error" never
     * contains "XHW_", so no automatic connection starts from it.
     */
    private String mSSIDStr ="";
    /**
     * This is set only when the switch to the camera succeeds. It decides whether the button
     * re-runs the switch or opens the photo screen.
     */
    private boolean isInitCamera = false;
    public PermissionsUtils perUtils = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        // setContentView must come before setupDefaultBackNavBar and setupViews, because both look
        // up views in this layout.
        setContentView(R.layout.connection_activity);
        setupDefaultBackNavBar();
        checkPermission();
        setupViews();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The SSID must be read first, because connectCameraSsid decides from it whether to
        // connect.
        updateConnectedHotspot();//先找网络在连接
        // This runs on every return to the screen, for example back from InitCameraActivity or
        // from settings, until the switch has succeeded.
        if(!isInitCamera){connectCameraSsid();}
    }

    //初始化页面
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
                // Before the switch has succeeded, tapping the album only shows a hint toast
                // offset 200 px below centre; afterwards the tap does nothing.
                if(!isInitCamera){
                    Toast toast=Toast.makeText(ConnectionActivity.this, null, Toast.LENGTH_SHORT);
                    toast.setText("请先连接相机");
                    toast.setGravity(Gravity.CENTER,0,200);
                    toast.show();
                }
            }
        });
    }
    //更新当前连接热点
    private void updateConnectedHotspot() {
        mSSIDStr = findConnectedHotspot();
        // On failure the label becomes a link to this app's system settings page, where location
        // permission can be granted.
        if (mSSIDStr == "error") {
            mHotspotTv.setText("无法获取热点，请检查定位权限，点我去设置");
            mHotspotTv.setTextColor(0xAAF73131);
            mHotspotTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // Coming back from settings runs onStart again, which rereads the hotspot.
                    startActivityForResult(intent,123);
                }
            });
        }else {
            mHotspotTv.setTextColor(0xAA000000);
            mHotspotTv.setText("已连接热点：" + mSSIDStr);
        }
    }

    //第一次连接相机
    private void connectCameraSsid() {
        Log.i("CONSOLE","是否连接相机:"+CameraConnector.getInstance().isConnected()+"/是否包含XHW_："+ mSSIDStr.contains("XHW_"));
        // Only hotspots whose name contains "XHW_" connect automatically: XHW_01 starts a
        // connection, while HomeWifi does nothing unless already connected.
        if(!CameraConnector.getInstance().isConnected() && mSSIDStr.contains("XHW_")) {//判断是否已经连接上
            Log.i("CONSOLE","第一次连接相机");
            CameraConnector.getInstance().connectCamera(mSSIDStr);
        }else if(CameraConnector.getInstance().isConnected()){
            enterNextActivity();
        }
    }

    //点击连接相机
    private void onConnectClicked(){
        Log.i("CONSOLE","onConnectClicked/isConnected/"+CameraConnector.getInstance().isConnected());
        // There are three cases. Connected and switched opens the photo screen; connected but not
        // switched retries the switch; not connected starts a connection with the current SSID.
        if(CameraConnector.getInstance().isConnected()){
            //已连接相机后跳转拍照界面
            if(isInitCamera){
                Intent intent = new Intent(ConnectionActivity.this,TakePhotoActivity.class);
                startActivity(intent);
            } else {
                Log.i("CONSOLE","已初始化相机");
                enterNextActivity();
            }
        }else{
            //连接相机
            Log.i("CONSOLE","正在连接相机"+ mSSIDStr);
            CameraConnector.getInstance().connectCamera(mSSIDStr);
        }
    }

    //动态获取app权限
    private void checkPermission(){
        perUtils = new PermissionsUtils(this);
        // Storage is requested first, then location; findConnectedHotspot needs location
        // permission to return an SSID.
        perUtils.checkAndRequestPermissions("storage");
        perUtils.checkAndRequestPermissions("location");
    }

    //跳转下一个activity
    private void enterNextActivity() {
        // The SSID is also passed as the camera identifier for the switch. Each delegate callback
        // hops onto the main thread before touching views.
        HZCameraEnv.sharedEnv().switchToCamera(mSSIDStr, new HZCameraEnv.ISwitchCameraDelegate() {
            @Override
            public void onNeedInitCamera(@NonNull String cameraId) {
                runOnUiThread(new Runnable() {@Override public void run() {
                    Log.i("CONSOLE","需要初始化相机onNeedInitCamera："+cameraId);
                    Intent intent = new Intent(ConnectionActivity.this, InitCameraActivity.class);
                    startActivity(intent);
                }
                });
            }
            @Override//切换相机成功
            public void onSwitchToCameraSucceed(@NonNull String cameraId) {
                runOnUiThread(new Runnable() {@Override public void run() {
                    Log.i("CONSOLE","切换相机成功onSwitchToCameraSucceed："+cameraId);
                    // Marking the switch as done stops onStart from reconnecting and makes the
                    // button open TakePhotoActivity.
                    isInitCamera = true;
                    mConnectBtn.setText("拍摄"); //更改连接相机按钮为拍摄
                }
                });
            }
            @Override//切换相机错误
           public void onSwitchToCameraFailed(@NonNull String cameraId) {
               runOnUiThread(new Runnable() {@Override public void run() {
                    Log.i("CONSOLE","切换相机错误onSwitchToCameraFailed："+cameraId);
                }
                });
            }
            public void onNeedUpdateCamera(@NonNull String cameraId) {
                runOnUiThread(new Runnable() {@Override public void run() {
                    Log.i("CONSOLE","需要更新相机onNeedUpdateCamera："+cameraId);
                }
                });
            }
        });
    }
    //Connection activity里面重写onCameraConnected和onCameraConnectFailed
    @Override
    public void onCameraConnected() {
        Log.i("CONSOLE","onCameraConnected连接成功->enterNextActivity");
        // This is reached through BaseActivity's registration with CameraConnector, after both the
        // automatic connect in onStart and a button press.
        enterNextActivity();
    }

    @Override
    public void onCameraConnectFailed(HZCameraConnector.ErrorType errorType) {
        // 热点失效，需要重新连接提示
        if (errorType != null && errorType == HZCameraConnector.ErrorType.kHotspotInvalid) {
            startActivity(new Intent(ConnectionActivity.this, ConnectionHelpActivity.class));
        }
    }

    /**
     * This is overridden empty so this screen does not show BaseActivity's disconnection dialog.
     */
    @Override
    public void onCameraDisconnected(HZCameraConnector.ErrorType errorType) {

    }
}
