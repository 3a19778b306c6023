/*
 * Sends a file upload over the keep-alive link. It checks the connection and the stream, registers
 * the callback with the response processor, and then hands sendStream the stream, its transfer
 * length and the callback for progress.
 */
package com.bralelor.camera.library.connection;

/** Registers the callback, then streams the upload with progress. */
class SendStreamTask implements Runnable {
    private final DeviceConnector connector;
    private final FileUploadCommand command;
    private final DeviceConnector.StreamCallback callback;

    SendStreamTask(DeviceConnector connector, FileUploadCommand command, DeviceConnector.StreamCallback callback) {
        this.connector = connector;
        this.command = command;
        this.callback = callback;
    }

    @Override
    public void run() {
        // In this case only onSendRequestFailed is called, and nothing is registered.
        if (!connector.keepAlive.isConnected() || command.getStream() == null) {
            if (callback != null) {
                callback.onSendRequestFailed(command);
            }
            return;
        }
        if (callback != null) {
            connector.responseProcessor.registerCallback(command, callback);
        }
        connector.keepAlive.sendStream(command.getStream(), command.getTransferLength(), callback);
    }
}
