package com.bralelor.camera.library.cameramanager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a firmware file transfer's result on, and closes the file once the transfer ends.
 */
class FirmwareStreamTransferCallback implements HZIFileTransferResultCallback {
    private final HZIFileTransferResultCallback callback;
    private final InputStream stream;

    FirmwareStreamTransferCallback(HZFirmwareManager manager, HZIFileTransferResultCallback callback,
            InputStream stream) {
        this.callback = callback;
        this.stream = stream;
    }

    @Override
    public void onProgress(int percent) {
        if (callback != null) {
            callback.onProgress(percent);
        }
    }

    @Override
    public void onSucceed(HZCameraEvent event) {
        close();
        if (callback != null) {
            callback.onSucceed(event);
        }
    }

    @Override
    public void onFailed(HZCameraEvent event, int errorCode) {
        close();
        if (callback != null) {
            callback.onFailed(event, errorCode);
        }
    }

    private void close() {
        try {
            stream.close();
        } catch (IOException e) {
            // Nothing more to do with a file that was read.
        }
    }
}
