/*
 * Builds the getFirmwareInfo control request, with no extra params, as soon as it is constructed.
 */
package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.DeviceRequest;

/**
 * Asks the camera for "getFirmwareInfo".
 */
public class ReadFirmwareInfoRequest extends DeviceRequest {

    public ReadFirmwareInfoRequest() {
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "getFirmwareInfo";
    }
}
