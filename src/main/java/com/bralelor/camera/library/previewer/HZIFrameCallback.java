package com.bralelor.camera.library.previewer;

/**
 * Told each preview frame read from the camera's stream.
 */
public interface HZIFrameCallback {
    void onFrame(byte[] data, int width, int height, int format);
}
