/*
 * Screen that runs the camera's initialisation and shows the camera's battery level and free
 * storage. A SystemInfoUpdater feeding onSystemInfoUpdated is started in onStart and stopped in
 * onStop. The single button starts HZCameraEnv.initCamera, and each init callback is posted to the
 * UI thread. While init runs, the button is hidden, a percentage bar is shown and back navigation
 * is blocked. Failure restores the start state; success turns the button into 完成, which opens
 * TakePhotoActivity and finishes this screen.
 */
package com.dorrobex.moduleXhwCamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrobex.sdk.modulexhwcamera.R;
import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.bralelor.camera.library.cameramanager.HZSystemInfoModel;

public class InitCameraActivity extends BaseActivity implements SystemInfoUpdatedCallback {
    private TextView mBatteryTv;   ///电量标题
    private TextView mCapacityTv;  ///内存标题
    private TextView mInitDescTv;  ///文字描述
    private TextView mProgressTv;  ///百分比

    /**
     * Set on success, both in the init callback and in onFinishInit, and cleared on failure; it
     * decides whether the button starts init or moves on.
     */
    private boolean mInitCompleted;
    private ProgressBar mProgressBarPv; //进度条
    private Button mStartInitBtn;   //开始按钮

    private SystemInfoUpdater mSystemInfoUpdater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInitCompleted = false;

        setStatusBar();
        setContentView(R.layout.activity_init_camera);
        setupViews();

        mSystemInfoUpdater = new SystemInfoUpdater(this);
    }


    @Override
    protected void onStart() {
        super.onStart();

        if (mSystemInfoUpdater != null) {
            mSystemInfoUpdater.startUpdate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mSystemInfoUpdater != null) {
            mSystemInfoUpdater.stopUpdate();
        }
    }


    private void setupViews() {
        mStartInitBtn = (Button) findViewById(R.id.btn_init_camera);
        mStartInitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartInitBtnClicked();
            }
        });
        mBatteryTv = (TextView) findViewById(R.id.tv_battery_info);
        mCapacityTv = (TextView) findViewById(R.id.tv_capacity_info);
        mInitDescTv = (TextView) findViewById(R.id.tv_init_state_desc);
        mProgressTv = (TextView) findViewById(R.id.tv_init_progress);
        mProgressBarPv = (ProgressBar) findViewById(R.id.progress_bar);

        setupDefaultBackNavBar();
    }

    // 重置页面为初始状态
    private void resetPage() {
        mStartInitBtn.setVisibility(View.VISIBLE);
        mProgressTv.setVisibility(View.INVISIBLE);
        mProgressBarPv.setVisibility(View.INVISIBLE);
        mInitDescTv.setText(R.string.text_camera_init_description);
    }


    private void onStartInitBtnClicked() {
        if (mInitCompleted) {
            Intent intent = new Intent(this, TakePhotoActivity.class);
            startActivity(intent);
            finish();
        } else {
            startInit();
        }
    }


    // 开始初始化
    private void startInit() {
        HZCameraEnv.sharedEnv().initCamera(new HZCameraEnv.IInitProgressDelegate() {
            @Override
            public void onInitStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onStartInit();
                    }
                });
            }

            @Override
            public void onInitFailed(int i) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInitFailedStep();
                    }
                });
            }

            @Override
            public void onInitProgress(final int percent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(percent);
                    }
                });
            }

            @Override
            public void onInitSucceed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFinishInit();
                    }
                });

                // This write runs on the callback thread right away, so mInitCompleted can be true
                // before the posted onFinishInit has updated the button.
                mInitCompleted = true;
            }
        });
    }

    private void updateProgress(final int percent) {
        mProgressTv.setText(percent + "%");
        // setProgress clamps to the bar's range, 0 to 100 unless the layout sets another max; a
        // report of 42 shows as 42%.
        mProgressBarPv.setProgress(percent);
    }

    private void onStartInit() {
        mStartInitBtn.setVisibility(View.INVISIBLE);
        mProgressTv.setVisibility(View.VISIBLE);
        mProgressBarPv.setVisibility(View.VISIBLE);
        mInitDescTv.setText(R.string.text_camera_init_description_ongoing);

        // Only onInitFailedStep turns back navigation on again. onFinishInit leaves it off, so
        // after success the screen is left through the 完成 button.
        setCanNavBack(false);
    }

    private void onFinishInit() {
        mInitCompleted = true;

        mStartInitBtn.setVisibility(View.VISIBLE);
        mStartInitBtn.setText("完成");
        mProgressTv.setVisibility(View.INVISIBLE);
        mProgressBarPv.setVisibility(View.INVISIBLE);
    }

    private void onInitFailedStep() {
        mInitCompleted = false;
        setCanNavBack(true);

        // Puts the start button and default description back so the user can retry. The old
        // percentage stays hidden until the next run overwrites it.
        resetPage();
    }


    @Override
    public void onSystemInfoUpdated(HZSystemInfoModel systemInfo) {
        // A null model shows 0% and 0.00G instead of stale values. For capacity 3.456 the text is
        // 3.46G; String.format uses the default locale, so some devices show 3,46G.
        int batteryLeft = 0;
        float capacity = 0.0f;

        if (systemInfo != null) {
            batteryLeft = systemInfo.mBatteryPercent;
            capacity = systemInfo.getFreeMemorySpaceWithUnitG();
        }

        mBatteryTv.setText(batteryLeft + "%");
        mCapacityTv.setText(String.format("%.2f", capacity) + "G");
    }
}
