/*
 * Holds one received message and cuts it into a type and a payload. parse checks the minimum
 * length, reads the type byte that follows the header, and takes the payload between that byte and
 * the footer. It then hands the payload to parseFileInfo for type 6 or to parseFileContent for
 * type 5, which subclasses implement to fill in the name and request id.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.protocol.BasePacket;
import com.bralelor.camera.library.protocol.Protocol;

/**
 * Represents the meta-data of a server response.
 */
public abstract class Response extends BasePacket implements Protocol.Message {
    private byte[] rawData;
    private int type;
    private byte[] payload;
    private String requestId;
    private String name;

    public static int headerLength = Protocol.HEADER.length + 1;

    public Response(byte[] data) {
        this.rawData = data;
    }

    protected void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void parse() throws ResponseException {
        if (rawData.length < headerLength) {
            throw new ResponseException("Invalid response byte array.");
        }

        type = readType(rawData);

        // The payload starts after the header and the type byte; a header found at offset 0 with
        // length H puts the first payload byte at H + 1.
        int startPoint = CameraUtils.indexOfBytes(Protocol.HEADER, rawData) + Protocol.HEADER.length;
        startPoint += 1;

        int endPoint = CameraUtils.indexOfBytes(Protocol.FOOTER, rawData);
        int payloadLength = -1;

        // Without a footer, the payload runs to the end of the data.
        if (endPoint != -1) {
            payloadLength = endPoint - startPoint;
        }else{
            payloadLength = rawData.length - startPoint;
        }

        payload = CameraUtils.subBytes(rawData, startPoint, payloadLength);
        if (type == 6) {
            parseFileInfo(payload);
        } else if (type == 5) {
            parseFileContent(payload);
        }

    }

    /**
     * Java bytes are signed, so type values above 127 come back negative.
     */
    public static int readType(byte[] message) {
        int position = CameraUtils.indexOfBytes(Protocol.HEADER, message) + Protocol.HEADER.length;
        return message[position];
    }

    abstract void parseFileInfo(byte[] payload);
    abstract void parseFileContent(byte[] payload);

    public int getType() {
        return type;
    }

    public String getRequestId() {
        return requestId;
    }
}
