package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.Response;
import com.bralelor.camera.library.connection.ResponseParser;

/**
 * Reports a command's control response: onSucceed for the answer to the command, onFailed with 2002
 * for the empty response sent when the connection drops.
 */
public class CommandResultHandler extends BaseHandler {
    private final HZICommandCommonResultCallback callback;

    public CommandResultHandler(HZICommandCommonResultCallback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public boolean handleResponse(ResponseParser.Result result) {
        Response response = (Response) result;
        HZCameraEvent event = CameraUtils.toCameraEvent(response.getName());
        if (callback != null) {
            if (response.getName() == null) {
                callback.onFailed(event, 2002);
            } else {
                callback.onSucceed(event);
            }
        }
        return true;
    }
}
