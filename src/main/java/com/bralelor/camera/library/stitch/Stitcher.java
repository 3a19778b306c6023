package com.bralelor.camera.library.stitch;

import com.hznovi.cpdemo.CommonJNIInterface;

/**
 * 拼接工具类。
 * <p>
 * 这里使用了单例模式，请使用 {@link #getInstance()} 方法获取单例对象。
 * 拼接一张照片和拼接效果预览的方法分别是 {@link #stitchPicture(String, boolean, StitchProgressCallback)} 和 {@link #stitchPreview(byte[], int)}。
 *
 */
public class Stitcher {


    /**
     * 获取单例对象。
     *
     * @return Stitcher 实例。
     */
    public static Stitcher getInstance() {
        // Locking on the class lets concurrent first calls create only one instance; later calls
        // still take the lock before returning it.
        synchronized (Stitcher.class) {
            if (instance == null) {
                instance = new Stitcher();
            }
        }
        return instance;
    }

    private Stitcher() {
        // Both flags start at 0 and are passed as 0 to the native stitch until a setter changes
        // them.
        setRemovePurpleEdge(false);
        setGyroCalibrate(false);
    }

    /**
     * 是否开启陀螺仪矫正功能。
     *
     * @param gyroCalibrate 是否开启
     */
    public void setGyroCalibrate(boolean gyroCalibrate) {
        // Stored as 1 or 0 because the value is passed unchanged to StitchAPic as an int.
        if (gyroCalibrate) {
            this.gyroCalibrate = 1;
        } else {
            this.gyroCalibrate = 0;
        }

    }

    /**
     * 是否开启消除紫边功能。
     *
     * @param removePurpleEdge 是否开启
     */
    public void setRemovePurpleEdge(boolean removePurpleEdge) {
        if (removePurpleEdge) {
            this.removePurpleEdge = 1;
        } else {
            this.removePurpleEdge = 0;
        }

    }

    /**
     * 释放矫正预览占用的资源。
     */
    public void releaseCorrectPreview() {
        // Releases the native state loaded by InitCorrectPreview.
        CommonJNIInterface.ReleaseCorrectPreview();
    }

    /**
     * 释放缩略图拼接（拼接预览）占用的资源。
     */
    public void releaseStitchPreview() {
        CommonJNIInterface.ReleaseStitchPreview();
    }

    /**
     * 清空拼接进度回调。
     */
    public void clearProgressCallback() {
        // Leaves the stitch state loaded, so a later stitchPicture can reuse it.
        CommonJNIInterface.setUnpackProgressCallback(null);
    }

    /**
     * 释放高清图拼接（拼接生成全景大图）占用的资源。
     */
    public void releaseStitch() {
        // The progress callback is removed before the native release, so the old callback gets no
        // progress during or after the release.
        CommonJNIInterface.setUnpackProgressCallback(null);
        CommonJNIInterface.ReleaseStitch();
    }

    /**
     * 将预览拼接输出图像的背景设为黑色。
     */
    public void setPreviewBlackColor() {
        CommonJNIInterface.PreviewOutPutImgSetBlackColor();
    }

    /**
     * 获取so库版本号。
     *
     * @return so库版本号。
     */
    public int getSdkVersion() {
        // Reads the version from the native library and needs no prior init.
        return CommonJNIInterface.MosaicSDKVersion();
    }


    /**
     * 解压标定数据图表（8K/2K）。
     *
     * @return 错误码
     */
    public int generateChart8k2k(String surfPath, String bodyPath, String faceVector, int faceRadius, int outputWidth, int outputHeight) {
        return CommonJNIInterface.JieYaChart8K2K(surfPath, bodyPath, faceVector, faceRadius, outputWidth, outputHeight);
    }

    /**
     * 获取解压进度。
     *
     * @return 进度值
     */
    public int getChartProgress() {
        // Reports progress of the chart extraction started by generateChart8k2k or
        // generateChart2k3k. The setup poller reads this value.
        return CommonJNIInterface.JieYaChartProgress();
    }

    /**
     * 解压标定数据图表（2K/3K）。
     *
     * @return 错误码
     */
    public int generateChart2k3k(String srcPictureFolder, String savePath, int sideRate) {
        return CommonJNIInterface.JieYaChart2k3k(srcPictureFolder, savePath, sideRate);
    }

    /**
     * 初始化预览拼接器。
     *
     * @param calibrationDataPath 预览标定数据所在的目录；
     * @return 错误码：0为成功。
     */
    public int initStitchPreview(String calibrationDataPath) {
        // Must return 0 before stitchPreview or getPreviewStitchWidths is used.
        return CommonJNIInterface.InitStitchPreview(calibrationDataPath);
    }

