/*
 * Process-wide singleton, built eagerly in a static initializer, that installs itself as the
 * single callback on the shared HZCameraConnector. It rebroadcasts every connect, connect-failure
 * and disconnect event to each registered listener in registration order. Screens pass connect
 * requests and status queries through it.
 */
package com.dorrobex.moduleXhwCamera;

import com.bralelor.camera.library.cameramanager.HZCameraConnector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraConnector implements HZCameraConnector.ICallback {
    private static CameraConnector instance;
    private HZCameraConnector mConnector;
    /**
     * CopyOnWriteArrayList lets the event loops iterate a snapshot while listeners register or
     * unregister, even from inside a callback, without a ConcurrentModificationException.
     */
    private List<HZCameraConnector.ICallback> mCallbacks;

    private CameraConnector() {
        mConnector = HZCameraConnector.sharedConnector();
        mConnector.setCallback(this);
        mCallbacks = new CopyOnWriteArrayList<>();
    }

    static {
        instance = new CameraConnector();
    }

    public static CameraConnector getInstance() {
        return instance;
    }


    public void connectCamera(String ssid) {
        mConnector.connectCamera(ssid);
    }

    public boolean isConnected() {
        return mConnector.isConnected();
    }


    /**
     * The contains check under synchronized keeps registration idempotent: registering the same
     * listener twice still delivers each event once.
     */
    public synchronized void registerCallback(HZCameraConnector.ICallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void unregisterCallback(HZCameraConnector.ICallback callback) {
        if (mCallbacks.contains(callback)) {
            mCallbacks.remove(callback);
        }
    }


    @Override
    public void onCameraConnected() {
        for (HZCameraConnector.ICallback callback : mCallbacks) {
            callback.onCameraConnected();
        }
    }

    @Override
    public void onCameraConnectFailed(HZCameraConnector.ErrorType error) {
        for (HZCameraConnector.ICallback callback : mCallbacks) {
            callback.onCameraConnectFailed(error);
        }
    }

    @Override
    public void onCameraDisconnected(HZCameraConnector.ErrorType error) {
        for (HZCameraConnector.ICallback callback : mCallbacks) {
            callback.onCameraDisconnected(error);
        }
    }

}
