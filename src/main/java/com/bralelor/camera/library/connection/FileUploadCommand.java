/*
 * Builds the outgoing byte stream for a file upload and reports its length. setStream puts the
 * header, a type byte of 6 and a 1024-byte info block before the caller's file data and the
 * protocol footer after it, then hands the joined stream to the base command. getTransferLength
 * gives that stream's byte count, which is exact only when the supplied input yields exactly
 * fileSize bytes.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.protocol.Protocol;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.command.FileTransfer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Enumeration;
import java.util.Vector;

public abstract class FileUploadCommand extends BaseCommand {

    private String fileName;
    private long fileSize;

    public FileUploadCommand(String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    @Override
    protected void setStream(InputStream in) {
        final int infoSize = 1024;

        byte[] headerBytes = CameraUtils.concatBytes(Protocol.HEADER, new byte[] { 6 });
        ByteArrayInputStream type = new ByteArrayInputStream(headerBytes);
        FileTransfer transfer = (FileTransfer) this;

        byte[] cmdBytes = CameraUtils.toUtf8Bytes("recvUpgradePatch");
        byte[] requestBytes = CameraUtils.toUtf8Bytes(super.getRequestId());
        byte[] fileNameBytes = CameraUtils.toUtf8Bytes(fileName);
        // The size goes in as decimal UTF-8 text, so 2048 becomes the four characters of "2048",
        // not a binary number.
        byte[] contentLengthBytes = CameraUtils.toUtf8Bytes(String.valueOf(fileSize));

        // Info block: command name at 0, request id at 128, file name at 256, file size at 512.
        byte[] commandInfoBytes = new byte[infoSize];
        // Each field must fit its slot: bytes past 128 run into the next field, and a size text
        // longer than 512 bytes makes arraycopy throw; unused bytes stay zero.
        System.arraycopy(cmdBytes, 0, commandInfoBytes, 0, cmdBytes.length);
        System.arraycopy(requestBytes, 0, commandInfoBytes, 128, requestBytes.length);
        System.arraycopy(fileNameBytes, 0, commandInfoBytes, 256, fileNameBytes.length);
        System.arraycopy(contentLengthBytes, 0, commandInfoBytes, 512, contentLengthBytes.length);

        ByteArrayInputStream commandInfo = new ByteArrayInputStream(commandInfoBytes);
        ByteArrayInputStream footer = new ByteArrayInputStream(Protocol.FOOTER);

        final Vector<InputStream> units = new Vector<>();
        units.add(type);
        units.add(commandInfo);
        units.add(in);
        units.add(footer);

        Enumeration<InputStream> unitElements = units.elements();
        // SequenceInputStream reads each unit to its end before opening the next, so the bytes go
        // out in the order added.
        SequenceInputStream stream = new SequenceInputStream(unitElements);
        super.setStream(stream);
    }

    /**
     * For a 2000-byte file this is 2000 + HEADER.length + FOOTER.length + 1025.
     */
    long getTransferLength() {
        // Header + footer + type byte + info block + file data.
        return fileSize + (Protocol.HEADER.length + Protocol.FOOTER.length + 1 + 1024);
    }

    long getFileSize() {
        return fileSize;
    }
}
