/*
 * Wraps java.io.File work behind path strings, trimming them first and reporting each outcome as a
 * boolean instead of throwing. makeDirs and deleteDir count a state that already holds as success.
 * joinPath glues two trimmed segments with the platform separator. writeBytes takes the parent
 * directory from the file path, creates it through makeDirs for a new file, then replaces the
 * file's content. deleteDir hands the real work to deleteRecursive, which stops at the first entry
 * it cannot remove.
 */
package com.bralelor.camera.library.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTool {
    public static boolean makeDirs(String docPath) {
        // Null, empty and whitespace-only paths fail with false before any File is built.
        if(TextUtils.isEmpty(docPath) || TextUtils.isEmpty(docPath.trim())) {
            return false;
        }
        docPath = docPath.trim();
        boolean isCreated = true;

        File docFile = new File(docPath);
        // An existing directory returns true without touching the disk; a path that exists as a
        // regular file still reaches mkdirs, which then returns false.
        if(!docFile.exists() || !docFile.isDirectory()) {
            isCreated = docFile.mkdirs();
        }

        return isCreated;
    }

    public static boolean deleteDir(String docPath) {
        if(TextUtils.isEmpty(docPath) || TextUtils.isEmpty(docPath.trim())) {
            return false;
        }
        docPath = docPath.trim();
        boolean isRemoved = true;

        File docFile = new File(docPath);
        // A missing path or a regular file counts as removed and returns true without deleting
        // anything.
        if(docFile.exists() && docFile.isDirectory()) {
            isRemoved = deleteRecursive(docFile);
        }

        return isRemoved;
    }

    /**
     * Examples: (" /a ", " b ") gives "/a" plus the separator plus "b"; (null, "b") gives "b"; a
     * blank second returns the trimmed first, and both blank return null.
     */
    public static String joinPath(String first, String second) {
        String result = null;

        if(!TextUtils.isEmpty(first) && !TextUtils.isEmpty(first.trim())) {
            result = first.trim();
        }

        String subPath = second;
        if(!TextUtils.isEmpty(subPath)) {
            subPath = subPath.trim();
            if(!TextUtils.isEmpty(subPath)) {
                if(TextUtils.isEmpty(result)) {
                    result = subPath;
                }
                else {
                    result = result + File.separator + subPath;
                }
            }
        }
        return result;
    }

    public static boolean writeBytes(byte[] bytes, String filePath) {
        String docPath = null;
        if(!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(filePath.trim())) {
            String trimmedPath = filePath.trim();
            int lastSeparator = trimmedPath.lastIndexOf(File.separator);
            // Requiring an index above 0 rejects a path with no separator and also one directly
            // under the root such as "/x", whose separator sits at index 0.
            if(lastSeparator > 0) {
                docPath = trimmedPath.substring(0, lastSeparator);
            }
        }

        if(TextUtils.isEmpty(docPath)) {
            Log.w("HZFileTool", "Try to save file into invalid directory.");
            return false;
        }

        File file = new File(filePath);
        // An existing file is deleted so the write starts from an empty file; only a new file
        // needs its directory created.
        if(file.exists()) {
            file.delete();
        }
        else if(!FileTool.makeDirs(docPath)) {
            Log.w("HZFileTool", "Create directory for file failed.");
            return false;
        }

        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            // sync pushes the bytes to the storage device before true is returned.
            fos.getFD().sync();
        } catch (IOException e) {
            Log.e("HZFileTool", "Save file failed.");
            return false;
        } finally {
            try {
                if(fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e("HZFileTool", "Close file out stream failed.");
            }
        }
        return true;
    }

    private static boolean deleteRecursive(File docFile) {
        boolean result = false;

        // Unreadable entries return false; a null or already missing entry counts as deleted.
        if (docFile == null || docFile.canRead()) {
            if (docFile == null || !docFile.exists()) {
                result = true;
            } else {
                if (docFile.isDirectory()) {
                    File[] children = docFile.listFiles();
                    // listFiles returns null on an I/O error, which aborts the whole delete.
                    if (children == null) {
                        return false;
                    }
                    for (File child : children) {
                        if (!deleteRecursive(child)) {
                            return false;
                        }
                    }
                }
                // Reached only after every child was removed, because File.delete fails on a
                // non-empty directory.
                result = docFile.delete();
            }
        }
        return result;
    }
}
