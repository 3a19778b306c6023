/*
 * Turns raw socket chunks into responses and routes them to per-request callbacks. parseResponses
 * splits each chunk at footers and carries unfinished pieces across chunks in a buffer. Each
 * complete message becomes a FileResponse for type 6 or a ControlResponse for type 5; it is parsed
 * and passed to dispatchResponse, which finds the registered command with the same request id. A
 * callback is dropped when its onRespond returns true, when broadcastEmpty sends it an empty
 * control response, or when TimeoutMonitor finds it idle past its interval.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.protocol.Protocol;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.util.LockedMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Processes the response message from the socket client. Parses the streams and broadcasts them to the
 * appropriate callbacks for further processing.
 */
class ResponseProcessor {
    /**
     * Keyed by command; each entry waits for responses that carry that command's request id.
     */
    private LockedMap<BaseCommand, DeviceConnector.RequestCallback> callbacks;
    private final Object lock = new Object();
    /**
     * Fragments of one message whose footer has not arrived yet, guarded by lock and joined in
     * order once the footer comes.
     */
    private ArrayList<byte[]> buffer;
    private TimeoutMonitor monitor;
    private DeviceConnector.RequestCallback defaultCallback;

    private static class TimeoutMonitor extends Thread {
        /**
         * Weak, so the monitor does not keep the processor reachable; once it is collected, the
         * loop still sleeps but checks nothing.
         */
        private WeakReference<ResponseProcessor> owner;
        private boolean running = true;

        TimeoutMonitor(ResponseProcessor owner) {
            if (owner != null) {
                this.owner = new WeakReference<>(owner);
            }

            setName("HZTimeoutMonitor");
        }

        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the sleep short; the check still runs and the loop
                    // goes on.
                    Log.w("TimeoutMonitor", "Time out monitor error.");
                }

