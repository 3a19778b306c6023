package com.bralelor.camera.library.connection;

/**
 * Thrown when bytes from the camera are no valid response.
 */
public class ResponseException extends Exception {
    public ResponseException(String message) {
        super(message);
    }
}
