/*
 * Tracks whether the camera link is up and turns the shared DeviceConnector's events into
 * ICallback calls with an ErrorType. connectCamera checks the hotspot name with ServerConfig, then
 * starts a connection only from the not-connected state. The listener methods update
 * connectionState as events arrive. On connect, they push the system time and load camera params.
 * On failure or disconnect, they clear those params. A single instance is created lazily and
 * registered as the connector's listener, so every connector event lands here.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.ServerConfig;

/**
 * <p>HZCameraConnector (camera connector)</p>
 * HZCameraConnector: is responsible for connect and manage camera connection.
 *
 */
public class HZCameraConnector implements DeviceConnector.ConnectionListener{

    /**
     * <p>HZCameraConnector status</p>
     *
     */
    private enum ConnectionState {
        kNotConnected,
        kConnecting,
        kConnected,
    }

    /**
     * <p>Reasons reported when a connection fails or ends</p>
     *
     */
    public enum ErrorType {
        kNormal,
        kHotspotInvalid,
        kExceptionOccurs,
        kRemoteError,
        kNoKeepAlivePacketReceived,
        kUnknown,
    }

    /**
     * HZCameraConnector callback
     *
     */
    public interface ICallback {
        void onCameraConnected();
        void onCameraDisconnected(ErrorType error);
        void onCameraConnectFailed(ErrorType error);
    }

    /**
     * Created on first call to sharedConnector and never replaced.
     */
    private static HZCameraConnector sInstance = null;

    /**
     * kConnecting is entered only in connectCamera. kConnected and kNotConnected are set only by
     * the listener methods, so this field follows what DeviceConnector reports rather than what
     * was requested.
     */
    private ConnectionState connectionState = ConnectionState.kNotConnected;

    private ServerConfig hotspotHelper;
    private DeviceConnector connectionManager;

    private ICallback callback;

    /**
     * The null check is made inside the class lock, so concurrent first calls still create only
     * one instance.
     */
    public static HZCameraConnector sharedConnector() {
        synchronized (HZCameraConnector.class) {
            if (sInstance == null) {
                sInstance = new HZCameraConnector();
            }
        }

        return sInstance;
    }

    private HZCameraConnector() {
        this.hotspotHelper = ServerConfig.getInstance();
        this.connectionManager = DeviceConnector.getInstance();

        // Registering here means any earlier listener on the shared DeviceConnector is presumably
        // replaced by this single instance.
        this.connectionManager.setListener(this);
    }

    /**
     * Request connect camera
     *
     * @param ssid hotspot name of the camera
     */
    public synchronized void connectCamera(String ssid) {
        Log.i("HZCameraConnector", "Connect camera: " + (ssid == null ? "" : ssid));

        // If not support this hotspot,will callback kHotspotInvalid
        if (!hotspotHelper.isSupportedDevice(ssid)) {
            if (this.callback != null) {
                this.callback.onCameraConnectFailed(ErrorType.kHotspotInvalid);
            }
            return;
        }

        // If currently not connected, start connecting
        if (this.connectionState == ConnectionState.kNotConnected) {
            this.connectionState = ConnectionState.kConnecting;
            this.connectionManager.connect(hotspotHelper.getServerAddress());
        } else {
            // if current is connected,will callback onCameraConnected
            if (this.connectionState == ConnectionState.kConnected) {
                if (this.callback != null) {
                    this.callback.onCameraConnected();
                }
            }
        }
    }

    /**
     * Disconnect camera
     */
    public synchronized void disconnectCamera() {
        Log.i("HZCameraConnector", "Disconnect camera.");

        // State is not changed here; it becomes kNotConnected only when a disconnect event comes
        // back through the listener.
        this.connectionManager.disconnect();
    }

    /**
     * Is connected
     */
    public boolean isConnected() {
        return (this.connectionState == ConnectionState.kConnected);
    }

    ///////////////////////////
    // DeviceConnector.ConnectionListener - Implementation
    ///////////////////////////
    @Override
    public void onDeviceConnected() {
        Log.i("HZCameraConnector", "Device connected.");

        // The state is set before the params load and the callback, so isConnected is already true
        // inside onCameraConnected.
        this.connectionState = ConnectionState.kConnected;

        HZCameraSettings.sharedSettings().setSystemTime(null);
        HZCameraConfigure.sharedConfigure().loadParams(null);

        if (this.callback != null) {
            this.callback.onCameraConnected();
        }
    }

    @Override
    public void onDeviceConnectFailed() {
        Log.i("HZCameraConnector", "Device connect failed.");

        this.connectionState = ConnectionState.kNotConnected;
        // Params are cleared so a later switch to a camera does not reuse values from a failed
        // session.
        HZCameraConfigure.sharedConfigure().clearParams();

        if (this.callback != null) {
            this.callback.onCameraConnectFailed(ErrorType.kExceptionOccurs);
        }
    }

    @Override
    public void onDeviceDisconnected() {
        Log.i("HZCameraConnector", "Device disconnected.");

        this.handleDisconnect(ErrorType.kNormal);
    }

    @Override
    public void onDeviceDisconnectedUnexpected() {
        Log.i("HZCameraConnector", "Device disconnected unexpected.");

        this.handleDisconnect(ErrorType.kExceptionOccurs);
    }

    @Override
    public void onDeviceDisconnectedByRemoteDevice() {
        Log.i("HZCameraConnector", "Device disconnected by remote device.");

        this.handleDisconnect(ErrorType.kRemoteError);
    }

    @Override
    public void onDeviceDisconnectedByNoKeepAlivePacketReceived() {
        Log.i("HZCameraConnector", "Device disconnected by no keep-alive package received.");

        this.handleDisconnect(ErrorType.kNoKeepAlivePacketReceived);
    }

    private void handleDisconnect(ErrorType error) {
        // This guard makes repeated disconnect events report only once. A disconnect that arrives
        // while still kConnecting is reported as onCameraDisconnected, not as a connect failure.
        if (this.connectionState != ConnectionState.kNotConnected) {
            this.connectionState = ConnectionState.kNotConnected;
            HZCameraConfigure.sharedConfigure().clearParams();

            if (this.callback != null) {
                this.callback.onCameraDisconnected(error);
            }
        }
    }

    /**
     * Set CameraConnector callback
     *
     * @param callback
     */
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

}
