package com.bralelor.camera.library.protocol;

import com.bralelor.camera.library.connection.Response;

import org.json.JSONObject;

/**
 * A control packet (type 5) read as a notification: its name and the JSON fields it carries.
 */
public abstract class NotificationPacket extends Response {
    public JSONObject params;

    protected NotificationPacket(byte[] data) {
        super(data);
    }
}
