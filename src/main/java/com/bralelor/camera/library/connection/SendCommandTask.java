/*
 * Sends one command over the connector's keep-alive link. With no connection or no stream, the
 * callback is told the send failed and nothing is registered.
 */
package com.bralelor.camera.library.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Registers the callback under the command, then writes the command's bytes. */
class SendCommandTask implements Runnable {
    private final DeviceConnector connector;
    private final Command command;
    private final DeviceConnector.RequestCallback callback;

    SendCommandTask(DeviceConnector connector, Command command, DeviceConnector.RequestCallback callback) {
        this.connector = connector;
        this.command = command;
        this.callback = callback;
    }

    @Override
    public void run() {
        InputStream in = command.getStream();
        if (!connector.keepAlive.isConnected() || in == null) {
            if (callback != null) {
                callback.onSendRequestFailed(command);
            }
            return;
        }
        // Registration comes before the write, so an answer that arrives quickly already finds its
        // callback. A command that is not a BaseCommand is sent with no callback registered.
        if (callback != null && command instanceof BaseCommand) {
            connector.responseProcessor.registerCallback((BaseCommand) command, callback);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is read in 2048-byte chunks, and the whole command is collected before
            // one send.
            byte[] buffer = new byte[2048];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            connector.keepAlive.send(out.toByteArray());
        } catch (IOException e) {
            if (callback != null) {
                callback.onSendRequestFailed(command);
            }
        }
    }
}
