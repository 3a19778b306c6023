/*
 * Manages one TCP socket to a device: connecting, sending bytes or streams, and reading incoming
 * data on a reader thread. With auto-reconnect it also writes a keep-alive packet on a second
 * thread and reconnects after silence. Received chunks update lastReceiveTime and go to the
 * listener, cast to DeviceConnector; TimeoutChecker, run by the keep-alive thread, tests that time
 * against the timeout. Every teardown goes through closeConnection, which halts both threads,
 * closes streams and socket, installs a fresh Socket and reports the reason unless it is part of a
 * reconnect.
 */
package com.bralelor.camera.library.util;

import android.util.Log;

import com.bralelor.camera.library.callback.StreamProgressCallback;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.DeviceConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

public class SocketConnector {
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private InputReader inputThread;

    private KeepAliveThread keepAliveThread;
    private KeepAliveThread.KeepAliveListener keepAliveListener;

    String logTag;
    private ConnectionListener listener;
    private InputReader.InputListener inputListener;

    /**
     * Set by connectInternal only when autoReconnect is true and read by TimeoutChecker for the
     * address and timeout of a reconnect, so it stays null on connections made without
     * auto-reconnect.
     */
    RetryState retry;

    /**
     * Millisecond stamps from System.currentTimeMillis; zero means none yet, and TimeoutChecker
     * never times out while lastReceiveTime is zero.
     */
    long lastReceiveTime;
    long lastSendTime;

    public SocketConnector(ConnectionListener listener) {
        logTag = "HZConnector";
        // Held in fields because the reader and keep-alive threads reference these listeners only
        // weakly; without this strong reference they could be collected and the threads would stop
        // calling back.
        inputListener = new DataReceiver(this);
        keepAliveListener = new TimeoutChecker(this);

        socket = createSocket();
        resetState();

        this.listener = listener;
    }

    private Socket createSocket() {
        return new Socket();
    }

    private void resetState() {
        lastReceiveTime = 0;
        lastSendTime = 0;
    }

    /**
     * The null check under the instance lock makes a repeat call do nothing while a reader exists;
     * failing to get the stream tears the connection down as an exception.
     */
    private synchronized void startInput() {
        if(inputThread == null) {
            try {
                inputStream = socket.getInputStream();
            } catch (IOException e) {
                close(CloseReason.kExceptionOccurs);
                return;
            }

            inputThread = new InputReader(inputStream, inputListener);
            inputThread.start();
        }
    }

    /**
     * Called only for auto-reconnect connections, so the keep-alive thread and its timeout checks
     * exist only then.
     */
    private synchronized void startOutput() {
        if(keepAliveThread == null) {
            try {
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                close(CloseReason.kExceptionOccurs);
                return;
            }

            keepAliveThread = new KeepAliveThread(outputStream, keepAliveListener);
            keepAliveThread.start();
        }
    }

    /**
     * Every close installs a new unconnected Socket, so this turns false after teardown even
     * though a java.net.Socket keeps reporting true once it has connected.
     */
    public boolean isConnected() {
        return socket.isConnected();
    }

    public void connect(SocketAddress address, int timeout, boolean autoReconnect) {
        connectInternal(address, timeout, autoReconnect, false);
    }

    public void disconnect() {
        close(CloseReason.kNormal);
    }

    /**
     * Fetches the output stream if none is held yet; the updated lastSendTime lets the keep-alive
     * thread skip its packet, and a write failure closes the connection as an exception.
     */
    public synchronized void send(byte[] data) {
        if(outputStream == null) {
            try {
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                close(CloseReason.kExceptionOccurs);
                return;
            }
        }

        if(outputStream != null) {
            try {
                writeSafely(outputStream, data);
                lastSendTime = System.currentTimeMillis();
            } catch (IOException e1) {
                Log.e(logTag, "Send data failed.");
                close(CloseReason.kExceptionOccurs);
            }
        }
    }

