package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.cameramanager.HZIFileTransferResultCallback;

/**
 * Reports a file sent to the camera: the percentage sent, then the camera's answer.
 */
public class TransferResultCallback extends CommandResultHandler implements StreamProgressCallback {
    private final HZIFileTransferResultCallback callback;

    public TransferResultCallback(HZIFileTransferResultCallback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void onProgress(int percent) {
        if (callback != null) {
            callback.onProgress(percent);
        }
    }
}
