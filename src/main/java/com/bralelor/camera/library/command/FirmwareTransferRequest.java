package com.bralelor.camera.library.command;

import java.io.InputStream;

/**
 * Sends a firmware package read from the stream to the camera.
 */
public class FirmwareTransferRequest extends FileTransfer {

    public FirmwareTransferRequest(InputStream firmware, long length) {
        super("firmware.bin", length);
        setStream(firmware);
    }
}
