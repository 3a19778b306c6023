/*
 * Process-wide listener on the device connection that turns camera status notifications into
 * callbacks. The single instance registers itself with DeviceConnector when it is first created,
 * so sharedObserver must have been called before any status can be delivered. Registered ICallback
 * objects then receive each qualifying status word, with no system info model attached.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.connection.Response;
import com.bralelor.camera.library.util.ItemList;

public class HZCameraStateObserver extends DeviceConnector.AbstractTimedCallback {

    public interface ICallback {
        void onSystemStatusChanged(HZSystemInfoModel info, int cameraStates);
    }

    private static HZCameraStateObserver instance;
    private ItemList<ICallback> callbacks = new ItemList<>();

    private HZCameraStateObserver() {
        // Registration happens only here, and the constructor runs only from sharedObserver's
        // guarded lazy creation, so the observer is added to DeviceConnector once.
        DeviceConnector.getInstance().addCallback(this);
    }

    public static HZCameraStateObserver sharedObserver() {
        synchronized (HZCameraStateObserver.class) {
            if (instance == null) {
                instance = new HZCameraStateObserver();
            }
        }
        return instance;
    }

    public void registerCallback(ICallback cb) {
        callbacks.add(cb);
    }

    public void unregisterCallback(ICallback cb) {
        callbacks.remove(cb);
    }

    @Override
    public boolean onRespond(Protocol.Message rsp) {
        Response response = (Response) rsp;
        // Only responses of type 0x05 carry a status to inspect; all other responses pass through
        // untouched.
        if (response.getType() == 0x05) {
            int states = ((JsonResponse) response).content.optInt("status");
            String message = "Camera respond: " + states;

            // 状态值为 0x3ff 时不处理
            if (states != 0x3ff) {
                HZCameraEvent event = CameraUtils.toCameraEvent(response.getName());

                if (event == HZCameraEvent.kCameraInUsed) {
                    Log.w("HZCameraStateObserver", "Camera in used.");
                    // A camera-in-use event drops the connection first and is then still forwarded
                    // to listeners below.
                    DeviceConnector.getInstance().disconnect();
                }

                int size = callbacks.size();
                for (int i = 0; i < size; i++) {
                    ICallback cb = callbacks.get(i);
                    if (cb != null) {
                        // Listeners get the raw status and a null info model, and only for
                        // system-information or camera-in-use events; null entries are skipped.
                        if (event == HZCameraEvent.kNotifySystemInformation
                                || event == HZCameraEvent.kCameraInUsed) {
                            cb.onSystemStatusChanged(null, states);
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onSendRequestFailed(Protocol.Request req) {

    }
}
