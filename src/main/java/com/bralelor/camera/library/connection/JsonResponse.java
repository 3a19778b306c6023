package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.protocol.NotificationPacket;

import org.json.JSONObject;

/**
 * A control response whose payload is one JSON object: {"cmd": name, "requestId": id, fields}.
 * json, content and params all give that object.
 */
public abstract class JsonResponse extends NotificationPacket {
    public JSONObject json;
    public JSONObject content;

    protected JsonResponse(byte[] data) {
        super(data);
    }

    void readJson(JSONObject object) {
        json = object;
        content = object;
        params = object;
        setName(object.optString("cmd", null));
        setRequestId(object.optString("requestId", null));
    }
}
