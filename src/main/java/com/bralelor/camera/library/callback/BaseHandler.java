package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.cameramanager.HZICameraCommandResultCallback;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.ResponseParser;
import com.bralelor.camera.library.protocol.Protocol;

/**
 * Base of the request callbacks: a response goes to handle, then handleResponse; a request that
 * could not be sent is reported as failed with 2000. A subclass overrides one of the two and
 * returns true once the request is finished.
 */
public abstract class BaseHandler extends DeviceConnector.AbstractTimedCallback {
    private final HZICameraCommandResultCallback.IFailureCallback failureCallback;

    public BaseHandler(HZICameraCommandResultCallback.IFailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    @Override
    public boolean onRespond(Protocol.Message response) {
        return handle(response);
    }

    public boolean handle(Protocol.Packet packet) {
        return handleResponse((ResponseParser.Result) packet);
    }

    public boolean handleResponse(ResponseParser.Result result) {
        return true;
    }

    @Override
    public void onSendRequestFailed(Protocol.Request request) {
        if (failureCallback != null) {
            failureCallback.onFailed(CameraUtils.toCameraEvent(request.getName()), 2000);
        }
    }
}