                if (owner != null) {
                    ResponseProcessor processor = owner.get();
                    if (processor != null && processor.callbacks != null) {
                        // Iterates a snapshot, so callbacks can be added or taken while the scan
                        // runs.
                        for (Map.Entry<BaseCommand, DeviceConnector.RequestCallback> entry : processor.callbacks.snapshot().entrySet()) {
                            BaseCommand command = entry.getKey();
                            DeviceConnector.RequestCallback callback = entry.getValue();
                            long callbackTime = callback.getTimestamp();
                            long current = System.currentTimeMillis();
                            // Strictly greater: with a timestamp of 10000 and the 30000 ms
                            // interval, the callback times out at 40001, not at 40000. Each
                            // response refreshes the timestamp, so the interval counts from the
                            // last response.
                            if (current - callbackTime > callback.getTimeoutInterval()) {
                                // A response dispatched meanwhile has taken the callback already.
                                if (processor.callbacks.take(command) != null) {
                                    callback.onTimeout(command.getId());
                                    Log.w("TimeoutMonitor", "Request timeout.");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    ResponseProcessor() {
        this.callbacks = new LockedMap<>();
        this.buffer = new ArrayList<>();

        if (monitor == null) {
            monitor = new TimeoutMonitor(this);
            monitor.start();
        }
    }

    private void appendToBuffer(byte[] msg) {
        synchronized (lock) {
            buffer.add(msg);
        }
    }

    void setDefaultCallback(DeviceConnector.RequestCallback callback) {
        this.defaultCallback = callback;
    }

    void broadcastEmpty() {
        broadcastResponse(ControlResponse.create());
    }

    private void clearBuffer() {
        synchronized (lock) {
            buffer.clear();
        }
    }

    void registerCallback(BaseCommand command, DeviceConnector.RequestCallback callback) {
        callbacks.put(command, callback);
    }

    void parseResponses(byte[] raw) {
        /*
         * Split the data at each footer. Bytes before the first header complete the buffered partial message.
         */
        byte[] footer = Protocol.FOOTER;
        int leap = footer.length;
        ArrayList<Integer> footerPositions = null;
        if (footer.length <= raw.length) {
            for (int offset = 0; offset <= raw.length - footer.length; offset++) {
                boolean matched = true;
                for (int pos = 0; pos < footer.length; pos++) {
                    if (footer[pos] != raw[offset + pos]) {
                        matched = false;
                        break;
                    }
                }
                if (matched) {
                    if (footerPositions == null) {
                        footerPositions = new ArrayList<>();
                    }
                    footerPositions.add(offset);
                }
            }
        }
        boolean noDivision = (footerPositions == null || footerPositions.size() <= 0);
        ArrayList<byte[]> messages = null;
        if (!noDivision) {
            messages = new ArrayList<>();
            // Starting at minus the footer length makes the first segment begin at 0, and each
            // segment runs through its own footer; with a 2-byte footer at offsets 3 and 8 in 10
            // bytes, the segments are [0,5) and [5,10).
            int previousFooter = -leap;
            for (int index = 0; index < footerPositions.size(); index++) {
                int start = previousFooter + leap;
                previousFooter = footerPositions.get(index);
                int end = previousFooter + leap;
                byte[] bytes = CameraUtils.subBytes(raw, start, end - start);

                // Only the first segment can continue a message from earlier chunks, since every
                // later one starts right after a footer.
                if (index == 0) {
                    int loc = CameraUtils.indexOfBytes(Protocol.HEADER, bytes);
                    // Bytes before the header finish the buffered message; the bytes from the
                    // header on form a new one.
                    if (loc > 0) {
                        byte[] p1 = CameraUtils.subBytes(bytes, 0, loc);
                        appendToBuffer(p1);

                        byte[] older = CameraUtils.joinBytes(buffer);
                        messages.add(older);

                        byte[] newer = CameraUtils.subBytes(bytes, loc, bytes.length -loc);
                        messages.add(newer);
                    } else if(loc < 0) {
                        appendToBuffer(bytes);
                        byte[] older = CameraUtils.joinBytes(buffer);
                        messages.add(older);
                    } else {
                        messages.add(bytes);
                    }
                    clearBuffer();

                } else {
                    messages.add(bytes);
                }
            }

            int lastFooterPosition = footerPositions.get(footerPositions.size() -1);
            // Bytes after the last footer begin a message that a later chunk will finish; in the
            // example above nothing is left, because that footer ends at 10.
            if (lastFooterPosition < raw.length - leap) {
                byte[] left = CameraUtils.subBytes(raw, lastFooterPosition + leap, raw.length - (lastFooterPosition + leap));
                appendToBuffer(left);
            }

        } else {
            // With no footer at all, the whole chunk belongs to a message still in progress.
            appendToBuffer(raw);
        }

        if (messages != null) {
            for (byte[] message : messages) {
                int type = Response.readType(message);

                Response resp = null;

                if (type == 6) {
                    resp = new FileResponse(message);
                } else if (type == 5) {
                    resp = new ControlResponse(message);
                }

                if (resp != null) {
                    try {
                        resp.parse();
                        dispatchResponse(resp);
                    } catch (ResponseException e) {
                        Log.e("ResponseProcessor", "Parse response failed.");
                    }
                }
            }
        }
    }

    /**
     * Synchronized with broadcastResponse, so callback calls and removals from the two never
     * interleave.
     */
    private synchronized void dispatchResponse(Protocol.Message res) {
        Response resp = (Response)res;
        String requestId = resp.getRequestId();
        BaseCommand request = null;
        // An empty id skips the search and leaves request null.
        if (!TextUtils.isEmpty(requestId)) {
            for (BaseCommand key : callbacks.snapshot().keySet()) {
                if (key.getRequestId().equals(requestId)) {
                    request = key;
                    break;
                }
            }
        }

        DeviceConnector.RequestCallback callback = callbacks.get(request);

        if (callback != null) {
            // Refreshing before onRespond restarts the timeout window for callbacks that stay
            // registered across several responses.
            callback.updateTimestamp();
            boolean unregister = callback.onRespond(resp);

            if (unregister) {
                callbacks.take(request);
            }
        } else if (defaultCallback != null) {
            // The default callback's return value is ignored, and it is never removed.
            defaultCallback.onRespond(resp);
        }
    }

    private synchronized void broadcastResponse(Protocol.Message res) {
        for (Map.Entry<BaseCommand, DeviceConnector.RequestCallback> entry : callbacks.snapshot().entrySet()) {
            DeviceConnector.RequestCallback callback = entry.getValue();
            callback.onRespond(res);
            // Only the callbacks that were told are removed; one registered meanwhile stays.
            callbacks.take(entry.getKey());
        }
    }
}
