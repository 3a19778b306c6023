package com.bralelor.camera.library.cameramanager;

/**
 * A command result that may also end in a timeout.
 */
public interface HZICommandWithTimeoutResultCallback extends HZICommandCommonResultCallback {
    void onTimeout(HZCameraEvent event);
}
