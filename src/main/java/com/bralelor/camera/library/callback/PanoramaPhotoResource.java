/*
 * Keeps a resource name and converts between the four photo names IMG_1 to IMG_4 that
 * getImageNames lists and the zero-based indexes 0 to 3 that parseFileIndex returns. For example,
 * "IMG_3" parses to 2. photoBaseName strips folder and extension so a full path can be reduced to
 * such a name.
 */
package com.bralelor.camera.library.callback;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class PanoramaPhotoResource {

    private String name;

    public PanoramaPhotoResource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getImageNames() {
        ArrayList<String> imageNames = new ArrayList<>(4);
        for (int i = 0; i < 4; ++i) {
            imageNames.add("IMG_" + (i + 1));
        }

        return imageNames;
    }

    /**
     * Takes the text after the last underscore and subtracts one, so " IMG_3 " is trimmed and
     * gives 2. It returns -1 for null or empty input, a trailing underscore, or a non-numeric
     * suffix such as "IMG_x", which also logs a warning. With no underscore, pos is -1 and the
     * whole name is parsed, so "7" gives 6.
     */
    public static int parseFileIndex(String fileName) {
        int index = -1;
        if (!TextUtils.isEmpty(fileName)) {
            String trimmedName = fileName.trim();
            int length = trimmedName.length();
            int pos = trimmedName.lastIndexOf("_");
            if (pos < length - 1) {
                String indexStr = trimmedName.substring(pos + 1);
                try {
                    index = Integer.parseInt(indexStr) - 1;
                } catch (NumberFormatException e) {
                    Log.w("HZPanoramaPhotoResource", "Parse res file index failed.");
                }
            }
        }

        return index;
    }

    /**
     * The file's name without folder and extension: "a/IMG_1.jpg" gives "IMG_1".
     */
    public static String photoBaseName(String fileName) {
        String name = fileName == null ? "" : fileName.trim();
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that starts with its only dot, such as ".hidden", whole;
        // a null input gives "".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
