/*
 * Runs one camera shooting session and shows its progress. The previewer's frame callback keeps
 * the latest raw frame in pjData. When the shoot button is pressed, a timed capture starts on the
 * connected camera, and its delegate drives the UI through light checking, shooting and finishing.
 * Each reported shot sends the current frame with its index to the photo processor, and the
 * stitched thumbnail is drawn on the UI thread. The shot with index 3 saves the thumbnail, resets
 * the camera position and returns the screen to idle. Battery and free space arrive through
 * SystemInfoUpdatedCallback between onStart and onStop.
 */
package com.dorrobex.moduleXhwCamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.dorrobex.sdk.modulexhwcamera.R;
import com.bralelor.camera.library.cameramanager.HZCameraConnector;
import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.cameramanager.HZCameraStateModel;
import com.bralelor.camera.library.cameramanager.HZSystemInfoModel;
import com.bralelor.camera.library.photoprocessor.HZPhotoProcessor;
import com.bralelor.camera.library.previewer.HZCameraPreviewer;
import com.bralelor.camera.library.previewer.HZICalibratedFrameCallback;
import com.bralelor.camera.library.previewer.HZIFrameCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Objects;

public class TakePhotoActivity extends BaseActivity implements SystemInfoUpdatedCallback {

    /* Preview */
    private HZCameraPreviewer mPreviewer;

    /* System status info updater. */
    private SystemInfoUpdater mSystemInfoUpdater = null;

    private ImageButton mTakePhotoIb;

    /* Main take photo layout */
    private RelativeLayout mTakePhotoMainRv;

    /* Status bar */
    private TextView mBatteryTv;
    private TextView mCapacityTv;
    private TextView mTakePhotoStaTv;
    private ImageView mCameraIv;

    /**
     * Shows a placeholder image during a session and then each stitched thumbnail; its size is set
     * from the screen width once the views exist.
     */
    private ImageView fdItemPreview;
    private TextView  mPhotoAlbumIv;

    /* Status Tool Bar */
    private RelativeLayout mToolBarRv;

    /* Display bitmap */
    private Bitmap mBitmapView = null;

    private TextView mTakePhotoStateTv;

    /**
     * Hotspot name read once during view setup; saved thumbnails go into a Pictures subfolder with
     * this name.
     */
    private String mSSIDStr;

    private int ylWidth = 0;
    private int ylHeight;

    /**
     * Written only by the calibrated-frame callback that previewerSeeing installs.
     */
    private byte[] ylData;
    /**
     * Latest raw preview frame, replaced on every frame with no copy; a shot takes whichever frame
     * is current when it is reported, and is dropped while this is still null.
     */
    private byte[] pjData;

