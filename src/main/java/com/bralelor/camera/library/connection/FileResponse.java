package com.bralelor.camera.library.connection;

import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;

/**
 * The response for file transfer.
 *
 * The payload starts with fixed 128-byte fields:
 *
 * name          The command name (offset 0).
 * request id    The id of the request this response belongs to (offset 128).
 * file name     The file name related to the request (offset 256).
 * md5           The checksum field (offset 384).
 *
 * The file data starts at offset 1024.
 */
public class FileResponse extends Response {
    public String fileName;
    public String md5;
    public byte[] fileData;

    public FileResponse(byte[] msg) {
        super(msg);
    }

    @Override
    void parseFileInfo(byte[] payload) {
        int pSize = payload.length;

        if (pSize < 0x200) {
            Log.e("HZFileResponse", "File payload invalid.");
        } else {
            byte[] raw = CameraUtils.subBytes(payload, 0, 0x80);

            String name = CameraUtils.bytesToUtf8String(raw);
            setName(name);

            String reqId = CameraUtils.bytesToUtf8String(CameraUtils.subBytes(payload, 0x80, 0x80));
            setRequestId(reqId);

            fileName = CameraUtils.bytesToUtf8String(CameraUtils.subBytes(payload, 0x100, 0x80));

            md5 = CameraUtils.bytesToUtf8String(CameraUtils.subBytes(payload, 0x180, 0x80));
            if (pSize >= 0x400) {
                fileData = CameraUtils.subBytes(payload, 0x400, pSize - 0x400);
            } else {
                fileData = new byte[0];
            }
        }
    }

    @Override
    void parseFileContent(byte[] payload) {

    }
}
