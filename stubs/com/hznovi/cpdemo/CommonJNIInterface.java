/*
 * Stand-in for the camera maker's native panorama library (not served). It does no real
 * stitching or lens correction: calibration charts are plain folders, a stitched picture is a
 * copy of the folder's first photo saved as mosaic.jpg, and preview frames pass through unchanged,
 * so the corrected preview and every preview stitch level have the size of the frames that the
 * previewer delivers.
 */
package com.hznovi.cpdemo;

import com.bralelor.camera.library.previewer.HZCameraPreviewer;
import com.bralelor.camera.library.stitch.StitchProgressCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class CommonJNIInterface {
    private static volatile StitchProgressCallback progressCallback;
    private static volatile int chartProgress;

    public static int MosaicSDKVersion() {
        return 1;
    }

    public static void setUnpackProgressCallback(StitchProgressCallback callback) {
        progressCallback = callback;
    }

    public static int JieYaChart8K2K(String surfPath, String bodyPath, String faceVector, int faceRadius,
            int outputWidth, int outputHeight) {
        return unpack(surfPath, bodyPath, faceVector);
    }

    public static int JieYaChart2k3k(String srcPictureFolder, String savePath, int sideRate) {
        return unpack(srcPictureFolder, savePath);
    }

    public static int JieYaChartProgress() {
        return chartProgress;
    }

    public static int InitStitch(String calibrationDataPath, String previewRes) {
        return isDir(calibrationDataPath) && isDir(previewRes) ? 0 : -1;
    }

    public static int InitStitchPreview(String calibrationDataPath) {
        return isDir(calibrationDataPath) ? 0 : -1;
    }

    public static int InitCorrectPreview(String path, int[] size) {
        if (!isDir(path)) {
            return -1;
        }
        size[0] = HZCameraPreviewer.FRAME_WIDTH;
        size[1] = HZCameraPreviewer.FRAME_HEIGHT;
        return 0;
    }

    public static int StitchAPic(String dir, int mode, int removePurpleEdge, int gyroCalibrate) {
        File[] files = new File(dir).listFiles();
        File first = null;
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName().toLowerCase();
            if (name.endsWith(".jpg") && !name.startsWith("mosaic")
                    && (first == null || files[i].getName().compareTo(first.getName()) < 0)) {
                first = files[i];
            }
        }
        if (first == null) {
            return -1;
        }
        report(50);
        if (!copy(first.getPath(), new File(dir, "mosaic.jpg").getPath())) {
            return -1;
        }
        report(100);
        return 0;
    }

    public static void QueryFourWidthOfPreviewStitch(int[] widths) {
        Arrays.fill(widths, HZCameraPreviewer.FRAME_WIDTH);
    }

    public static void PreviewOutPutImgSetBlackColor() {

    }

    public static byte[] PreviewIMGStitch(byte[] data, int widthIdx) {
        return data;
    }

    public static byte[] CorrectPreviewProcess(byte[] data) {
        return data;
    }

    public static int GenBianXingLogoTu(String logoPath, String savePath, int width, int height) {
        return copy(logoPath, savePath) ? 0 : -1;
    }

    public static int ImageAddLogo(String imagePath, String logoPath, String savePath) {
        return copy(imagePath, savePath) ? 0 : -1;
    }

    public static void ReleaseStitch() {
    }

    public static void ReleaseStitchPreview() {
    }

    public static void ReleaseCorrectPreview() {
    }

    private static int unpack(String source, String... targets) {
        chartProgress = 0;
        if (!isDir(source)) {
            return -1;
        }
        for (String target : targets) {
            new File(target).mkdirs();
        }
        chartProgress = 100;
        return 0;
    }

    private static void report(int progress) {
        StitchProgressCallback callback = progressCallback;
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    private static boolean isDir(String path) {
        return path != null && new File(path).isDirectory();
    }

    private static boolean copy(String from, String to) {
        try {
            Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
