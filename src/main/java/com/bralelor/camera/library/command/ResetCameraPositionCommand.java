/*
 * Builds a setSteeringPosition request that carries the target position and turn time as bare JSON
 * numbers.
 */
package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.DeviceRequest;

/**
 * Turns the camera to a steering position within the given time in milliseconds.
 */
public class ResetCameraPositionCommand extends DeviceRequest {
    private final int position;
    private final int duration;

    public ResetCameraPositionCommand(int position, int duration) {
        this.position = position;
        this.duration = duration;
        // Both fields are assigned before buildCommand reads them. For example, position 2 and
        // duration 500 give , "turnPosition":2, "turnTime":500.
        buildCommand();
    }

    @Override
    protected String buildExtraParams() {
        return String.format(", \"turnPosition\":%d, \"turnTime\":%d", position, duration);
    }

    @Override
    public String getCommandName() {
        return "setSteeringPosition";
    }
}
