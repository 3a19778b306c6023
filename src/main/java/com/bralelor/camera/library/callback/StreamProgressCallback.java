package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.connection.DeviceConnector;

/**
 * A stream request callback that is told the percentage of bytes sent.
 */
public interface StreamProgressCallback extends DeviceConnector.StreamCallback {
    void onProgress(int percent);
}
