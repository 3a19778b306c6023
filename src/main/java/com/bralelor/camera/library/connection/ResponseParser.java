package com.bralelor.camera.library.connection;

/**
 * Result is what a parsed response offers its handler; ResponseProcessor does the parsing.
 */
public class ResponseParser {
    public interface Result {
        int getType();
    }
}
