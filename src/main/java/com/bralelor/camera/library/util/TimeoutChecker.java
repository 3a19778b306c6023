/*
 * Runs on the keep-alive thread after each packet, marks that packet as a send, and on silence
 * closes the connection without notifying and reconnects to the saved address.
 */
package com.bralelor.camera.library.util;

import android.util.Log;

class TimeoutChecker implements SocketConnector.KeepAliveThread.KeepAliveListener {
    final SocketConnector connector;

    TimeoutChecker(SocketConnector connector) {
        this.connector = connector;
    }

    public void check() {
        connector.lastSendTime = System.currentTimeMillis();
        long span = System.currentTimeMillis() - connector.lastReceiveTime;

        // check received keep alive packet
        boolean isTimeout = connector.lastReceiveTime > 0 && span >= SocketConnector.KeepAliveThread.timeout;

        // Example: data last received at 10000 and a check at 15200 give a span of 5200, at least
        // 5000, so it reconnects; a lastReceiveTime of 0 never times out.
        if(isTimeout) {
            Log.w(connector.logTag, "Connection timeout.");
            connector.closeConnection(SocketConnector.CloseReason.kCloseByNoKeepAlivePacketReceived, true);

            connector.connectInternal(connector.retry.address, connector.retry.timeout, true, true);
        }
    }
}
