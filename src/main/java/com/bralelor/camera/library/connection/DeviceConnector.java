package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.protocol.Protocol;

import com.bralelor.camera.library.util.SocketConnector;
import com.bralelor.camera.library.util.ThreadExecutor;

import java.net.InetSocketAddress;

/**
 * The facade that encapsulates the primary connection operations with the device.
 */
public class DeviceConnector implements SocketConnector.ConnectionListener {
    private String tag = "HZDeviceConnector";

    /**
     * Asynchronous callback consumes the result of a request being successfully sent to the client.
     */
    public interface RequestCallback {
        /**
         * Notifies a response has been sent from the client.
         *
         * @param response The response message wrapper
         * @return Returns true if this callback should be removed automatically.
         */
        boolean onRespond(Protocol.Message response);

        /**
         * Notifies the sending stage has failed. The request might not be sent.
         * @param request The original request.
         */
        void onSendRequestFailed(Protocol.Request request);

        /**
         * Gets the timestamp of when the callback was created or last updated.
         */
        long getTimestamp();

        /**
         * Gets the time interval of the timeout range.
         */
        int getTimeoutInterval();

        /**
         * Updates the timestamp of the callback instance.
         */
        void updateTimestamp();

        /**
         * Notifies if this callback has timed out.
         */
        void onTimeout(String requestId);
    }

    /**
     * Specific callback for streamed request, combines the functionality of progress-oriented callback.
     */
    public interface StreamCallback extends RequestCallback, SocketConnector.ProgressCallback {

    }

    /**
     * Receives connection state changes of the device.
     */
    public interface ConnectionListener {
        /**
         * Notifies when the underlying socket can be used to provide sustainable services.
         */
        void onDeviceConnected();

        /**
         * Notifies when the socket can not be used any more.
         */
        void onDeviceDisconnected();
        void onDeviceDisconnectedByNoKeepAlivePacketReceived();
        void onDeviceDisconnectedUnexpected();
        void onDeviceDisconnectedByRemoteDevice();

        /**
         * Notice after the connection attempt failed.
         */
        void onDeviceConnectFailed();
    }


    /**
     * Base request callback that records its creation time and uses a 30 second timeout.
     */
    public static abstract class AbstractTimedCallback implements DeviceConnector.RequestCallback {
        private long timestamp;

        public AbstractTimedCallback() {
            this.timestamp = System.currentTimeMillis();
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public void updateTimestamp() {
            this.timestamp = System.currentTimeMillis();
        }

        @Override
        public int getTimeoutInterval() {
            return 30000;
        }

        @Override
        public void onTimeout(String requestId) {

        }
    }

    private ThreadExecutor connectionThread;
    private ThreadExecutor commandThread;

    private ConnectionListener listener;
    SocketConnector keepAlive = new SocketConnector(this);

    ResponseProcessor responseProcessor = new ResponseProcessor();

    private static DeviceConnector instance;

    public static DeviceConnector getInstance() {
        synchronized (DeviceConnector.class) {
            if (instance == null) {
                instance = new DeviceConnector();
            }
        }
        return instance;
    }

    /**
     * Restricts the instantiation of this class.
     */
    private DeviceConnector() {
        ensureConnectionThread();
        ensureCommandThread();
    }

    private void postDisconnect() {
        if (commandThread != null) {
            commandThread.post(new PostDisconnectTask(this));
        }
    }

    private synchronized void ensureConnectionThread() {
        if (connectionThread != null && !connectionThread.isRunning()) {
            connectionThread = null;
        }

        if (connectionThread == null) {
            connectionThread = new ThreadExecutor("HZConnection");
        }
    }

    private synchronized void ensureCommandThread() {
        if (commandThread != null && !commandThread.isRunning()) {
            commandThread = null;
        }

        if (commandThread == null) {
            commandThread = new ThreadExecutor("HZCommand");
        }
    }

    /**
     * Recreates the worker threads if needed and notifies the listener when the socket is connected.
     */
    @Override
    public void notifyConnected() {
        ensureConnectionThread();
        ensureCommandThread();

        if (listener != null) {
            boolean ok = keepAlive != null ? keepAlive.isConnected() : false;
            if (ok) {
                listener.onDeviceConnected();
            }
        }
    }

    public void notifyDisconnected() {
        postDisconnect();

        if (listener != null) {
            listener.onDeviceDisconnected();
        }
    }

    public void notifyDisconnectedByNoKeepAlive() {
        postDisconnect();

        if (listener != null) {
            listener.onDeviceDisconnectedByNoKeepAlivePacketReceived();
        }
    }

    public void notifyDisconnectedByRemote() {
        postDisconnect();

        if (listener != null) {
            listener.onDeviceDisconnectedByRemoteDevice();
        }
    }

    public void notifyDisconnectedUnexpected() {
        postDisconnect();

        if (listener != null) {
            listener.onDeviceDisconnectedUnexpected();
        }
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;

    }

    public void notifyConnectFailed() {
        if (listener != null) {
            listener.onDeviceConnectFailed();
        }
    }

    /**
     * Sets the default callback of the camera connector.
     *
     * The default callback receives responses that match no registered request callback.
     * @param callback The default callback instance.
     */
    public void addCallback(RequestCallback callback) {
        responseProcessor.setDefaultCallback(callback);
    }

    /**
     * Socket connection operations.
     */
    public void connect(InetSocketAddress address) {
        connectionThread.post(new ConnectTask(this, address));
    }

    public void disconnect() {
        connectionThread.post(new DisconnectTask(this));
    }

    /**
     * Sends a command to the device on the command thread.
     *
     * @param command The command to send.
     * @param callback RequestCallback instance to be processed when the interaction is finished.
     */
    public void sendCommand(Command command, RequestCallback callback) {
        if (command != null) {
            commandThread.post(new SendCommandTask(this, command, callback));
        }
    }

    /**
     * Sends command in the form of transient stream.
     *
     * The stream command contains metadata info including request id, file name and file size.
     *
     * @param command A stream upload command instance.
     * @param callback Callbacks notice the outcome of this streamed command.
     */
    public void sendStreamCommand(FileUploadCommand command, StreamCallback callback) {
        if (command != null) {
            commandThread.post(new SendStreamTask(this, command, callback));
        }
    }

    public void sendRaw(byte[] data) {
        commandThread.post(new SendRawTask(this, data));
    }
}
