/*
 * Screen that runs the camera's initialisation and shows its battery level and free space
 * meanwhile. A SystemInfoUpdater built with this activity as its callback is started in onStart
 * and stopped in onStop, and it feeds onSystemInfoUpdated. Pressing the button calls
 * HZCameraEnv.initCamera, whose delegate posts each step to the main thread. On start it hides the
 * button, shows progress and locks back navigation; progress updates the bar; failure unlocks
 * navigation and restores the start layout; success shows a "完成" button that finishes the screen
 * when pressed.
 */
package com.fenvarex.xhw;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.bralelor.camera.library.cameramanager.HZSystemInfoModel;

//init camera activity
public class InitCameraActivity extends BaseActivity implements SystemInfoUpdatedCallback {
    private TextView mBatteryTv;
    private TextView mCapacityTv;
    private TextView mInitDescTv;
    private Button mStartInitBtn;
    private TextView mProgressTv;
    private ProgressBar mProgressBarPv;

    private SystemInfoUpdater mSystemInfoUpdater;
    /**
     * This decides what the single button does: start initialisation while false, close the screen
     * once true.
     */
    private boolean mInitCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
            // This is paired with startUpdate in onStart, so the updater runs only between onStart
            // and onStop.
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
        //电量，容量，初始化描述，进度
        mBatteryTv = (TextView) findViewById(R.id.tv_battery_info);
        mCapacityTv = (TextView) findViewById(R.id.tv_capacity_info);
        mInitDescTv = (TextView) findViewById(R.id.tv_init_state_desc);
        mProgressTv = (TextView) findViewById(R.id.tv_init_progress);
        mProgressBarPv = (ProgressBar) findViewById(R.id.progress_bar);
        // This must run before any setCanNavBack call, because that method uses the back button
        // found here.
        setupDefaultBackNavBar();
    }

    private void resetPage() {
        mStartInitBtn.setVisibility(View.VISIBLE);
        mProgressTv.setVisibility(View.INVISIBLE);
        mProgressBarPv.setVisibility(View.INVISIBLE);
        mInitDescTv.setText(R.string.text_camera_init_description);
    }

    private void onStartInitBtnClicked() {
        if (mInitCompleted) {
            finish();
        } else {
            startInit();
        }
    }

    private void startInit() {
        // Each delegate callback wraps its work in runOnUiThread, so views are touched only on the
        // main thread.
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
            public void onInitFailed(int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInitFailedStep();
                    }
                });
            }

            @Override
            public void onInitProgress(int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(progress);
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
                mInitCompleted = true;
            }
        });
    }

    private void updateProgress(int progress) {
        // The value is shown as given: 42 becomes "42%", and the bar receives the same 42.
        mProgressTv.setText(progress + "%");
        mProgressBarPv.setProgress(progress);
    }

    private void onStartInit() {
        mStartInitBtn.setVisibility(View.INVISIBLE);
        mProgressTv.setVisibility(View.VISIBLE);
        mProgressBarPv.setVisibility(View.VISIBLE);
        mInitDescTv.setText(R.string.text_camera_init_description_ongoing);
        // This locks both the toolbar back button and the system back key while initialisation
        // runs.
        setCanNavBack(false);
    }

    private void onFinishInit() {
        // The flag is also set here, on the main thread, so the button's next click finishes the
        // screen.
        mInitCompleted = true;
        mStartInitBtn.setVisibility(View.VISIBLE);
        mStartInitBtn.setText("完成");
        mProgressTv.setVisibility(View.INVISIBLE);
        mProgressBarPv.setVisibility(View.INVISIBLE);
    }

    private void onInitFailedStep() {
        // Clearing the flag lets the next press start initialisation again, and resetPage brings
        // the start button back.
        mInitCompleted = false;
        setCanNavBack(true);
        resetPage();
    }

    @Override
    public void onSystemInfoUpdated(@Nullable HZSystemInfoModel hzSystemInfoModel) {
        // A null model is shown as zeros, so the labels read "0%" and "0.00G".
        int batteryPercent = hzSystemInfoModel != null ? hzSystemInfoModel.mBatteryPercent : 0;
        float spaceG = hzSystemInfoModel != null ? hzSystemInfoModel.getFreeMemorySpaceWithUnitG() : 0;

        mBatteryTv.setText(batteryPercent + "%");
        // %.2f rounds to two decimals in the default locale's number style, so 3.456 becomes
        // "3.46G".
        mCapacityTv.setText(String.format("%.2f", spaceG) + "G");

    }
}
