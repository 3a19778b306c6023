package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.protocol.Protocol;

import java.io.InputStream;

/**
 * A request the connector can send: its name, its request id and the bytes to write.
 */
public interface Command extends Protocol.Request {
    InputStream getStream();
}
