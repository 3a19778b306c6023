package com.bralelor.camera.library.connection;

/**
 * Parses raw camera bytes into responses; Result is what a parsed response offers its handler.
 */
public class ResponseParser {
    public interface Result {
        int getType();
    }

    /** Parses one framed message, or returns null for a type that carries no response. */
    public static Response parse(byte[] message) throws ResponseException {
        int type = Response.readType(message);
        Response response = null;
        if (type == 6) {
            response = new FileResponse(message);
        } else if (type == 5) {
            response = new ControlResponse(message);
        }
        if (response != null) {
            response.parse();
        }
        return response;
    }
}
