package com.bralelor.camera.library.cameramanager;

/**
 * Result callbacks of camera commands.
 */
public interface HZICameraCommandResultCallback {
    /** Told when a command fails, with the event and an error code. */
    interface IFailureCallback {
        void onFailed(HZCameraEvent event, int errorCode);
    }
}
