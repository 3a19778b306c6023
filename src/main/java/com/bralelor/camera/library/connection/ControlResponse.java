package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command.CameraUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type 5 response: a JSON control message. create() gives the empty response (type 0, no
 * name) sent to every waiting request when the connection drops.
 */
public class ControlResponse extends JsonResponse {
    public ControlResponse(byte[] data) {
        super(data);
    }

    static ControlResponse create() {
        ControlResponse empty = new ControlResponse(new byte[0]);
        empty.readJson(new JSONObject());
        return empty;
    }

    @Override
    void parseFileInfo(byte[] payload) {
    }

    @Override
    void parseFileContent(byte[] payload) {
        String text = CameraUtils.bytesToUtf8String(payload);
        try {
            readJson(new JSONObject(text == null ? "{}" : text));
        } catch (JSONException e) {
            readJson(new JSONObject());
        }
    }
}