    /**
     * The lock is the class object, not the instance, so a keep-alive packet and a send never
     * interleave their bytes on one stream; every connector in the process shares this lock.
     */
    private static void writeSafely(OutputStream out, byte[] data) throws IOException {
        if(out != null) {
            synchronized (SocketConnector.class) {
                out.write(data);
                out.flush();
            }
        }
    }

    /**
     * Holds the instance lock for the whole copy, so send calls from other threads wait until the
     * stream is drained or a write fails.
     */
    public synchronized void sendStream(final InputStream is, long total, SocketConnector.ProgressCallback callback) {
        if(outputStream == null) {
            try {
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                close(CloseReason.kExceptionOccurs);
                return;
            }
        }

        if(is == null) {
            Log.w(logTag, "Try to send data from empty stream.");
            return;
        }

        if(outputStream != null) {
            try {
                StreamProgressCallback progress = (StreamProgressCallback) callback;
                byte[] buffer = new byte[1024 * 2];
                int len = 0;
                int count = 0;

                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    count += len;
                    // A short read sends only the filled prefix: a 5000-byte source read in full
                    // chunks gives writes of 2048, 2048 and 904 bytes.
                    if(len < buffer.length) {
                        byte[] realData = CameraUtils.subBytes(buffer, 0, len);
                        SocketConnector.writeSafely(outputStream, realData);
                    }
                    else {
                        SocketConnector.writeSafely(outputStream, buffer);
                    }
                    Arrays.fill(buffer, (byte)0);
                    lastSendTime = System.currentTimeMillis();

                    if(progress != null) {
                        // The percentage is cumulative: after 3072 of 10240 bytes it reports 30.
                        int percent = (int)((float)count / (float)total * 100.0f);
                        progress.onProgress(percent);
                    }
                }

                String msg = "Send stream total length: " + count;
            } catch (IOException e) {
                Log.e(logTag, "Send stream failed.");
                close(CloseReason.kExceptionOccurs);
            }
        }
    }

    /**
     * With autoReconnect, a first connect creates a RetryState and a reconnect reuses it and bumps
     * its count. Because maxRetries is 1, the first failed reconnect (count 1, canRetry false) is
     * reported as a keep-alive loss, while a failed first connect is reported as a connect
     * failure; a failed call with autoReconnect false and reconnect true reports nothing.
     */
    final void connectInternal(SocketAddress address, int timeout, boolean autoReconnect, boolean reconnect) {
        if(autoReconnect) {
            if(retry == null || !reconnect) {
                retry = new RetryState(address, timeout);
            }
            else {
                retry.increment();
            }
        }

        try {
            socket.connect(address, timeout);
        } catch (IOException e) {
            Log.w(logTag, "Exception occurs when connecting.");
            if(socket != null) {
                if(socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        Log.e(logTag, "Error occurs when close socket.");
                    }
                }
                socket = null;
            }

            // The Socket used for the failed attempt is replaced so the next connect starts on an
            // unused one, and the time stamps go back to zero.
            socket = createSocket();
            resetState();

            if(listener != null) {
                if(!reconnect) {
                    // initial connect failed
                    ((DeviceConnector)listener).notifyConnectFailed();
                }
                else if(autoReconnect && !retry.canRetry()) {
                    // reconnect failed and no retry left, treat as connection lost
                    ((DeviceConnector)listener).notifyDisconnectedByNoKeepAlive();
                }
            }
            return;
        }

        if(socket.isConnected()) {
            Log.i(logTag, "Connector ready.");
            // Starting lastReceiveTime now opens the timeout window: on an auto-reconnect
            // connection with no incoming data, the keep-alive check fires about 5000 ms later.
            lastReceiveTime = System.currentTimeMillis();

            startInput();
            if(autoReconnect) {
                // A successful connect clears the retry count, so each later loss again gets its
                // one reconnect.
                retry.reset();
                startOutput();
            }

            // A successful reconnect is not announced, matching the silent close that preceded it.
            if(listener != null && !reconnect) {
                ((DeviceConnector)listener).notifyConnected();
            }
        }
    }

    private void close(CloseReason reason) {
        closeConnection(reason, false);
    }

    /**
     * The reader is halted first, then streams are closed before the socket, and the finally block
     * always installs a fresh socket for the next connect. reconnect=true suppresses the listener
     * callback so a keep-alive reconnect is not reported as a disconnect.
     */
    final synchronized void closeConnection(CloseReason reason, boolean reconnect) {
        if(inputThread != null) {
            // Its listener is cleared before its stream is closed, which unblocks its read, so it
            // does not report this close a second time as remote.
            inputThread.halt();
            inputThread = null;
        }

        if(inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e1) {
            }
        }

        if(outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
            }
        }

        // Any IOException from shutdown or close is only logged; the finally block still swaps in
        // a new Socket.
        try {
            if(socket != null && !socket.isClosed()) {
                if (!socket.isInputShutdown()) {
                    socket.shutdownInput();
                }
                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }
                if (!socket.isClosed()) {
                    socket.close();
                }
            }
        } catch (IOException e1) {
            Log.e(logTag, "Close connector failed.");
        } finally {
            socket = createSocket();
        }

        resetState();

        // halt only sets flags, so when this runs on the keep-alive thread itself through
        // TimeoutChecker, that thread finishes its current step and leaves its loop afterwards; a
        // reconnect started in that step can start a new keep-alive thread because this field is
        // now null.
        if(keepAliveThread != null) {
            keepAliveThread.halt();
            keepAliveThread = null;
        }

        Log.i(logTag, "drop. - " + reconnect);
        if(listener != null && !reconnect) {
            // Each close reason maps to exactly one notification on the listener cast to
            // DeviceConnector.
            switch (reason) {
                case kNormal:
                    ((DeviceConnector)listener).notifyDisconnected();
                    break;
                case kExceptionOccurs:
                    ((DeviceConnector)listener).notifyDisconnectedUnexpected();
                    break;
                case kCloseByRemoteServer:
                    ((DeviceConnector)listener).notifyDisconnectedByRemote();
                    break;
                case kCloseByNoKeepAlivePacketReceived:
                    ((DeviceConnector)listener).notifyDisconnectedByNoKeepAlive();
                    break;
                default:
                    break;
            }
        }
    }

    public interface ProgressCallback {

    }

    public interface ConnectionListener {
        void notifyConnected();
    }

    /**
     * A maxRetries of 1 allows one reconnect attempt per lost connection before canRetry turns
     * false.
     */
    static class RetryState {
        SocketAddress address;
        int timeout;

        private int maxRetries = 1;
        private int retryCount = 0;

        RetryState(SocketAddress address, int timeout) {
            this.address = address;
            this.timeout = timeout;
        }

        boolean canRetry() {
            return retryCount < maxRetries;
        }

        void reset() {
            retryCount = 0;
        }

        void increment() {
            ++retryCount;
        }
    }

    /**
     * Holds the stream and listener only through weak references; the connector's fields keep them
     * reachable while it runs.
     */
    static class InputReader extends Thread {
        private WeakReference<InputStream> streamRef;
        private WeakReference<InputListener> listenerRef;

        private String threadName = "InStreamObserverThread";
        private boolean stopped = false;

        public InputReader(InputStream is, InputListener listener) {
            streamRef = new WeakReference<>(is);
            listenerRef = new WeakReference<>(listener);
            setName("HZObserver");
        }

        /**
         * stopped is read only once at the start of run, so it stops a reader that has not started
         * yet; a running one is ended by closing its stream.
         */
        public void halt() {
            stopped = true;
            listenerRef = null;
            if(streamRef != null) {
                InputStream is = streamRef.get();
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(threadName, "Close input stream failed.");
                    }
                    streamRef = null;
                }
            }
        }

        @Override
        public void run() {
            // Thread.run does nothing here since no Runnable target was passed.
            super.run();

            if(stopped) {
                return;
            }

            if(streamRef != null) {
                try {
                    InputStream is = streamRef.get();
                    if(is != null) {
                        int count = readLoop(is);
                    }
                } catch (IOException e) {
                    Log.e(threadName, "Read data from input stream failed.");
                }

                // read event loop stopped, close connection
                if(listenerRef != null) {
                    InputListener listener = listenerRef.get();
                    if(listener != null) {
                        ((DataReceiver)listener).connector.closeConnection(CloseReason.kCloseByRemoteServer, false);
                    }
                }
            }
        }

        private int readLoop(InputStream is) throws IOException {
            int len = 0;
            int count = 0;
            byte[] buffer = new byte[1024 * 2];

            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                // Each chunk is copied into its own array of exactly len bytes because buffer is
                // overwritten by the next read.
                byte[] data = new byte[len];
                System.arraycopy(buffer, 0, data, 0, len);

                // Update received packet time
                if(listenerRef != null) {
                    InputListener listener = listenerRef.get();
                    if(listener != null) {
                        SocketConnector connector = ((DataReceiver)listener).connector;
                        // Stamped from the reader thread and read by TimeoutChecker on the
                        // keep-alive thread.
                        connector.lastReceiveTime = System.currentTimeMillis();
                        if (connector.listener != null) {
                            ((DeviceConnector) connector.listener).sendRaw(data);
                        }
                    }
                }

                count += len;
            }

            // Stream is ended, read event loop stopped
            return count;
        }

        public interface InputListener {

        }
    }

    /**
     * Writes the fixed keep-alive packet every interval and runs the timeout check after each one;
     * it never reads.
     */
    static class KeepAliveThread extends Thread {
        private WeakReference<OutputStream> outputRef;
        private WeakReference<KeepAliveListener> listenerRef;

        private static String threadName = "HZKeepAlive";
        private static byte[] keepAlivePacket = new byte[]{0x02, 0x02, 0x02, 0x02, 0x07, 0x03, 0x01, 0x0f, 0x0f, 0x0f, 0x0f, 0x07, 0x07};

        private boolean stopped = false;
        /**
         * interval is in milliseconds; timeout is five intervals, 5000 ms.
         */
        static long interval = 1000;
        static long timeout = interval * 5;

        KeepAliveThread(OutputStream os, KeepAliveListener listener) {
            outputRef = new WeakReference<>(os);
            listenerRef = new WeakReference<>(listener);
            setName(threadName);
        }

        void halt() {
            stopped = true;
            outputRef = null;
            listenerRef = null;
        }

        @Override
        public void run() {
            super.run();

            try {
                while(!stopped && outputRef != null) {
                    // skip the keep alive packet while data was sent recently
                    if(listenerRef != null) {
                        KeepAliveListener listener = listenerRef.get();
                        if(listener != null) {
                            long span = System.currentTimeMillis() - ((TimeoutChecker)listener).connector.lastSendTime;
                            // If data was sent within the last interval, both the packet and the
                            // timeout check are skipped for this round; for example, a send 400 ms
                            // ago only sleeps.
                            if (span <= KeepAliveThread.interval) {
                                Thread.sleep(KeepAliveThread.interval);
                                continue;
                            }
                        }
                    }

                    OutputStream os = outputRef.get();
                    if(os != null) {
                        writeSafely(os, keepAlivePacket);
                    }

                    if(listenerRef != null) {
                        KeepAliveListener listener = listenerRef.get();
                        if (listener != null) {
                            ((TimeoutChecker) listener).check();
                        }
                    }
                    Thread.sleep(KeepAliveThread.interval);
                }
            }
            catch (InterruptedException e) {
                if(listenerRef != null) {
                    KeepAliveListener listener = listenerRef.get();
                    if (listener != null) {
                        Log.e(((TimeoutChecker)listener).connector.logTag, "Keep alive thread stopped with exception.");
                    }
                }
            }
            catch (IOException e) {
                if(listenerRef != null) {
                    KeepAliveListener listener = listenerRef.get();
                    if(listener != null) {
                        Log.e(((TimeoutChecker) listener).connector.logTag, "Output stream closed.");
                    }
                }
            }
        }

        public interface KeepAliveListener {

        }
    }

    /**
     * Chooses which listener notification closeConnection sends.
     */
    enum CloseReason {
        kNormal,
        kExceptionOccurs,
        kCloseByRemoteServer,
        kCloseByNoKeepAlivePacketReceived,
    }
}
