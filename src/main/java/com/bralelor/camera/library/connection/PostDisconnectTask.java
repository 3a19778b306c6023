package com.bralelor.camera.library.connection;

/** Answers every waiting request with an empty response once the connection is gone. */
class PostDisconnectTask implements Runnable {
    private final DeviceConnector connector;

    PostDisconnectTask(DeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        connector.responseProcessor.broadcastEmpty();
    }
}
