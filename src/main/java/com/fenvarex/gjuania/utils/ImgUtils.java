/*
 * Loads an image file as a Bitmap scaled down to at most about 400 pixels a side, for lists.
 */
package com.fenvarex.gjuania.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImgUtils {
    public static Bitmap getImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 400) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
