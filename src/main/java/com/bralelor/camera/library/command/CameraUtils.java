/*
 * Static helpers for the camera protocol with no shared state. They map event names to
 * HZCameraEvent values, join, slice and search byte arrays, convert between strings and UTF-8
 * bytes, compare dotted version strings, check that a file is readable and write EXIF tags into a
 * photo.
 */
package com.bralelor.camera.library.command;

import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

public class CameraUtils {
    /**
     * Matching is exact and case-sensitive; an empty or unrecognised name gives kUnknown.
     */
    public static HZCameraEvent toCameraEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return HZCameraEvent.kUnknown;
        }

        if (eventName.equals("setWhiteBalance")) {
            return HZCameraEvent.kSetWhiteBalance;
        } else if (eventName.equals("sendInfoCmd")) {
            return HZCameraEvent.kNotifySystemInformation;
        } else if (eventName.equals("setDelayTimeHardware")) {
            return HZCameraEvent.kSetTakePhotoDelayInterval;
        } else if (eventName.equals("takePhoto")) {
            return HZCameraEvent.kTakePhoto;
        } else if (eventName.equals("setSteeringPosition")) {
            return HZCameraEvent.kSetSteeringMachinePoint;
        } else if (eventName.equals("getOnePicture")) {
            return HZCameraEvent.kRequestPhotoResFile;
        } else if (eventName.equals("setSysTime")) {
            return HZCameraEvent.kSetSystemTime;
        } else if (eventName.equals("getFileNameList")) {
            return HZCameraEvent.kRequestPhotoResNameList;
        } else if (eventName.equals("deletePartFile")) {
            return HZCameraEvent.kDeletePhotoResByNameList;
        } else if (eventName.equals("deleteAllFile")) {
            return HZCameraEvent.kDeleteAllPhotoRes;
        } else if (eventName.equals("getCalibrationTable")) {
            return HZCameraEvent.kRequestCalibrationTable;
        } else if (eventName.equals("client_more_than_one")) {
            return HZCameraEvent.kCameraInUsed;
        } else {
            return HZCameraEvent.kUnknown;
        }
    }

    /**
     * Copies whichever inputs are non-empty into a new array. The count steps reduce to each
     * array's length. For example, {1} and {2,3} give {1,2,3}, and {1,2} and null give a copy
     * {1,2}. When both inputs are null or empty the result is null, not an empty array.
     */
    public static byte[] concatBytes(byte[] bytes1, byte[] bytes2) {
        int bytes1Size = bytes1 != null ? bytes1.length : 0;
        int bytes2Size = bytes2 != null ? bytes2.length : 0;

        byte[] newBytes = null;
        int count1 = 0;
        int count2 = 0;
        if (bytes1 != null && bytes1.length > 0) {
            count1 = bytes1.length - 0;
            if (count1 >= bytes1Size) {
                count1 = bytes1Size;
            } else {
                count1 = count1 > 0 ? count1 : 0;
            }
        }
        if (bytes2 != null && bytes2.length > 0) {
            count2 = bytes2.length - 0;
            if (count2 >= bytes2Size) {
                count2 = bytes2Size;
            } else {
                count2 = count2 > 0 ? count2 : 0;
            }
        }

        if (count1 > 0 && count2 > 0) {
            newBytes = new byte[count1 + count2];
            System.arraycopy(bytes1, 0, newBytes, 0, count1);
            System.arraycopy(bytes2, 0, newBytes, count1, count2);
        } else if (count1 > 0) {
            newBytes = new byte[count1];
            System.arraycopy(bytes1, 0, newBytes, 0, count1);
        } else if (count2 > 0) {
            newBytes = new byte[count2];
            System.arraycopy(bytes2, 0, newBytes, 0, count2);
        }

        return newBytes;
    }

    /**
     * Returns the trimmed path only when it names an existing, readable regular file; directories,
     * missing files and empty input give null.
     */
    public static String checkReadableFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            filePath = filePath.trim();
            File file = new File(filePath);
            if (file.exists() && file.isFile() && file.canRead()) {
                return filePath;
            }
        }

        return null;
    }

    /**
     * An empty string gives null rather than a zero-length array.
     */
    public static byte[] toUtf8Bytes(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        } else {
            return string.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Compares dot-separated numeric parts left to right and treats a missing part as 0. "1.10"
     * beats "1.9" because 10 > 9, and "1.2" against "1.2.0" is equal and gives false. An empty v2
     * gives true even when v1 is also empty. A non-numeric part makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static boolean isVersionGreater(String v1, String v2) {
        if (TextUtils.isEmpty(v2)) {
            return true;
        }
        if (TextUtils.isEmpty(v1)) {
            return false;
        }

        v1 = v1.trim();
        String[] vvArr1 = v1.split("\\.");
        int len1 = vvArr1.length;

        v2 = v2.trim();
        String[] vvArr2 = v2.split("\\.");
        int len2 = vvArr2.length;
        int len = len1;
        if (len2 > len1) {
            len = len2;
        }

        for (int k = 0; k < len; ++k) {
            int v1x;
            if (k < len1) {
                v1x = Integer.valueOf(vvArr1[k]);
            } else {
                v1x = 0;
            }

            int v2x = 0;
            if (k < len2) {
                v2x = Integer.valueOf(vvArr2[k]);
            }

            if (v1x != v2x) {
                return v1x > v2x;
            }
        }

        return false;
    }

    /**
     * Searches srcBytes for the pattern dstBytes and returns the first offset where it matches, or
     * -1. Finding {2,3} in {1,2,3} gives 1. An empty pattern matches at 0, and a pattern longer
     * than the source returns -1 at once.
     */
    public static int indexOfBytes(byte[] dstBytes, byte[] srcBytes) {
        if (dstBytes.length > srcBytes.length) {
            return -1;
        }

        for (int i = 0; i <= srcBytes.length - dstBytes.length; ++i) {
            boolean found = true;
            for (int j = 0; j < dstBytes.length; ++j) {
                if (dstBytes[j] != srcBytes[i + j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns false without touching the file when the path is not a readable file or the map is
     * null or empty. Entries with an empty tag or value are skipped. An IOException from opening
     * or saving is logged and also gives false.
     */
    public static boolean writeExifAttributes(String filePath, Map<String, String> attribs) {
        filePath = CameraUtils.checkReadableFile(filePath);
        if (filePath == null || attribs == null || attribs.size() <= 0) {
            return false;
        }

        boolean success = false;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            for (Map.Entry<String, String> entry : attribs.entrySet()) {
                String tag = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(value)) {
                    continue;
                }

                exif.setAttribute(tag, value);
                StringBuilder sb = new StringBuilder();
                sb.append("WRITE: ").append(tag).append(": ").append(value);
            }

            // The tags are saved once, after all of them are set. The method returns true even
            // when every entry was skipped.
            exif.saveAttributes();

            success = true;
        } catch (IOException e) {
            Log.w("HZPhotoExifHelper", "Write exif info failed.");
        }

        return success;
    }

    /**
     * Returns null when start + count runs past the end: with 5 bytes, start 3 and count 2 succeed
     * but count 3 gives null. A negative count throws NegativeArraySizeException instead.
     */
    public static byte[] subBytes(byte[] rawBytes, int start, int count) {
        if (rawBytes.length < start + count) {
            return null;
        }

        byte[] bytes = new byte[count];
        System.arraycopy(rawBytes, start, bytes, 0, count);

        return bytes;
    }

    /**
     * Sums the lengths first so the buffer is exactly full, then copies arrays in list order,
     * skipping null and empty ones. A list holding only such arrays gives a zero-length array,
     * while a null or empty list gives null.
     */
    public static byte[] joinBytes(ArrayList<byte[]> bytesList) {
        if (bytesList != null && bytesList.size() > 0) {
            int count = 0;
            for (byte[] bytes : bytesList) {
                if (bytes != null) {
                    count += bytes.length;
                }
            }
            ByteBuffer emptyBuffer = ByteBuffer.wrap(new byte[count]);
            for (byte[] bytes : bytesList) {
                if (bytes == null || bytes.length <= 0) {
                    continue;
                }
                emptyBuffer.put(bytes);
            }

            return emptyBuffer.array();
        }

        return null;
    }

    /**
     * Decodes as UTF-8, then trims surrounding whitespace. Null or empty input gives null.
     */
    public static String bytesToUtf8String(byte[] bytes) {
        String text = null;
        if (bytes != null && bytes.length > 0) {
            text = new String(bytes, StandardCharsets.UTF_8).trim();
        }

        return text;
    }
}
