package com.bralelor.camera.library.debug;

/**
 * Builds debug messages of the camera library; toString gives the text.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
