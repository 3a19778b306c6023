/*
 * Builds the "deletePartFile" command, adding the count of requested files and their names as a
 * JSON array. The count is taken once, when the command is constructed.
 */
package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.BaseCommand;

import java.util.ArrayList;

import org.json.JSONArray;

public class DeletePartFileCommand extends BaseCommand {

    private ArrayList<String> fileNames;
    private int fileCount;

    public DeletePartFileCommand(ArrayList<String> fileNames) {
        this.fileNames = fileNames;
        if (this.fileNames != null) {
            fileCount = this.fileNames.size();
        }
        buildCommand();
    }

    @Override
    protected String buildExtraParams() {
        if (fileCount <= 0) {
            return null;
        }

        JSONArray array = new JSONArray(fileNames);
        return String.format(", \"fileNum\":%d, \"fileName\":%s", fileCount, array.toString());
    }

    @Override
    public String getCommandName() {
        return "deletePartFile";
    }
}
