/*
 * Runs a connect to the given address on the connector's keep-alive link, waiting at most 5000
 * milliseconds for it.
 */
package com.bralelor.camera.library.connection;

import java.net.InetSocketAddress;

class ConnectTask implements Runnable {
    private final DeviceConnector connector;
    private final InetSocketAddress address;

    ConnectTask(DeviceConnector connector, InetSocketAddress address) {
        this.connector = connector;
        this.address = address;
    }

    @Override
    public void run() {
        // The second argument is the connect timeout in milliseconds.
        connector.keepAlive.connect(address, 5000, true);
    }
}
