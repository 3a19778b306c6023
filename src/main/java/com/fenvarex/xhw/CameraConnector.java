/*
 * This class relays between the camera SDK's connector callback and any number of screens. Its one
 * instance installs itself as the HZCameraConnector callback and forwards each connected,
 * connect-failed and disconnected event to every registered listener, in registration order.
 * Connection requests and status checks pass straight through to the shared SDK connector.
 */
package com.fenvarex.xhw;

import android.util.Log;

import com.bralelor.camera.library.cameramanager.HZCameraConnector;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

//单例模式
public class CameraConnector implements HZCameraConnector.ICallback {
    /**
     * The instance is created eagerly when the class loads, so the SDK callback is installed
     * before any screen registers.
     */
    private static final CameraConnector instance = new CameraConnector();
    private final HZCameraConnector mConnector = HZCameraConnector.sharedConnector();
    private final List<HZCameraConnector.ICallback> mCallbacks = new CopyOnWriteArrayList<>();

    private CameraConnector() {
        // This relay takes the SDK connector's callback slot, so screens subscribe through
        // registerCallback instead of setting their own.
        mConnector.setCallback(this);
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

    public synchronized void registerCallback(HZCameraConnector.ICallback callback) {
        // Duplicate registrations are ignored, so each listener receives each event once.
        if (!mCallbacks.contains(callback)) {
            Log.i("CONSOLE","register注册页面回调");
            mCallbacks.add(callback);
        }
    }

    public synchronized void unregisterCallback(HZCameraConnector.ICallback callback) {
        if (mCallbacks.contains(callback)) {
            Log.i("CONSOLE","register注销页面回调");
            mCallbacks.remove(callback);
        }
    }

    @Override
    public void onCameraConnected() {
        // Events are forwarded in the order the listeners registered; if none are registered, the
        // event goes nowhere.
        Iterator<HZCameraConnector.ICallback> iterator = mCallbacks.iterator();
        while (iterator.hasNext()) {
            HZCameraConnector.ICallback callback = iterator.next();
            Log.i("CONSOLE","onCameraConnected连接成功回调");
            callback.onCameraConnected();
        }
    }

    @Override
    public void onCameraConnectFailed(HZCameraConnector.ErrorType errorType) {
        Log.i("CONSOLE","onCameraConnectFailed连接出现异常/"+errorType);
        Iterator<HZCameraConnector.ICallback> iterator = mCallbacks.iterator();
        while (iterator.hasNext()) {
            HZCameraConnector.ICallback callback = iterator.next();
            callback.onCameraConnectFailed(errorType);
        }
    }

    @Override
    public void onCameraDisconnected(HZCameraConnector.ErrorType errorType) {
        Iterator<HZCameraConnector.ICallback> iterator = mCallbacks.iterator();
        while (iterator.hasNext()) {
            HZCameraConnector.ICallback callback = iterator.next();
            Log.i("CONSOLE","onCameraDisconnected相机连接断开回调函数/"+errorType);
            callback.onCameraDisconnected(errorType);
        }
    }
}
