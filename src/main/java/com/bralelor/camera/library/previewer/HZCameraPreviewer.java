/*
 * Plain stand-in for the camera's live preview: the preview is a video feed from the camera
 * device, which the camera stand-in does not send, so no frame is ever delivered. It keeps the
 * callbacks and the resumed state that the screens set.
 */
package com.bralelor.camera.library.previewer;

import android.app.Activity;

public class HZCameraPreviewer {
    private final Activity activity;
    private final HZIFrameCallback frameCallback;
    private HZICalibratedFrameCallback calibratedFrameCallback;
    private boolean resumed;

    public HZCameraPreviewer(Activity activity, HZIFrameCallback frameCallback) {
        this.activity = activity;
        this.frameCallback = frameCallback;
    }

    public void setCalibratedFrameCallback(HZICalibratedFrameCallback callback) {
        this.calibratedFrameCallback = callback;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }
}
