package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.protocol.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

/** The work DeviceConnector posts to its connection and command threads. */
final class DeviceTasks {
    private DeviceTasks() {
    }
}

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
        if (callback != null && command instanceof BaseCommand) {
            connector.responseProcessor.registerCallback((BaseCommand) command, callback);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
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
