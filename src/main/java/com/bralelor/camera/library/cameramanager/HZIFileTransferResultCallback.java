package com.bralelor.camera.library.cameramanager;

/**
 * Result of a file sent to the camera, with the percentage sent so far.
 */
public interface HZIFileTransferResultCallback extends HZICommandCommonResultCallback {
    void onProgress(int percent);
}
