/*
 * Builds the getCalibrationTable request for one camera uid, with the uid added as a JSON string.
 */
package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.DeviceRequest;

import org.json.JSONObject;

/**
 * Asks the camera for its calibration table file.
 */
public class CalibrationTableCommand extends DeviceRequest {
    private final String cameraUid;

    public CalibrationTableCommand(String cameraUid) {
        this.cameraUid = cameraUid;
        // The uid is assigned first because buildCommand reads it through buildExtraParams.
        buildCommand();
    }

    @Override
    protected String buildExtraParams() {
        // JSONObject.quote adds the surrounding quotes and escapes the uid's text.
        return String.format(", \"uid\":%s", JSONObject.quote(cameraUid));
    }

    @Override
    public String getCommandName() {
        return "getCalibrationTable";
    }
}
