/*
 * Stand-in for the panorama camera vendor SDK's callback (com.icatch.panorama, not served).
 */
package com.icatch.panorama.Listener;

public interface PanoramaCallback {
    void onConnectSucceed();

    void onConnectFailed(String msg);

    void onCapture(String oldFilePath);
}
