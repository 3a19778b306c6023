/*
 * Plain stand-in for the camera's live preview: the preview is a video feed from the camera
 * device, which the camera stand-in does not send. On resume it hands the frame callback one plain
 * grey RGB frame of the size the screens stitch (2000 x 1000), so a capture can finish.
 */
package com.bralelor.camera.library.previewer;

import android.app.Activity;

import java.util.Arrays;

public class HZCameraPreviewer {
    public static final int FRAME_WIDTH = 2000;
    public static final int FRAME_HEIGHT = 1000;
    private final HZIFrameCallback frameCallback;

    public HZCameraPreviewer(Activity activity, HZIFrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setCalibratedFrameCallback(HZICalibratedFrameCallback callback) {
    }

    public void onResume() {
        if (frameCallback != null) {
            byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3];
            Arrays.fill(frame, (byte) 0x80);
            frameCallback.onFrame(frame, FRAME_WIDTH, FRAME_HEIGHT, 0);
        }
    }

    public void onPause() {
    }
}
