package com.bralelor.camera.library.util;

/**
 * The input listener of a SocketConnector: the reader thread reaches the connector through it.
 */
class DataReceiver implements SocketConnector.InputReader.InputListener {
    final SocketConnector connector;

    DataReceiver(SocketConnector connector) {
        this.connector = connector;
    }
}
