package com.bralelor.camera.library.cameramanager;

/**
 * Told whether a command succeeded or failed.
 */
public interface HZICommandCommonResultCallback extends HZICameraCommandResultCallback.IFailureCallback {
    void onSucceed(HZCameraEvent event);
}
