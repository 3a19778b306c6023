/*
 * Closes the connector's keep-alive link on whichever thread runs the task.
 */
package com.bralelor.camera.library.connection;

class DisconnectTask implements Runnable {
    private final DeviceConnector connector;

    DisconnectTask(DeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        connector.keepAlive.disconnect();
    }
}
