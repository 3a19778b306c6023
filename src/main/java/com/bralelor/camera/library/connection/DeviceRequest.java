package com.bralelor.camera.library.connection;

/**
 * A request to the camera that answers with one response matched by its request id.
 */
public abstract class DeviceRequest extends BaseCommand {
}
