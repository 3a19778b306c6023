/*
 * Polls the camera's system info on a Timer thread and delivers each result to a weakly held
 * callback on the thread this Handler is bound to. The library callback stores the latest model in
 * mSystemInfo and posts an empty message; handleMessage then reads that field, so a newer poll may
 * replace it before delivery. startUpdate does nothing while a timer exists, and stopUpdate
 * cancels and clears it so startUpdate can begin again.
 */
package com.fenvarex.xhw;

import android.os.Handler;
import android.os.Message;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.cameramanager.HZSystemInfoModel;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SystemInfoUpdater extends Handler {
    private WeakReference<SystemInfoUpdatedCallback> mActivityRef;
    private Timer mUpdatingTimer = null;
    private HZSystemInfoModel mSystemInfo = null;

    public SystemInfoUpdater(SystemInfoUpdatedCallback activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void startUpdate() {
        if (mUpdatingTimer != null) {
            return;
        }
        //后台每隔n秒获取一次相机的系统信息
        mUpdatingTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                HZCameraSettings.sharedSettings().getSystemInfo(new HZCameraSettings.HZIReadSystemInfoCallback() {
                    @Override
                    public void onSystemInfoReceived(HZSystemInfoModel systemInfo) {
                        mSystemInfo = systemInfo;
                        SystemInfoUpdater.this.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSucceed(HZCameraEvent event) {
                    }

                    @Override
                    public void onFailed(HZCameraEvent event, int errorCode) {
                    }
                });
            }
        };
        if (mUpdatingTimer != null) {
            // The first poll runs at once (delay 0), then every 10000 ms; java.util.Timer runs
            // tasks on its own background thread, hence the hand-off through the Handler.
            mUpdatingTimer.schedule(task, 0, 10000);
        }
    }

    public void stopUpdate() {
        if (mUpdatingTimer != null) {
            mUpdatingTimer.cancel();
        }
        mUpdatingTimer = null;
    }

    @Override
    public void handleMessage(Message msg) {
        //主线程每隔n秒刷新系统信息
        super.handleMessage(msg);
        // The update is dropped once the callback object has been garbage-collected.
        SystemInfoUpdatedCallback callback = mActivityRef != null ? mActivityRef.get() : null;
        if (callback == null) {
            return;
        }
        callback.onSystemInfoUpdated(mSystemInfo);
    }
}
