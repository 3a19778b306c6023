/*
 * Builds the deleteAllFile control request, with no extra params, as soon as it is constructed.
 */
package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.DeviceRequest;

/**
 * Asks the camera for "deleteAllFile".
 */
public class DeleteAllPhotosCommand extends DeviceRequest {

    public DeleteAllPhotosCommand() {
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "deleteAllFile";
    }
}
