package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.FileUploadCommand;

/**
 * A file sent to the camera as a type 6 message, under the "recvUpgradePatch" command.
 */
public abstract class FileTransfer extends FileUploadCommand {

    protected FileTransfer(String fileName, long fileSize) {
        super(fileName, fileSize);
    }

    @Override
    public String getCommandName() {
        return "recvUpgradePatch";
    }
}