    private ImageView photoEssIb;
    private ImageView photoEssChildIv;
    private ImageView cgImageView;
    private TextView CgTextIv;
    /**
     * Index (0 to 3) of the angle the position indicator now shows; each light check rotates from
     * here to the new index and then stores it, starting from 0.
     */
    int fromRotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStatusBar();
            setContentView(R.layout.activity_take_photo);
            // Must run before the screen sizing call below, which resizes fdItemPreview, and it
            // also fills mSSIDStr.
            setupViews();
            mSystemInfoUpdater = new SystemInfoUpdater(this);
            setupPreviewer();
            getAndroiodScreenPropertySetImg();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mSystemInfoUpdater != null) {
            mSystemInfoUpdater.startUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPreviewer is created in onCreate, so it is non-null here; the previewer resumes and
        // pauses in step with the activity.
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
        if (mSystemInfoUpdater != null) {
            mSystemInfoUpdater.stopUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps a second recycle from being attempted on the last shown
        // thumbnail.
        if (mBitmapView != null && !mBitmapView.isRecycled()) {
            mBitmapView.recycle();
        }
    }

    //动态获取屏幕分辨率设置图片的百分比
    public void getAndroiodScreenPropertySetImg() {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）
        float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi; // 屏幕密度 DPI（120/160/240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (width / density); // 屏幕宽度(dp)
        int screenHeight = (int) (height / density);// 屏幕高度(dp)

        System.out.println(width + "/" + height + "/" + density + "/"
                + densityDpi + "/" + screenWidth + "/" + screenHeight);

        // At 1080 px and density 2.75 the margin is 55, giving swid 1025.
        int swid = width - (int) (density * 20);
        // Height is half the width, a 2:1 frame matching the 2000 by 1000 size requested when
        // thumbnails are decoded.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swid, swid / 2);
        fdItemPreview.setLayoutParams(params);
    }
    private void setupViews() {
        mTakePhotoIb = findViewById(R.id.ib_take_photo);
        mTakePhotoIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every session starts from this button.
                onTakePhotoClicked();
            }
        });

        mBatteryTv = findViewById(R.id.tv_battery_info);
        mCapacityTv = findViewById(R.id.tv_capacity_info);
        mTakePhotoStaTv = findViewById(R.id.tv_take_photo_pro);
        mTakePhotoStateTv = findViewById(R.id.tv_take_photo_progress);
        mCameraIv = findViewById(R.id.iv_camera);
        fdItemPreview = findViewById(R.id.fd_item_preview);
        mPhotoAlbumIv = findViewById(R.id.photo_album_icon);
        mToolBarRv = findViewById(R.id.rv_tool_bar);
        mTakePhotoMainRv = findViewById(R.id.take_photo_main);
        photoEssIb=findViewById(R.id.ib_photo_ess);
        photoEssChildIv=findViewById(R.id.ib_photo_ess_child);
        cgImageView=findViewById(R.id.iv_cg);
        CgTextIv=findViewById(R.id.iv_cg_text);
        // Do some other initializations.
        setupDefaultBackNavBar();
        mSSIDStr = findConnectedHotspot();

        mPhotoAlbumIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TakePhotoActivity.this, PhotoAlbumActivity.class);
                startActivity(intent);
            }
        });

        ImageView ib_take_showpic = findViewById(R.id.ib_take_showpic);
        ib_take_showpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("云：动画：");
            }
        });
    }

    @Override
    public void onSystemInfoUpdated(HZSystemInfoModel systemInfo) {
        // A null model leaves both values at zero, so the bar reads 0% and 0.00G.
        int battery = 0;
        float capacity = 0;

        if (systemInfo != null) {
            battery = systemInfo.mBatteryPercent;
        }

        if (systemInfo != null) {
            capacity = systemInfo.getFreeMemorySpaceWithUnitG();
        }

        String batteryStr = battery + "%";

        //保留2位小数
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        //构造方法的字符格式这里如果小数不足2位,会以0补足.
        String capacityStr = decimalFormat.format(capacity);
        // For example, a free space of 3.14159 is shown as 3.14G.
        capacityStr += "G";
        mBatteryTv.setText(batteryStr);
        mCapacityTv.setText(capacityStr);
    }

    private void setupPreviewer() {
        mPreviewer = new HZCameraPreviewer(this, new HZIFrameCallback() {
            @Override
            public void onFrame(byte[] frameData, int dataLen, int width, int height) {
                // Runs for each preview frame and keeps only the last array reference.
                pjData = frameData;
            }
        });
    }

    private void onEnterTakePhotoProgress() {
        // Back navigation and the shoot button stay off until onTakePhotoProgressFinished turns
        // them on again, so a second session cannot start while one runs.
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

    private void onTakePhotoProgressFinished() {
        // Reached on the UI thread after the last thumbnail, after a failed stitch at index 3, or
        // after any capture failure.
        mTakePhotoIb.setImageResource(R.mipmap.btn_camera_recovery);
        mTakePhotoStaTv.setText("");

        // The camera is sent back to its start position; the UI reset below does not wait for the
        // rotation to end or fail.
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
            public void onFailed(HZCameraEvent hzCameraEvent, int i) {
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
        // Clearing the animation drops the held fill-after rotation, so the indicator loses the
        // last angle before it is hidden.
        photoEssChildIv.setAnimation(null);
        photoEssChildIv.setVisibility(View.INVISIBLE);
    }

    /**
     * Hands one raw frame and its shot index to the photo processor; the stitched result returns
     * through a callback and replaces the shown thumbnail.
     */
    private void onPreviewPhoto(byte[] previewPhotoData, final int photoIndex, final String photoResName) {
        System.out.println("预览流拼接前："+photoIndex);
        HZPhotoProcessor.sharedProcessor().genThumbnail(previewPhotoData, photoIndex,new HZPhotoProcessor.IProcessorStitchPreviewPhotoResult() {
                    @Override
                    public void onPreviewPhotoStitched(final byte[] photoData, final int index, int span) {
                        // View updates are posted to the UI thread because they run inside the
                        // processor's callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("预览流拼接后："+index);
                                mBitmapView = MyBitmapFactory.createMyBitmap(photoData, 2000, 1000);
                                fdItemPreview.setImageBitmap(mBitmapView);
                                System.out.println("预览流拼接图显示后："+index);
                                // 1.保存缩略图
                                if(photoIndex==3){
                                    saveBitmapAsFile(mBitmapView, photoResName);
                                    System.out.println("预览流拼接4图显示后，保存缩略到缓存："+index);
                                    Toast toast =Toast.makeText(TakePhotoActivity.this,"拍照已完成，可前往合成全景照片",Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0,0);
                                    toast.show();
                                    onTakePhotoProgressFinished();
                                }
                            }
                        });
                    }
                    @Override
                    public void onStitchPreviewPhotoFailed(int i) {
                        // Without the last shot's thumbnail the session still ends.
                        if (photoIndex == 3) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onTakePhotoProgressFinished();
                                }
                            });
                        }
                    }
        });
    }

    private void onTakePhotoClicked() {
        // Without a camera connection the click does nothing and the screen stays idle.
        if (!HZCameraConnector.sharedConnector().isConnected()) {
            return;
        }

        // Let's start the progress ...
        onEnterTakePhotoProgress();

        // Uses the kDelaySec3 delay setting; the delegate callbacks below move the UI from start
        // through finish.
        HZCameraManager.sharedManager().takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3, new HZCameraManager.HZITakePhotoProgressDelegate() {

            @Override
            public void onTakePhotoStart() {
                // Shows the light-check views and switches the button image while the light is
                // being checked.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cgImageView.setVisibility(View.VISIBLE);
                        CgTextIv.setVisibility(View.VISIBLE);
                        mTakePhotoIb.setImageResource(R.mipmap.btn_testing_light);
                    }
                });
            }

            @Override
            public void onValidateLight(final HZCameraSettings.HZSteeringEnginePosition position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Positions 1 to 4 map to indices 0 to 3 at 90 degrees per step, so moving
                        // from position 2 to 3 turns the indicator from 90 to 180 degrees; an
                        // unmatched position maps to 0.
                        int toRotate=0;
                        if (position == HZCameraSettings.HZSteeringEnginePosition.kPosition1) {
                            toRotate=0;
                        } else if (position == HZCameraSettings.HZSteeringEnginePosition.kPosition2) {
                            toRotate=1;
                        } else if (position == HZCameraSettings.HZSteeringEnginePosition.kPosition3) {
                            toRotate=2;
                        } else if (position == HZCameraSettings.HZSteeringEnginePosition.kPosition4) {
                            toRotate=3;
                            // The fourth position ends the light check, so its views are hidden
                            // and the status switches to shooting.
                            cgImageView.setVisibility(View.INVISIBLE);
                            CgTextIv.setVisibility(View.INVISIBLE);
                            mTakePhotoStaTv.setText("相机正在拍摄 ...");
                            mTakePhotoIb.setImageResource(R.mipmap.btn_taking_photo);
                        }
                        photoEssAnimation(fromRotate,toRotate);
                        fromRotate=toRotate;
                    }
                });
            }

            @Override
            public void onCapture(String photoResName, int photoFileIndex, boolean isSaved) {
                // A shot is dropped when it has no name or no preview frame has arrived yet.
                if(photoResName==null||pjData==null)
                    return;

                // The image used is the latest preview frame, not data delivered with the capture.
                onPreviewPhoto(pjData, photoFileIndex, photoResName);
            }

            // The session end is driven instead by the index 3 thumbnail or by a failure.
            @Override
            public void onTakePhotoEnd() {
            }

            @Override
            public void onFailed(HZCameraEvent hzCameraEvent, int i) {
                if (i == 1043) {
                    System.out.println("相机充电中，暂时无法拍照");
                }
                // The same toast and reset run for any failure code, returning the screen to idle.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast =Toast.makeText(TakePhotoActivity.this,"相机充电中，暂时无法拍照",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0,0);
                        toast .show();
                        onTakePhotoProgressFinished();
                    }
                });
            }
        });
    }
    /**
     * Turns the indicator by whole quarter turns about the middle of its bottom edge, so index 3
     * gives 270 degrees; zero duration with fill-after makes it jump to the new angle and hold it.
     */
    private void photoEssAnimation(int fromRotate,int toRotate){
        float ffromRotate=fromRotate*90;
        float ttoRotate=toRotate*90;
        Animation goAnimation = new RotateAnimation(ffromRotate, ttoRotate,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        //保持动画执行完毕后的状态
        goAnimation.setFillAfter(true);
        //设置动画时间
        goAnimation.setDuration(0);
        goAnimation.setRepeatCount(0);
        //设置动画效果
        goAnimation.setInterpolator(new LinearInterpolator());
        goAnimation.setDetachWallpaper(true);
        photoEssChildIv.startAnimation(goAnimation);
    }
    /**
     * When run, installs a calibrated-frame callback that stores each calibrated frame and its
     * size in ylData, ylWidth and ylHeight.
     */
    private class previewerSeeing implements Runnable {
        @Override
        public void run() {
            mPreviewer.setCalibratedFrameCallback(new HZICalibratedFrameCallback() {
                @Override
                public void onCalibratedFrame(byte[] frameData, final int width, int height) {
                    ylData = frameData;
                    ylWidth = width;
                    ylHeight = height;
                }
            });
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 20 to the app's external Pictures folder for the
     * hotspot, named after the shot with a _thumbnail suffix; requireNonNull throws if that folder
     * is unavailable.
     */
    private void saveBitmapAsFile(Bitmap bitmap, String photoResName) {
        //待存储缩略图的路径
        String savePath = Objects.requireNonNull(getExternalFilesDir("Pictures/" + mSSIDStr)).getAbsolutePath();

        if (!savePath.equals("")) {
            File saveFile = new File(savePath + "/" + photoResName + "_thumbnail.jpg");
            FileOutputStream outputStream;
            BufferedOutputStream bos = null;
            try {
                // An existing file of the same name is overwritten; an IOException is only
                // printed, so the session still closes after a failed save.
                outputStream = new FileOutputStream(saveFile);
                bos = new BufferedOutputStream(outputStream);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }
}
