/*
 * Turns the camera's answer to a firmware info request into a HZFirmwareInfoModel and reports it
 * to the read callback. A response with no name, a type other than 5, or a model that fromResponse
 * returns as null is reported to that callback as failed with 2002. A request that could not be
 * sent goes instead to the failure callback given to BaseHandler.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.callback.BaseHandler;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Response;
import com.bralelor.camera.library.connection.ResponseParser;

/**
 * Reads the firmware info answer into a HZFirmwareInfoModel; the empty response of a dropped
 * connection is reported as failed with 2002.
 */
class FirmwareInfoResponseHandler extends BaseHandler {
    private final HZFirmwareManager.HZIReadFirmwareInfoCallback callback;

    FirmwareInfoResponseHandler(HZFirmwareManager manager,
            HZFirmwareManager.HZIReadFirmwareInfoCallback callback,
            HZICameraCommandResultCallback.IFailureCallback failureCallback) {
        super(failureCallback);
        this.callback = callback;
    }

    @Override
    public boolean handleResponse(ResponseParser.Result result) {
        Response response = (Response) result;
        HZCameraEvent event = CameraUtils.toCameraEvent(response.getName());
        if (callback != null) {
            HZFirmwareInfoModel model = response.getName() == null || response.getType() != 5
                    ? null : HZFirmwareInfoModel.fromResponse((JsonResponse) response);
            if (model == null) {
                // The empty response of a dropped connection has no name, so it ends here too.
                callback.onFailed(event, 2002);
            } else {
                // The model is delivered before onSucceed, so a caller that acts on success
                // already holds the data.
                callback.onFirmwareInfoReceived(model);
                callback.onSucceed(event);
            }
        }
        return true;
    }
}
