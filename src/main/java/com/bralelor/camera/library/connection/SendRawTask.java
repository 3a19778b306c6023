package com.bralelor.camera.library.connection;

/** Hands bytes read from the socket to the response parser, on the command thread. */
class SendRawTask implements Runnable {
    private final DeviceConnector connector;
    private final byte[] data;

    SendRawTask(DeviceConnector connector, byte[] data) {
        this.connector = connector;
        this.data = data;
    }

    @Override
    public void run() {
        connector.responseProcessor.parseResponses(data);
    }
}
