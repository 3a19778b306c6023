package com.bralelor.camera.library.previewer;

/**
 * Told each preview frame after calibration.
 */
public interface HZICalibratedFrameCallback {
    void onCalibratedFrame(byte[] data, int width, int height);
}
