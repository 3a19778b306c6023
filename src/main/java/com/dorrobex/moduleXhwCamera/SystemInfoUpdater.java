/*
 * Polls the camera's system info every 10 seconds and hands each reply to a weakly held
 * SystemInfoUpdatedCallback. startUpdate runs a Timer task that asks HZCameraSettings for the
 * info. Each reply is stored in mSystemInfo and an empty message is posted, so handleMessage
 * passes it to the callback on the looper thread this Handler was built on. stopUpdate cancels the
 * timer, after which startUpdate can start a new one. Replies that arrive after the callback has
 * been collected are dropped.
 */
package com.dorrobex.moduleXhwCamera;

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
    /**
     * Only the latest reply is kept; handleMessage reads it when the message is handled, not when
     * it was sent.
     */
    private HZSystemInfoModel mSystemInfo = null;

    public SystemInfoUpdater(SystemInfoUpdatedCallback updateCallback) {
        mActivityRef = new WeakReference<>(updateCallback);
    }

    /**
     * Does nothing while a timer is running. The first request goes out at once (delay 0), then
     * one every 10000 ms.
     */
    public void startUpdate() {
        if (mUpdatingTimer == null) {
            mUpdatingTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    HZCameraSettings.sharedSettings().getSystemInfo(new HZCameraSettings.HZIReadSystemInfoCallback() {
                        @Override
                        public void onSystemInfoReceived(HZSystemInfoModel systemInfo) {
                            mSystemInfo = systemInfo;
                            sendEmptyMessage(0);
                        }

                        @Override
                        public void onSucceed(HZCameraEvent event) {
                        }

                        // Nothing is sent to the listener for a poll that fails.
                        @Override
                        public void onFailed(HZCameraEvent event, int errorCode) {
                        }
                    });
                }
            };
            if (mUpdatingTimer != null) {
                mUpdatingTimer.schedule(task, 0, 10000);
            }
        }
    }

    /**
     * Cancelling stops future runs; a request already sent may still answer and reach the callback
     * afterwards.
     */
    public void stopUpdate() {
        if (mUpdatingTimer != null) {
            mUpdatingTimer.cancel();
        }
        mUpdatingTimer = null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A cleared reference means the listener is gone, so the message is dropped.
        SystemInfoUpdatedCallback callback = mActivityRef != null ? mActivityRef.get() : null;
        if (callback != null) {
            callback.onSystemInfoUpdated(mSystemInfo);
        }
    }
}
