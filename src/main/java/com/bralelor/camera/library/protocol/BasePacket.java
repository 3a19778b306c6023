package com.bralelor.camera.library.protocol;

/**
 * Base of the packets read from the camera: its type byte and the command name it carries.
 */
public abstract class BasePacket implements Protocol.Packet {
    @Override
    public abstract int getType();

    public abstract String getName();
}
