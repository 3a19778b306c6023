/*
 * Builds the getFileNameList control request, with no extra params, as soon as it is constructed.
 */
package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.DeviceRequest;

/**
 * Asks the camera for "getFileNameList".
 */
public class PhotoNameListCommand extends DeviceRequest {

    public PhotoNameListCommand() {
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "getFileNameList";
    }
}
