/*
 * Runs one multi-shot capture session on a connected camera and shows a stitched thumbnail as it
 * builds. On creation it binds the views, asks the camera to switch to kBLC photo mode if the
 * camera reports support for it, and starts a previewer whose frame callback keeps only the newest
 * raw frame in pjData. Tapping the shutter locks the screen and starts a capture with a 3-second
 * delay. Light-validation callbacks turn an indicator by 90 degrees per position, and each capture
 * passes the newest frame to the photo processor. When the thumbnail for preview index 3 arrives,
 * it is saved as a JPEG, the camera is told to reset its position and the controls are restored.
 */
package com.fenvarex.xhw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarex.xhw.utils.MyBitmapFactory;
import com.bralelor.camera.library.cameramanager.HZCameraConnector;
import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.cameramanager.HZCameraStateModel;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.cameramanager.HZSystemInfoModel;
import com.bralelor.camera.library.previewer.HZCameraPreviewer;
import com.bralelor.camera.library.previewer.HZICalibratedFrameCallback;
import com.bralelor.camera.library.previewer.HZIFrameCallback;
import com.bralelor.camera.library.photoprocessor.HZPhotoProcessor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Objects;

public class TakePhotoActivity extends BaseActivity implements SystemInfoUpdatedCallback {

    /**
     * Created in setupPreviewer and paused and resumed together with the activity.
     */
    private HZCameraPreviewer mPreviewer;
    private ImageButton mTakePhotoIb;

    private TextView mBatteryTv;
    private TextView mCapacityTv;
    private TextView mTakePhotoStaTv;
    private TextView mTakePhotoStateTv;
    private TextView CgTextIv;
    private TextView mPhotoAlbumIv;
    private ImageView mCameraIv;
    private ImageView fdItemPreview;
    private ImageView photoEssIb;
    private ImageView photoEssChildIv;
    private ImageView CgIv;
    private RelativeLayout mTakePhotoMainRv;
    private RelativeLayout mToolBarRv;

    private SystemInfoUpdater mSystemInfoUpdater = null;
    /**
     * Position index (0 to 3) that the indicator was last turned to; photoEssAnimation starts from
     * it so each step turns on from the previous angle. Starts at 0.
     */
    int fromRotate;

