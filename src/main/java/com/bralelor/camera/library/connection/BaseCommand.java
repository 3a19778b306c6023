/*
 * Frames a JSON control command into the bytes the connector writes: Protocol.HEADER, the type
 * byte 5, the UTF-8 JSON text and Protocol.FOOTER, held as a stream. Each instance gets a
 * 16-character request id at construction, and getId returns it. The JSON is built from
 * getCommandName and buildExtraParams at the moment buildCommand runs, so a subclass must set its
 * own fields before calling it.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.protocol.Protocol;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * A JSON control command: buildCommand frames {"cmd": name, "requestId": id + extra params} as a
 * type 5 message. A subclass names itself and may add ", \"key\":value" text.
 */
public abstract class BaseCommand implements Command {
    /**
     * The first 16 of a random UUID's 32 hex digits, with the dashes removed.
     */
    private final String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private InputStream stream;

    public abstract String getCommandName();

    protected String buildExtraParams() {
        return null;
    }

    protected void buildCommand() {
        String extra = buildExtraParams();
        // A null extra adds nothing, so the object closes right after requestId. The command name
        // goes in without escaping.
        String json = String.format("{\"cmd\":\"%s\", \"requestId\":\"%s\"%s}", getCommandName(), requestId,
                extra == null ? "" : extra);
        byte[] body = CameraUtils.concatBytes(CameraUtils.concatBytes(Protocol.HEADER, new byte[]{5}),
                CameraUtils.toUtf8Bytes(json));
        setStream(new ByteArrayInputStream(CameraUtils.concatBytes(body, Protocol.FOOTER)));
    }

    /**
     * Uploads replace the framed bytes with their own stream through this.
     */
    protected void setStream(InputStream in) {
        this.stream = in;
    }

    @Override
    public InputStream getStream() {
        return stream;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getId() {
        return requestId;
    }

    @Override
    public String getName() {
        return getCommandName();
    }
}
