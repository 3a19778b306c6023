/*
 * Builds a half-size bitmap from raw RGB bytes, or decodes encoded image bytes directly.
 * createMyBitmap packs each three bytes into one opaque ARGB int through convertByteToColor,
 * builds a full-size bitmap from those ints, then makes a scaled copy at half size.
 */
package com.fenvarex.xhw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class MyBitmapFactory {
    public static Bitmap createMyBitmap(byte[] data, int width, int height) {
        int[] colors = convertByteToColor(data);
        // An empty array yields null colors, so no bitmap is attempted.
        if (colors == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // Any failure here, such as having fewer colors than width times height, is caught
            // below and yields null.
            Bitmap bmp = Bitmap.createBitmap(colors, 0, width, width, height, Bitmap.Config.ARGB_8888);

            float scale = 0.5f;                         //图片长宽各缩小一半
            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
                    matrix, false);
            // The full-size source is released once the scaled copy exists; an input of 100 by 80
            // gives a 50 by 40 result.
            bmp.recycle();

        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Byte 转 Color
     *
     */
    private static int[] convertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0) {
            return null;
        }

        // 理论上data的长度应该是3的倍数，长度不是3倍数的时候后面需要补上Alpha值。
        boolean add_alpha = (size % 3 != 0);

        // 每3个byte表示一个颜色（RGB），然后加上alpha值。
        int[] color;
        if (add_alpha) {
            // For 7 bytes, 7 % 3 is 1, so there are three slots: two filled from bytes 0 to 5 and
            // one padding slot.
            color = new int[size / 3 + 1];
        } else {
            color = new int[size / 3];
        }

        int alpha = 0xFF << 24;
        if (!add_alpha) {
            // data的长度的3倍数情况处理
            for (int i = 0; i < color.length; ++i) {
                // Masking after each shift strips sign extension, so byte -1 gives 0xFF in its
                // channel.
                color[i] = alpha | ((data[i * 3] << 16) & 0x00FF0000)|
                        ((data[i * 3 + 1] << 8) & 0x0000FF00) |
                        (data[i * 3 + 2] & 0x000000FF);
            }
        } else {
            // data的长度不是3倍数情况处理
            for (int i = 0; i < color.length - 1; ++i) {
                color[i] = alpha | ((data[i * 3] << 16) & 0x00FF0000)|
                        ((data[i * 3 + 1] << 8) & 0x0000FF00) |
                        (data[i * 3 + 2] & 0x000000FF);
            }

            // The padding slot holds only alpha, which is opaque black; the leftover bytes are not
            // read.
            color[color.length - 1] = alpha;
        }
        return color;
    }
    /**
     * 将字节数组解码成Bitmap
     */
    public static Bitmap getBitmapFromByteArray(byte[] array) {
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }
}