    /**
     * Read once in setupViews from findConnectedHotspot and used as the subfolder name for saved
     * thumbnails.
     */
    private String mSSIDStr;
    /**
     * ylData, ylWidth and ylHeight are written only by the calibrated-frame callback that
     * previewerSeeing registers; each call replaces the previous frame.
     */
    private int ylWidth = 0;
    private int ylHeight;
    /**
     * Newest raw preview frame, overwritten on every onFrame call; onCapture reads it and skips
     * the thumbnail step while it is still null.
     */
    private byte[] pjData;
    private byte[] ylData;
    /**
     * Most recent stitched thumbnail. Each stitch result replaces this reference, and onDestroy
     * recycles whichever bitmap it holds last.
     */
    private Bitmap mBitmapView = null;
    /**
     * Set from the asynchronous support check in changeCameraMode, so it stays false until that
     * callback runs.
     */
    private boolean isModeSupported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_take_photo);

        setupViews();

        // Built with this activity, which implements SystemInfoUpdatedCallback; updates start in
        // onStart and stop in onStop.
        mSystemInfoUpdater = new SystemInfoUpdater(this);

        setupPreviewer();

        // Must run after setupViews, because it resizes fdItemPreview, which is only looked up
        // there.
        getAndroiodScreenPropertySetImg();


    }

    @Override
    protected void onStart() {
        super.onStart();

        if(null != mSystemInfoUpdater) {
            mSystemInfoUpdater.startUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPreviewer.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreviewer.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(null != mSystemInfoUpdater) {
            mSystemInfoUpdater.stopUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns early when no thumbnail was made or it was already recycled, so recycle is
        // called at most once.
        if(null == mBitmapView || mBitmapView.isRecycled()) {
            return;
        }
        mBitmapView.recycle();
    }

    /**
     * Sizes the preview image from the screen metrics: the width is the screen width minus 20
     * times the whole-number density, and the height is half of that. For example, 1080 px at
     * density 3.0 gives 1080 - 60 = 1020 by 510. The cast applies to density before the multiply,
     * so a density of 2.75 subtracts 40 px, not 55.
     */
    public void getAndroiodScreenPropertySetImg(){
        // 获取屏幕密度
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels;
        float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
        // Prints the pixel size, density, dpi and the size in dp to standard output.
        System.out.println(width+"/"+height+"/"+density+"/"+densityDpi+"/"+(int) (width / density)+"/"+(int) (height / density));



        // 屏幕宽度算法:屏幕宽度（像素）-（2*imageview的marginLeft）
        int imageWidth = width - (int) (density * 20);
        // 屏幕高度算法:屏幕宽度/控件比例（长宽比）
        int imageHeight=imageWidth/2;

        // 动态设置控件宽度
        LinearLayout.LayoutParams layout_parama = new LinearLayout.LayoutParams(
                imageWidth, imageHeight);

        this.fdItemPreview.setLayoutParams(layout_parama);
    }

    /**
     * Binds the views and click handlers, reads the hotspot name and then requests kBLC mode, so
     * the mode check starts as soon as the screen is built.
     */
    private void setupViews() {
        mTakePhotoIb = findViewById(R.id.ib_take_photo);
        mTakePhotoIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakePhotoClicked();
            }
        });

        mBatteryTv = findViewById(R.id.tv_battery_info);
        mCapacityTv = findViewById(R.id.tv_capacity_info);
        mTakePhotoStaTv = findViewById(R.id.tv_take_photo_pro);
        mTakePhotoStateTv= findViewById(R.id.tv_take_photo_progress);
        mCameraIv = findViewById(R.id.iv_camera);
        fdItemPreview = findViewById(R.id.fd_item_preview);
        mPhotoAlbumIv = findViewById(R.id.photo_album_icon);
        mToolBarRv =findViewById(R.id.rv_tool_bar);
        mTakePhotoMainRv =findViewById(R.id.take_photo_main);
        photoEssIb = findViewById(R.id.ib_photo_ess);
        photoEssChildIv = findViewById(R.id.ib_photo_ess_child);
        CgIv = findViewById(R.id.iv_cg);
        CgTextIv = findViewById(R.id.iv_cg_text);

        setupDefaultBackNavBar();

        // Taken once here. Later hotspot changes are not picked up, and saveBitmapAsFile keeps
        // using this value as the folder name.
        mSSIDStr =  findConnectedHotspot();

        mPhotoAlbumIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TakePhotoActivity.this, PhotoAlbumActivity.class);
                startActivity(i);
            }
        });

        ImageView takeShowpicIV = findViewById(R.id.ib_take_showpic);
        takeShowpicIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Only a request: changeCameraMode switches the mode only after the camera confirms
        // support.
        HZCameraStateModel.HZTakingPhotoMode mode = HZCameraStateModel.HZTakingPhotoMode.kBLC;
        changeCameraMode(mode);


    }

    /**
     * Asks the shared settings, asynchronously, whether the mode is supported. The callback stores
     * the answer and calls qieMode only on true, so an unsupported mode leaves the camera as it
     * was.
     */
    public void changeCameraMode(HZCameraStateModel.HZTakingPhotoMode mode) {

        HZCameraSettings.sharedSettings().asyncIsTakingPhotoModeSupport(mode, new HZCameraSettings.HZIIsTakingPhotoModeSupported() {
            @Override
            public void isModeSupported(boolean b) {
                Log.i("CONSOLE", "=============isModeSupported AnyScene: " + b);
                isModeSupported = b;
                if (b) {
                   qieMode(mode);
                }
            }
        });
    }

    /**
     * Sends the mode to the camera. kBLC is labelled as the AnyScene mode and any other mode as
     * normal mode; the label appears only in the success log, and both outcomes are only logged.
     */
    public void qieMode(HZCameraStateModel.HZTakingPhotoMode mode) {

        String finalModeName;

        if (mode == HZCameraStateModel.HZTakingPhotoMode.kBLC){
             finalModeName = "AnyScene 优化模式";
        }else {
             finalModeName = "普通模式";
        }

        HZCameraSettings.sharedSettings().setTakingPhotoMode(mode, new HZICommandCommonResultCallback() {
            @Override
            public void onSucceed(HZCameraEvent event) {
                Log.i("CONSOLE", "=============切换" + finalModeName + "模式成功");
            }

            @Override
            public void onFailed(HZCameraEvent event, int errorCode) {
                Log.i("CONSOLE", "=============切换模式失败");
            }

        });

    }

    @Override
    public void onSystemInfoUpdated(HZSystemInfoModel systemInfoModel) {
        // A null model shows 0% battery and 0 free capacity instead of failing.
        final int battery = (null != systemInfoModel) ? systemInfoModel.mBatteryPercent : 0;
        final float freeCapacity = (null != systemInfoModel) ? systemInfoModel.getFreeMemorySpaceWithUnitG() : 0;

        final String batteryStr = battery +"%";
        // Two decimals with at least one integer digit: 12.3 formats as "12.30G" and 0.5 as "0.50G".
        final String freeCapacityStr =  new DecimalFormat("0.00").format(freeCapacity) + "G";

        mBatteryTv.setText(batteryStr);
        mCapacityTv.setText(freeCapacityStr);
    }

    /**
     * Runnable that registers a calibrated-frame callback storing each calibrated frame and its
     * size in ylData, ylWidth and ylHeight.
     */
    private class previewerSeeing implements Runnable {
        @Override
        public void run() {
            mPreviewer.setCalibratedFrameCallback(new HZICalibratedFrameCallback() {
                    @Override
                    public void onCalibratedFrame(byte[] ylData, int width, int height) {
                        TakePhotoActivity.this.ylData = ylData;
                        TakePhotoActivity.this.ylWidth = width;
                        TakePhotoActivity.this.ylHeight = height;
                    }
                });
        }
    }

    /**
     * Only the frame bytes are kept; width, height and format are dropped. pjData is what
     * onCapture hands to the photo processor.
     */
    private void setupPreviewer(){
        mPreviewer = new HZCameraPreviewer(this, new HZIFrameCallback() {
            @Override
            public void onFrame(byte[] data, int width, int height, int format) {
                TakePhotoActivity.this.pjData = data;

            }
        });
    }



    /**
     * Puts the screen into capture state: back navigation and the shutter are disabled, the album
     * entry is hidden, the preview placeholder and position indicator are shown, and the
     * backgrounds are darkened. It runs before takePhoto, so a second tap cannot start another
     * capture while one is running.
     */
    private void onEnterTakePhotoProgress() {
        setCanNavBack(false);
        mPhotoAlbumIv.setVisibility(View.INVISIBLE);
        mCameraIv.setVisibility(View.INVISIBLE);
        fdItemPreview.setVisibility(View.VISIBLE);
        mTakePhotoStateTv.setVisibility(View.INVISIBLE);
        photoEssIb.setVisibility(View.VISIBLE);
        photoEssChildIv.setVisibility(View.VISIBLE);
        mTakePhotoMainRv.setBackgroundColor(Color.parseColor("#606060"));
        mToolBarRv.setBackgroundColor(Color.parseColor("#3c3c3c"));


        fdItemPreview.setImageResource(R.mipmap.camera_photos_tow);

        mTakePhotoIb.setEnabled(false);
        mTakePhotoIb.setImageResource(R.mipmap.btn_camera_recovery);
        mTakePhotoStaTv.setVisibility(View.VISIBLE);


    }

    /**
     * Restores the controls after a capture ends or fails, and asks the camera to turn back to its
     * start position. The reset callbacks only log, so the UI is restored without waiting for the
     * rotation.
     */
    private void onTakePhotoProgressFinished() {

        mTakePhotoIb.setImageResource(R.mipmap.btn_camera_recovery);
        mTakePhotoStaTv.setText("");

        HZCameraManager.sharedManager().resetCameraPosition(new HZCameraManager.HZIResetCameraPositionDelegate() {
            @Override
            public void onRotateStart() {
                System.out.println("复位开始");
            }

            @Override
            public void onRotateEnd() {
                System.out.println("复位结束");
            }

            @Override
            public void onFailed(HZCameraEvent event, int failedCode) {

            }
        });

        mPhotoAlbumIv.setVisibility(View.VISIBLE);
        setCanNavBack(true);
        mTakePhotoIb.setEnabled(true);
        mTakePhotoIb.setImageResource(R.mipmap.btn_take_photo);
        mTakePhotoStateTv.setText("点击按钮继续拍照");
        mTakePhotoStateTv.setTextColor(Color.parseColor("#ffffff"));
        mTakePhotoStateTv.setVisibility(View.VISIBLE);
        mTakePhotoStaTv.setVisibility(View.INVISIBLE);
        photoEssIb.setVisibility(View.INVISIBLE);
        // Drops the rotation held by photoEssAnimation's fillAfter, so the next session's
        // indicator does not start at the last angle.
        photoEssChildIv.setAnimation(null);
        photoEssChildIv.setVisibility(View.INVISIBLE);

    }

    /**
     * Sends a frame and its shot index to the thumbnail generator. The result arrives on a
     * processor callback, so decoding and view updates are posted to the UI thread. The last-shot
     * check uses the previewIndex passed in here, not the index the callback returns.
     */
    private void onPreviewPhoto(byte[]originData, int previewIndex, String name) {
        System.out.println("预览流拼接前："+previewIndex);
         HZPhotoProcessor.sharedProcessor().genThumbnail(originData, previewIndex, new HZPhotoProcessor.IProcessorStitchPreviewPhotoResult() {
            @Override
            public void onPreviewPhotoStitched(byte[] photoData, int index, int lastErrorCod) {
                TakePhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("预览流拼接后："+index);
                        // Each stitch result is handed to createMyBitmap with 2000 and 1000 and
                        // replaces the shown image.
                        mBitmapView = MyBitmapFactory.createMyBitmap(photoData, 2000, 1000);
                        fdItemPreview.setImageBitmap(mBitmapView);
                        System.out.println("预览流拼接图显示后："+index);
                        // Index 3 is the fourth shot. Only its thumbnail is saved, named after the
                        // captured object path, before the session is closed.
                        if(previewIndex == 3){
                            saveBitmapAsFile(mBitmapView,name);
                            System.out.println("预览流拼接4图显示后，保存缩略到缓存："+index);

                            Toast toast = Toast.makeText(TakePhotoActivity.this, "拍照已完成，可前往合成全景照片", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            onTakePhotoProgressFinished();

                        }
                    }
                });
            }

            @Override
            public void onStitchPreviewPhotoFailed(int i) {
                // Without the last shot's thumbnail the session still ends.
                if (previewIndex == 3) {
                    TakePhotoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onTakePhotoProgressFinished();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns silently when the camera is not connected, so the screen stays unchanged.
     */
    private void onTakePhotoClicked() {

        if(!HZCameraConnector.sharedConnector().isConnected()) {
            return;
        }

        onEnterTakePhotoProgress();

        HZCameraManager.sharedManager().takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3, new HZCameraManager.HZITakePhotoProgressDelegate() {

            @Override
            public void onFailed(HZCameraEvent event, int failedCode) {

                // 1043：相机充电中
                if (failedCode == 1043) {
                    System.out.println("相机充电中，暂时无法拍照");
                }
                TakePhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(TakePhotoActivity.this, "相机充电中，暂时无法拍照", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        onTakePhotoProgressFinished();
                    }
                });

            }

            // Shows the light-testing image and text and switches the shutter icon while the
            // camera checks the light.
            @Override
            public void onTakePhotoStart() {
                TakePhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        CgIv.setVisibility(View.VISIBLE);
                        CgTextIv.setVisibility(View.VISIBLE);
                        mTakePhotoIb.setImageResource(R.mipmap.btn_testing_light);

                    }
                });
            }

            @Override
            public void onTakePhotoEnd() {
            }

            // Maps kPosition1 to kPosition4 onto indexes 0 to 3, and any other value onto 0. At
            // the fourth position the light-testing views are hidden and the shooting text is
            // shown. The indicator then turns from fromRotate to the new index; for example,
            // moving from 1 to 2 turns it from 90 to 180 degrees.
            @Override
            public void onValidateLight(final HZCameraSettings.HZSteeringEnginePosition position) {

                TakePhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                int positionI = 0;

                if(position == HZCameraSettings.HZSteeringEnginePosition. kPosition1){
                    positionI = 0;
                }else if(position == HZCameraSettings.HZSteeringEnginePosition. kPosition2){
                    positionI = 1;
                }else if(position == HZCameraSettings. HZSteeringEnginePosition.kPosition3){
                    positionI = 2;
                }else if(position == HZCameraSettings. HZSteeringEnginePosition.kPosition4){
                    positionI = 3;
                    CgIv.setVisibility(View.INVISIBLE);
                    CgTextIv.setVisibility(View.INVISIBLE);

                    mTakePhotoStaTv.setText("相机正在拍摄 ...");
                    mTakePhotoIb.setImageResource(R.mipmap.btn_taking_photo);

                }

                photoEssAnimation(fromRotate,positionI);

                // Saved after the animation starts, so the next step begins at this angle.
                fromRotate = positionI;


                    }
                });
            }

            // Skips captures with no object path and captures that arrive before any preview
            // frame. The path becomes the thumbnail's file name.
            @Override
            public void onCapture(final String capturedObjectPath, final int previewIndex, boolean forUCenter) {
                if(null == capturedObjectPath) {
                    return;
                }

                if(null != TakePhotoActivity.this.pjData) {

                    onPreviewPhoto(TakePhotoActivity.this.pjData,previewIndex,capturedObjectPath);
                }
            }
        });
    }

    /**
     * One index step is 90 degrees, so moving from 2 to 3 turns from 180 to 270 degrees. The pivot
     * is the horizontal centre and the bottom edge of the view. A zero duration makes it jump at
     * once, and fillAfter keeps the end angle shown.
     */
    private void photoEssAnimation(int from ,int to) {

        float f = 90;

        RotateAnimation rotateAnimation = new RotateAnimation(from*f, to*f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, (float) 1);

        rotateAnimation.setFillAfter(true);
        //动画的执行时间
        rotateAnimation.setDuration(0);
        //动画的重复次数
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDetachWallpaper(true);

        photoEssChildIv.startAnimation(rotateAnimation);

    }

    /**
     * create a file to save the image
     */
    private void saveBitmapAsFile(Bitmap bitmap, String resName){
        // App-specific external directory Pictures/<SSID>. getExternalFilesDir returns null when
        // shared storage is unavailable, and requireNonNull then throws NullPointerException.
        File strSD = this.getExternalFilesDir("Pictures/" + mSSIDStr);
        File folder = Objects.requireNonNull(strSD);

        //将要保存图片的路径
        String path = folder.getAbsolutePath();

        if (!path.equals("")){
            // For example, resName "abc" gives <folder>/abc_thumbnail.jpg.
            File file = new File(path + "/" + resName+"_thumbnail"+".jpg");
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                // JPEG quality 20 out of 100, giving a small, lossy thumbnail. An IOException is
                // only printed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
