/*
 * Plain stand-in for the camera's live preview: the preview is a video feed from the camera
 * device, which the camera stand-in does not send. On resume it hands the frame callback one plain
 * grey RGB frame of the size the screens stitch (2000 x 1000), so a capture can finish. It keeps
 * the calibrated-frame callback and the resumed state that the screens set.
 */
package com.bralelor.camera.library.previewer;

import android.app.Activity;

import java.util.Arrays;

public class HZCameraPreviewer {
    private static final int FRAME_WIDTH = 2000;
    private static final int FRAME_HEIGHT = 1000;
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
        if (frameCallback != null) {
            byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3];
            Arrays.fill(frame, (byte) 0x80);
            frameCallback.onFrame(frame, FRAME_WIDTH, FRAME_HEIGHT, 0);
        }
    }

    public void onPause() {
        resumed = false;
    }
}
