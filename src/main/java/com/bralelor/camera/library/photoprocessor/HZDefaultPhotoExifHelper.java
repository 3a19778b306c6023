/*
 * Copies a fixed set of EXIF tags from one image to another, overwriting some of them with fixed
 * defaults. It also writes a camera name and pixel dimensions into an image's EXIF. The copy reads
 * each listed tag from the source with ExifInterface and keeps only the non-null values. It then
 * lays the defaults over them and hands the merged map to CameraUtils.writeExifAttributes for the
 * destination. The other two methods build a small map and pass it straight to that same writer,
 * and no state is kept between calls.
 */
package com.bralelor.camera.library.photoprocessor;

import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 默认的Exif读写工具类。
 * <p>
 * 你只需要调用该类提供的方法即可。
 */
public class HZDefaultPhotoExifHelper {

    /**
     * 读取以下媒体信息数据：
     * <ul>
     * <li>EXIF 版本号：ExifVersion</li>
     * <li>数据信息创建时间：DateTimeOriginal</li>
     * <li>数据信息数字化时间：DateTimeDigitized</li>
     * <li>数据信息最后修改时间：DateTime</li>
     * <li>手机制造商：Make</li>
     * <li>手机型号：Model</li>
     * <li>作者：Artist</li>
     * <li>软件版本：Software</li>
     * </ul>
     *
     * @param srcSingleSplitedImageName 读取EXIF信息的源图片。
     * @param desRawImageName           写入EXIF信息的目标图片。
     */
    public void copyDefaultExifInfo(String srcSingleSplitedImageName, String desRawImageName) {
        // 填充以下的默认值：
        // ExifVersion: "0230"
        // DateTime: 当前时间（GMT+8）
        // DateTimeDigitized: 当前时间（GMT+8）
        // DateTimeOriginal: 当前时间（GMT+8）
        // ColorSpace: "1"
        // ExposureBiasValue: "0/256"
        // FNumber: "2.3"
        // LightSource: "0"
        // Orientation: "1"

        List<String> tagNames = new ArrayList<>();
        tagNames.add(ExifInterface.TAG_EXIF_VERSION);
        tagNames.add(ExifInterface.TAG_DATETIME_ORIGINAL);
        tagNames.add(ExifInterface.TAG_DATETIME_DIGITIZED);
        tagNames.add(ExifInterface.TAG_DATETIME);
        tagNames.add(ExifInterface.TAG_MAKE);
        tagNames.add(ExifInterface.TAG_MODEL);
        tagNames.add(ExifInterface.TAG_ARTIST);
        tagNames.add(ExifInterface.TAG_SOFTWARE);
        tagNames.add(ExifInterface.TAG_F_NUMBER);
        tagNames.add(ExifInterface.TAG_EXPOSURE_TIME);
        tagNames.add(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
        tagNames.add(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY);
        tagNames.add(ExifInterface.TAG_COLOR_SPACE);
        tagNames.add(ExifInterface.TAG_PIXEL_X_DIMENSION);
        tagNames.add(ExifInterface.TAG_PIXEL_Y_DIMENSION);
        tagNames.add(ExifInterface.TAG_GPS_VERSION_ID);
        tagNames.add(ExifInterface.TAG_GPS_LATITUDE);
        tagNames.add(ExifInterface.TAG_GPS_LATITUDE_REF);
        tagNames.add(ExifInterface.TAG_GPS_LONGITUDE);
        tagNames.add(ExifInterface.TAG_GPS_LONGITUDE_REF);
        tagNames.add(ExifInterface.TAG_GPS_ALTITUDE);
        tagNames.add(ExifInterface.TAG_GPS_ALTITUDE_REF);

        // This tag is already in the list above, so reading it again only puts the same value
        // under the same key. The default "0230" further down replaces it in any case.
        tagNames.add(ExifInterface.TAG_EXIF_VERSION);
        tagNames.add(ExifInterface.TAG_LIGHT_SOURCE);
        tagNames.add(ExifInterface.TAG_ORIENTATION);

        // When this gives null, the map stays null and nothing at all is written to the
        // destination, so even the defaults below depend on the source being readable.
        String filePath = CameraUtils.checkReadableFile(srcSingleSplitedImageName);
        Map<String, String> attributesMap = null;
        if (filePath != null && tagNames.size() > 0) {
            attributesMap = new HashMap<>();
            try {
                ExifInterface exifInterface = new ExifInterface(filePath);
                for (String tag : tagNames) {
                    String value = exifInterface.getAttribute(tag);
                    // Tags the source lacks stay out of the map rather than being stored as null.
                    if (value != null) {
                        attributesMap.put(tag, value);
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append("READ: ").append(tag)
                            .append(": ").append(value);
                }
            } catch (IOException ex) {
                // The map was created before the failure, so it stays non-null. The defaults below
                // are still written to the destination, just without any copied values.
                Log.w("HZPhotoExifHelper", "Read exif information failed.");
            }
        }

        if (attributesMap != null) {
            Map<String, String> customValues = new HashMap<>();
            long currentTimeStamp = System.currentTimeMillis();
            // This is the EXIF date format, with colons in the date part. With the zone fixed to
            // GMT+8, a moment at 12:00:00 UTC is written as 20:00:00, whatever the device's own
            // zone is.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String currentDateString = formatter.format(new Date(currentTimeStamp));
            customValues.put(ExifInterface.TAG_DATETIME, currentDateString);
            customValues.put(ExifInterface.TAG_DATETIME_DIGITIZED, currentDateString);
            customValues.put(ExifInterface.TAG_DATETIME_ORIGINAL, currentDateString);
            customValues.put(ExifInterface.TAG_COLOR_SPACE, String.valueOf(1));
            customValues.put(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, "0/256");
            customValues.put(ExifInterface.TAG_F_NUMBER, "2.3");
            // putAll replaces any value read from the source, so these six tags always end up with
            // the fixed values, never the source's.
            attributesMap.putAll(customValues);

            customValues = new HashMap<>();
            customValues.put(ExifInterface.TAG_EXIF_VERSION, "0230");
            customValues.put(ExifInterface.TAG_LIGHT_SOURCE, String.valueOf(0));
            customValues.put(ExifInterface.TAG_ORIENTATION, String.valueOf(1));
            // This second batch also overrides what was read, so ExifVersion, LightSource and
            // Orientation are always "0230", "0" and "1" on the destination.
            attributesMap.putAll(customValues);
            CameraUtils.writeExifAttributes(desRawImageName, attributesMap);
        }
    }

    /**
     * 向图像文件中写入相机信息。
     * <p>
     * 相机制造商名称与相机型号以“制造商-型号”的形式写入Artist中。
     *
     * @param imageFile 要被添加EXIF信息的图像文件路径。
     * @param cameraModelName 相机型号。
     * @param cameraManufacturer 相机制造商名称。
     */
    public void writeXHWCameraInfo(String imageFile, String cameraModelName, String cameraManufacturer) {
        String filePath = CameraUtils.checkReadableFile(imageFile);
        // The write happens only when the file check passes and at least one of the two names is
        // non-empty. If both are empty, the file is left unchanged.
        if (filePath != null && (!TextUtils.isEmpty(cameraModelName) || !TextUtils.isEmpty(cameraManufacturer))) {
            Map<String, String> attributesMap = new HashMap<>();

            // The manufacturer comes first. An empty model still keeps the dash, so manufacturer
            // "X" and model "" give "X-".
            attributesMap.put(ExifInterface.TAG_ARTIST, cameraManufacturer + "-" + cameraModelName);

            CameraUtils.writeExifAttributes(imageFile, attributesMap);
        }
    }

    /**
     * 向图像文件中写入图像尺寸信息。
     * <p>
     * 图像尺寸信息写入PixelXDimension和PixelYDimension中。
     *
     * @param imageFile 要被添加EXIF信息的图像文件路径。
     * @param width 图像宽度。
     * @param height 图像高度。
     */
    public void writeXHWPhotoDimension(String imageFile, int width, int height) {
        // Unlike the other two methods, the path is not checked first. Width and height go in as
        // decimal strings, e.g. "8000" and "4000" for an 8000-wide stitch.
        Map<String, String> attributesMap = new HashMap<>();

        attributesMap.put(ExifInterface.TAG_PIXEL_X_DIMENSION, String.valueOf(width));
        attributesMap.put(ExifInterface.TAG_PIXEL_Y_DIMENSION, String.valueOf(height));

        CameraUtils.writeExifAttributes(imageFile, attributesMap);
    }
}
