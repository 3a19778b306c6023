/*
 * Home screen with two buttons: one opens the album, the other gives the album folder to
 * PanoramaSDK and connects to the camera on the current Wi-Fi network. onCreate sets outputFolder
 * from picPath before any click can happen, then asks for permissions and creates the folder when
 * the request finishes. An empty outputFolder blocks both buttons with a toast. Connection results
 * come back through PanoramaCallback.
 */
package com.fenvarex.gjuania.wlcamera;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenvarex.gjuania.R;
import com.fenvarex.gjuania.utils.ToastUtils;
import com.icatch.panorama.Application.PanoramaSDK;
import com.icatch.panorama.Listener.PanoramaCallback;
import com.icatch.panorama.data.SystemInfo.MWifiManager;
import com.permissionx.guolindev.PermissionX;

import java.io.File;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_connect_camera;
    private FrameLayout btn_photo;
    /**
     * onCreate replaces this value with the album path or an empty string, so clicks never see it;
     * an empty one is made again once the permissions are answered.
     */
    private String outputFolder = "/sdcard/SmartPanorama";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and setupDefaultBackNavBar look up their views.
        setContentView(R.layout.activity_service_report);
        setStatusBar();
        initView();
        setupDefaultBackNavBar();
        outputFolder = getPicturesSavePath(); //保存照片路径
        Log.i("CONSOLE", "outputFolder///" + outputFolder);
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).request((allGranted, grantedList, deniedList) -> {
            // Before storage was granted the folder could not be made; it is made now.
            if (outputFolder.isEmpty()) {
                outputFolder = getPicturesSavePath();
            }
            File folder = new File(outputFolder);
            Log.i("CONSOLE", "folder.exists：" + folder.exists());
            if (!folder.exists()) {
                folder.mkdirs();
            }
            Log.i("CONSOLE", "folder.getAbsolutePath：" + folder.getAbsolutePath());
        });
    }

    /**
     * Returns the picPath folder, creating it if needed, or an empty string when mkdirs fails.
     */
    private String getPicturesSavePath() {
        String picPath = picPath();
        File mediaStorageDir = new File(picPath);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return "";
            }
        }
        String path = mediaStorageDir.getPath();
        Log.i("CONSOLE", path);
        return path;
    }

    /**
     * Asks the media scanner to index outputFolder so pictures saved there can show up in gallery
     * apps.
     */
    private void refreshMediaStore() {
        File file = new File(outputFolder);
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(file));
        sendBroadcast(scannerIntent);
    }

    private void initView() {
        btn_connect_camera = findViewById(R.id.btn_connect_camera);
        btn_photo = findViewById(R.id.btn_photo);
        btn_connect_camera.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Checked before the switch, so neither button does anything without a usable folder.
        if (outputFolder.isEmpty()) {
            ToastUtils.showToast(mContext, "请前往权限，允许访问相册权限：拍照后自动保存到相册，或查看已拍照的全景图片");
            return;
        }
        switch (view.getId()) {
            case R.id.btn_photo:
                startActivity(new Intent(MainActivity.this, WlcameraPhotoAlbumActivity.class));
                break;
            case R.id.btn_connect_camera:
                Log.i("CONSOLE", "========================连接相机。。。。。");
                // The output folder, one-shot mode and callback are set on the shared instance
                // before connectCamera is called with the SSID of the joined network.
                PanoramaSDK.getInstance()
                        //设置拍摄目录
                        .setOutputFolder(outputFolder)
                        //是否启用一键拍摄功能
                        .setOneShoot(false)
                        //设置连接相机的回调
                        .setCallback(new PanoramaCallback() {

                            @Override
                            public void onConnectSucceed() {
                                Log.i("CONSOLE", "========================连接成功。。。。。");
                                refreshMediaStore();
                            }

                            @Override
                            public void onConnectFailed(String msg) {
                                Log.i("CONSOLE", "========================连接失败：" + msg);
                                // Only this exact message text opens the Wi-Fi help screen; any
                                // other text falls through to the toast.
                                if (msg.equals("连接全景相机失败，请确保已经连接正确的Wi-Fi")) { // 需要切换连接网络
                                    Intent intent = new Intent(MainActivity.this, WlcameraConnectionHelpActivity.class);
                                    startActivity(intent);

                                } else {
                                    ToastUtils.showToast(mContext, "连接失败：" + msg);
                                }
                            }

                            @Override
                            public void onCapture(String oldFilePath) {
                                Log.i("CONSOLE", "========================拍照完成回调：" + oldFilePath);
                            }
                        })
                        .connectCamera(MWifiManager.getSsid(mContext));
                break;
        }

    }


}