    /**
     * 初始化拼接器。
     *
     * @param calibrationDataPath 标定数据所在的目录；
     * @param previewRes          与输出分辨率对应的标定数据目录；
     * @return 错误码：0为成功。
     */
    public int initStitch(String calibrationDataPath, String previewRes) {
        return CommonJNIInterface.InitStitch(calibrationDataPath, previewRes);
    }

    /**
     * 拼接高清拍照相片。
     *
     * @param picsPathName               拍照图片组所在的路径；
     * @param needRemovePurpleEdgePhotos 传给拼接库的模式标志，true传1，false传0；
     * @param progressCallback           进度回调
     * @return 错误码：0为成功。
     */
    public int stitchPicture(String picsPathName, boolean needRemovePurpleEdgePhotos, StitchProgressCallback progressCallback) {
        // The callback is registered before the native stitch starts, so it receives progress from
        // this run. It stays registered until clearProgressCallback or releaseStitch is called.
        CommonJNIInterface.setUnpackProgressCallback(progressCallback);
        // Both branches assign ret, so -1 is never returned.
        int ret = -1;
        if (needRemovePurpleEdgePhotos) {
            // The second argument is the mode flag. The two flags set by the setters are passed as
            // the third and fourth arguments.
            ret = CommonJNIInterface.StitchAPic(picsPathName, 1, removePurpleEdge, gyroCalibrate);
        } else {
            ret = CommonJNIInterface.StitchAPic(picsPathName, 0, removePurpleEdge, gyroCalibrate);
        }
        return ret;
    }

    /**
     * 获取拼接预览大小。
     *
     * @return 四个预览级别对应的宽度。
     */
    public int[] getPreviewStitchWidths() {
        // The native call fills this four-element array in place, one width for each preview level
        // 0 to 3.
        int[] integers = new int[4];
        CommonJNIInterface.QueryFourWidthOfPreviewStitch(integers);
        return integers;
    }

    /**
     * 拼接相机预览图片，缩略图。
     *
     * @param yuv12    需要拼接的图片数据；
     * @param widthIdx 输出图片的级别：0~3；
     * @return 拼接后的图片
     */
    public byte[] stitchPreview(byte[] yuv12, int widthIdx) {
        return CommonJNIInterface.PreviewIMGStitch(yuv12, widthIdx);
    }

    /**
     * 初始化预览矫正。
     *
     * @param path 预览标定数据的所在路径。
     * @return 预览大小。如果加载成功，返回值为：｛宽度，高度｝；如果加载失败，则结果为null。
     */
    public PreviewSize initCorrectPreview(String path) {
        // The native call fills this array as {width, height}. It is read only when the return
        // code is 0.
        int[] sizeArray = new int[2];
        int ret = CommonJNIInterface.InitCorrectPreview(path, sizeArray);
        if (ret == 0) {
            return new PreviewSize(sizeArray[0], sizeArray[1]);
        } else {
            return null;
        }
    }

    /**
     * 矫正相机预览图像。
     *
     * @param data 原始图像数据
     * @return 矫正后用于预览的图像。
     */
    public byte[] correctPreview(byte[] data) {
        return CommonJNIInterface.CorrectPreviewProcess(data);
    }

    /**
     * 生成变形logo图片。
     *
     * @param logoPath logo图片路径；
     * @param savePath 输出路径；
     * @param picWidth 输出图片的宽；
     * @param picHigh  高度对应的角度，实际传入的高为 picWidth * picHigh / 360。
     * @return 生成的状态: 0:成功；非0:失败
     */
    public int genBianXingLogo(String logoPath, String savePath, int picWidth, int picHigh) {
        // The height is derived from the angle. For example, width 8000 and angle 15 give 15 *
        // 8000 / 360 = 333 after integer division. Multiplying first keeps the fraction from
        // truncating to 0.
        return CommonJNIInterface.GenBianXingLogoTu(logoPath, savePath,
                picWidth, picHigh * picWidth / 360);
    }

    /**
     * 给图片添加水印。
     *
     * @param imagePath 图片路径。
     * @param logoPath  logo图片路径。
     * @param savePath  需要保存的路径。
     * @return 生成的状态: 0:成功；非0:失败
     */
    public int addLogoToImage(String imagePath, String logoPath,
                              String savePath) {
        return CommonJNIInterface.ImageAddLogo(imagePath, logoPath, savePath);
    }

    /**
     * Public mutable holder for the preview size returned by initCorrectPreview.
     */
    public static class PreviewSize {
        public int width;
        public int height;

        PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static Stitcher instance;
    private int removePurpleEdge = 0;
    private int gyroCalibrate = 0;
}
