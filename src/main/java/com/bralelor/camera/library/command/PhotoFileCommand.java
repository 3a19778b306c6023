package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.DeviceRequest;

import org.json.JSONObject;

/**
 * Asks the camera for one picture file of a photo: "getOnePicture" with the photo and file name.
 */
public class PhotoFileCommand extends DeviceRequest {
    private final String photoName;
    private final String fileName;

    public PhotoFileCommand(String photoName, String fileName) {
        this.photoName = photoName;
        this.fileName = fileName;
        buildCommand();
    }

    @Override
    protected String buildExtraParams() {
        return String.format(", \"photoName\":%s, \"fileName\":%s", JSONObject.quote(photoName), JSONObject.quote(fileName));
    }

    @Override
    public String getCommandName() {
        return "getOnePicture";
    }
}
