package com.bralelor.camera.library.protocol;

/**
 * Framing of the camera protocol: every message is HEADER, one type byte, the payload and FOOTER.
 * Type 5 carries a JSON control message, type 6 a file (a 1024-byte info block, then the bytes)
 * and type 7 the keep-alive.
 */
public final class Protocol {
    public static final byte[] HEADER = {0x02, 0x02, 0x02, 0x02};
    public static final byte[] FOOTER = {0x0f, 0x0f, 0x0f, 0x0f, 0x07, 0x07};

    private Protocol() {
    }

    /** Anything read from the camera. */
    public interface Packet {
        int getType();
    }

    /** A parsed reply or notification from the camera. */
    public interface Message extends Packet, com.bralelor.camera.library.connection.ResponseParser.Result {
        String getName();

        String getRequestId();
    }

    /** A request sent to the camera. */
    public interface Request {
        String getId();

        String getName();
    }
}
