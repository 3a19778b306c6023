package com.bralelor.camera.library.common;

/**
 * String helpers of the camera library.
 */
public final class Strings {
    private Strings() {
    }

    public static StringBuilder newBuilder(Object start) {
        return new StringBuilder(String.valueOf(start));
    }
}
