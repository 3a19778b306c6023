package com.bralelor.camera.library.photoprocessor;

/**
 * Thrown when the processor cannot be bound or set up.
 */
public class HZPhotoProcessorException extends Exception {
    public HZPhotoProcessorException(String message) {
        super(message);
    }
}
