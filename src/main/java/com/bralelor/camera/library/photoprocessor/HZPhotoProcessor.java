/*
 * Runs panorama stitching, preview correction, thumbnail stitching, logo work and EXIF writing for
 * one bound camera device, through a process-wide instance that wraps the shared Stitcher
 * singleton. sharedProcessor or switchToDevice yields the instance, and bindDevice fixes the
 * per-device folders that setup, stitching and preview correction read calibration data from.
 * setupProcessor asks the camera manager for the calibration table, and on success
 * CalibrationCallback posts the remaining setup onto the task runner. The same runner receives
 * every StitchTask, preview correction and thumbnail task, while the logo methods call the
 * stitcher directly on the caller's thread. stitchResolution, stitcherReady and calibrationReady
 * record which native parts are prepared, and releaseAll undoes them and shuts the runner down.
 */
package com.bralelor.camera.library.photoprocessor;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.stitch.Stitcher;
import com.bralelor.camera.library.util.FileTool;
import com.bralelor.camera.library.util.ProgressPoller;
import com.bralelor.camera.library.util.ThreadExecutor;
import com.bralelor.camera.library.util.TimeoutManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片处理器。<br/>
 * 提供对图片进行拼接、矫正、生成logo等操作。
 * 功能包括
 * <ul>
 * <li>预览矫正返回矫正后的预览图</li>
 * <li>高清拼接返回拼接后的照片</li>
 * <li>快速拼接返回拼接后的预览照片</li>
 * <li>制作与添加Logo</li>
 * <li>写入照片的EXIF信息</li>
 * </ul>
 */
public class HZPhotoProcessor {
    public static final int DEFAULT_PREVIEW_RESOLUTION_WIDTH = 500;
    public static final int DEFAULT_PREVIEW_RESOLUTION_HEIGHT = 676;
    public static final int DEFAULT_STITCHED_THUMBNAIL_RESOLUTION_WIDTH = 2000;

    /**
     * 处理器代理类的回调接口
     */
    public interface IProcessorDelegate {

        /**
         * 处理器的配置开始了。
         *
         * @param deviceId 配置时使用的设备
         */
        void onProcessorSetupStart(String deviceId);

        /**
         * 处理器配置失败了。
         *
         * @param deviceId 配置失败时使用的设备
         */
        void onProcessorSetupFailed(String deviceId);

        /**
         * 处理器的配置进度回调。
         *
         * @param deviceId 配置时使用的设备
         * @param progress 配置的进度
         */
        void onProcessorSetupProgress(String deviceId, int progress);

        /**
         * 处理器的配置完成了。
         *
         * @param deviceId     配置时使用的设备
         * @param calibrateDir 标定数据所在的目录
         */
        void onProcessorSetupSucceed(String deviceId, String calibrateDir);
    }

    /**
     * 预览照片与矫正相关的回调接口
     */
    public interface IProcessorCalibrationResult {

        /**
         * 给定的预览图片已经矫正完成了。
         *
         * @param imageData 矫正后的预览图片数据
         * @param width     图片宽度
         * @param height    图片高度
         */
        void onPreviewCalibrated(byte[] imageData, int width, int height);
    }

    /**
     * 全景大图拼接与进度相关的回调接口
     */
    public interface IProcessorStitchPhotoResult {

        /**
         * 全景大图拼接完成了。
         *
         * @param stitchedPhotoName 完成拼接的照片名。
         */
        void onStitchSucceed(String stitchedPhotoName);

        /**
         * 全景大图拼接失败了。
         *
         * @param errorCode 错误码。
         */
        void onStitchFailed(int errorCode);

        /**
         * 全景大图拼接的进度回调
         *
         * @param progress 进度值。
         */
        void onStitchProgress(int progress);
    }

    /**
     * 预览照片的拼接回调接口
     */
    public interface IProcessorStitchPreviewPhotoResult {

        /**
         * 预览照片的拼接完成
         *
         * @param imageData 预览照片的数据
         * @param level   预览图片级别
         * @param width   该级别预览图片的宽度
         */
        void onPreviewPhotoStitched(byte[] imageData, int level, int width);

        /**
         * 预览照片拼接失败了。
         *
         * @param errorCode 错误码。
         */
        void onStitchPreviewPhotoFailed(int errorCode);
    }

    /**
     * 请使用{@link #sharedProcessor}方法获取该类的单例对象。
     */
    private HZPhotoProcessor() {
        // Field initializers run before this body, so stitcher already holds the Stitcher
        // singleton here.
        Log.w("HZPhotoProcessor", "============> Photo processor sdk version: " + stitcher.getSdkVersion());

        this.exifHelper = new HZDefaultPhotoExifHelper();

        if (this.taskRunner == null) {
            this.taskRunner = new ThreadExecutor("HZPhotoProcessor");
        }

        // The progress callback keeps a strong reference to this instance. It is handed to each
        // ProgressPoller that startProgressWorker creates.
        this.progressCallback = new SetupProgressCallback(this);
    }

    /**
     * 启动配置进度的轮询线程（已启动时不做任何事）。
     */
    void startProgressWorker() {
        // Only one poller exists at a time, so a call while one is running does nothing.
        if (this.stitchWorker == null) {
            this.stitchWorker = new ProgressPoller(this.progressCallback);
            this.stitchWorker.start();
        }
    }

    /**
     * 停止配置进度的轮询线程。
     */
    void stopProgressWorker() {
        ProgressPoller worker = this.stitchWorker;
        if (worker != null) {
            worker.stopPolling();
            // Clearing the field lets the next startProgressWorker create a fresh poller instead
            // of reusing the stopped one.
            this.stitchWorker = null;
        }
    }

    /**
     * 清除一个设备的处理器环境，将无法使用该设备进行照片的处理。
     *
     * @param rootDir  处理器存放数据的根目录。
     * @param deviceID 要被清除环境的设备ID。
     * @return 如果设备目录被成功删除则返回true；设备ID为空时返回false。
     */
    public static boolean removeProcessorEnv(String rootDir, String deviceID) {
        boolean result = false;
        do {
            if (TextUtils.isEmpty(deviceID)) {
                break;
            }
            // The live instance is released and dropped only when it is bound to this device. Its
            // native stitcher state and task runner are therefore gone before the folder is
            // deleted. A later sharedProcessor call builds a new, unbound instance.
            if (instance != null && deviceID.equals(instance.deviceId)) {
                instance.releaseAll();
                instance = null;
            }
            result = FileTool.deleteDir(FileTool.joinPath(rootDir, deviceID));
        } while (false);

        return result;
    }

    /**
     * 设置设备可用的总内存大小。
     *
     * @param size 内存大小
     */
    public static void setTotalAvailableMemSize(float size) {
        // This value is static and shared by every instance. StitchTask uses fast stitching only
        // when it is at least 2, so the default 0 keeps fast mode off until this is called.
        HZPhotoProcessor.availableMemSize = size;
    }

    /**
     * 获取HZPhotoProcessor类的单例对象。
     *
     * @return 返回HZPhotoProcessor类的实例。
     */
    public static HZPhotoProcessor sharedProcessor() {
        synchronized (HZPhotoProcessor.class) {
            // Creating the instance under the class lock keeps two threads from making two
            // instances. An instance made here has no device bound, so deviceId and every folder
            // path stay null until bindDevice runs.
            if (instance == null) {
                instance = new HZPhotoProcessor();
            }
        }
        return instance;
    }

    /**
     * 切换处理器服务的设备。
     * <p>
     * 如果当前实例已绑定到该设备，则直接返回当前实例；
     * 否则释放原有实例，新建一个实例并绑定到该设备。
     *
     * @param rootDir  处理器数据的存放处。
     * @param deviceID 需要切换到的设备的id。
     * @return 设备id不为空时返回处理器对象，否则返回null。
     */
    public static HZPhotoProcessor switchToDevice(String rootDir, String deviceID) {
        HZPhotoProcessor processor = null;
        do {
            if (TextUtils.isEmpty(deviceID)) {
                break;
            }
            synchronized (HZPhotoProcessor.class) {
                // 如果不是绑定到本设备，则释放原有的处理器并新建一份。
                if (instance == null || instance.deviceId == null || !instance.deviceId.equals(deviceID)) {
                    // The old instance is released, so its task runner stops too.
                    if (instance != null) {
                        instance.releaseAll();
                        instance = null;
                    }
                    instance = new HZPhotoProcessor();
                    try {
                        // A fresh instance has a null deviceId, so bindDevice cannot reach its
                        // different-device throw on this path.
                        instance.bindDevice(rootDir, deviceID);
                    } catch (HZPhotoProcessorException e) {
                    }
                }
                // Read inside the lock, so the returned object is the one this call kept or built.
                processor = instance;
            }
        } while (false);
        return processor;
    }

    /**
     * 为全景大图添加logo。
     *
     * @param photoSrcPath   拼接大图的路径。
     * @param logoSrcPath    logo图片的路径。
     * @param photoDesPath   给全景大图添加logo后要输出的目标路径。
     * @return 添加logo是否成功。
     */
    public boolean addLogoForPanoramaImage(String photoSrcPath, String logoSrcPath, String photoDesPath) {
        int amLogo = stitcher.addLogoToImage(photoSrcPath, logoSrcPath, photoDesPath);
        // The EXIF copy runs whether or not the logo step succeeded. It reads from the source
        // panorama and writes to the output path.
        this.exifHelper.copyDefaultExifInfo(photoSrcPath, photoDesPath);
        // The native call returns 0 on success, and any other code gives false.
        return amLogo == 0;
    }

    /**
     * 预览图片矫正。
     *
     * @param previewData 预览图片的数据。
     * @param callback    预览矫正完成异步回调方法。预览图片矫正完成后将通过该回调传回预览图片的数据，
     *                    以及图片的宽度、高度。
     * @return 是否提交了矫正任务。
     */
    public boolean calibratePreview(byte[] previewData, IProcessorCalibrationResult callback) {
        boolean success = false;
        do {
            if (!this.calibrationReady) {
                // Correction is set up lazily from the preview calibration folder. A null size
                // leaves calibrationReady false, so the next call tries again.
                this.previewSize = this.stitcher.initCorrectPreview(this.previewCaliDir);
                this.calibrationReady = previewSize != null;
            }
            // The counter rises by one for each posted task and is reset only in releaseAll. Once
            // it reaches 3, this method posts nothing more, so with no other change the fourth
            // call returns false.
            if (!this.calibrationReady || this.calibrationRetries >= 3) {
                break;
            }
            this.calibrationRetries += 1;
            final byte[] data = previewData;
            final IProcessorCalibrationResult resultCallback = callback;
            taskRunner.post(new CalibratePreviewTask(this, data, resultCallback));
            success = true;
        } while (false);
        return success;
    }

    /**
     * 获取初始化时绑定的设备ID。
     *
     * @return 绑定的设备ID，未绑定时为null。
     */
    public String deviceId() {
        return this.deviceId;
    }

    /**
     * 全景大图拼接，输出宽度为8000的全景大图。
     *
     * @param iniFilePath   源照片所在文件夹的路径，不可以为空；
     * @param stitchCallback 拼接完成异步回调方法。图片拼接完成，并生成后，通过该回调进行返回。
     * @return 执行状态。true表示拼接任务已提交（异步执行）；false表示参数出错。
     */
    public boolean genPanoramaPhoto(@NonNull String iniFilePath, @NonNull IProcessorStitchPhotoResult stitchCallback) {
        // Produces 8000-wide output, and fast mode here comes only from the processor-wide flag.
        return submitStitchTask(iniFilePath, stitchCallback, StitchResolution.k8000, false);
    }

    /**
     * 全景大图拼接，输出宽度为2000的全景大图。
     *
     * @param iniFilePath 源照片所在文件夹的路径。
     * @param stitchCallback 拼接结果的回调
     * @return 拼接任务是否已提交
     */
    public boolean genPanoramaPhoto2k(String iniFilePath, IProcessorStitchPhotoResult stitchCallback) {
        // Same path with the 2000-wide resolution. A processor last prepared for 8000 has its
        // native stitcher released and prepared again when this task runs.
        return submitStitchTask(iniFilePath, stitchCallback, StitchResolution.k2000, false);
    }

    /**
     * 快速生成全景大图<br/>
     * 可用内存不少于2时使用快速模式拼接，否则使用普通模式拼接。
     *
     * @param iniFilePath 源照片所在文件夹的路径。
     * @param stitchCallback 拼接结果的回调
     * @return 拼接任务是否已提交
     */
    public boolean genPanoramaPhotoWithFastMode(String iniFilePath, IProcessorStitchPhotoResult stitchCallback) {
        // The task's own fast flag is true, yet StitchTask still falls back to normal stitching
        // when availableMemSize is below 2.
        return submitStitchTask(iniFilePath, stitchCallback, StitchResolution.k8000, true);
    }

    /**
     * 预览照片的快速拼接，级别为0时会先将预览输出背景设为黑色。
     *
     * @param arrayOfImage  用于拼接的图片数据
     * @param level        级别
     * @param stitchCallback 拼接结果的回调函数
     * @return 拼接任务是否已提交
     */
    public boolean genThumbnail(byte[] arrayOfImage,
                                int level, IProcessorStitchPreviewPhotoResult stitchCallback) {
        // A null image or a null callback returns false and posts nothing. The level itself is not
        // checked here.
        boolean validInput = true;
        if (arrayOfImage == null) {
            Log.w("HZPhotoProcessor", "Try to gen thumbnail with empty data.");
            validInput = false;
        } else if (stitchCallback == null) {
            Log.w("HZPhotoProcessor", "You must handle the stitching result.");
            validInput = false;
        }
        if (validInput) {
            final int lastLevel = level;
            final byte[] bytes = arrayOfImage;
            final IProcessorStitchPreviewPhotoResult lastCallback = stitchCallback;
            // The level later indexes the four preview widths from getPreviewStitchWidths, so it
            // must be 0 to 3.
            taskRunner.post(new PreviewStitchTask(this, lastLevel, lastCallback, bytes));
        }
        return validInput;
    }

    /**
     * 指定是否需要启用陀螺仪矫正。
     *
     * @param fastMode 是否启用
     */
    public void needGYROCalibrate(boolean fastMode) {
        // The flag lives on the Stitcher singleton, so it affects every later stitchPicture call
        // from any processor instance.
        this.stitcher.setGyroCalibrate(fastMode);
    }

    /**
     * 指定是否需要处理紫边。
     *
     * @param fastMode 是否启用
     */
    public void needRemovePurpleEdge(boolean fastMode) {
        // Also stored on the Stitcher singleton, and stitchPicture passes it to each native stitch
        // call.
        this.stitcher.setRemovePurpleEdge(fastMode);
    }

    /**
     * 初始化并设置处理器，会向相机请求标定表。
     * <p>
     * 本方法为异步操作，结果将通过代理回调通知。
     *
     * @param version  设置处理器的版型
     * @param delegate 处理器设置事件的回调代理
     */
    public void setupProcessor(String version, IProcessorDelegate delegate) {
        String message = "Setup photo processor. [" + version + "]";
        boolean validInput = true;
        // An empty version returns without any delegate callback.
        if (TextUtils.isEmpty(version)) {
            Log.w("HZPhotoProcessor", "Try to setup processor with invalid version.");
            validInput = false;
        }
        if (validInput) {
            // These are stored before the in-progress check. A repeated call during setup
            // therefore replaces the delegate and version that the pending request will report to.
            this.delegate = delegate;
            this.version = version;

            if (this.setupInProgress) {
                // 正在配置中
                return;
            }
            // CalibrationCallback clears this on either outcome, and releaseAll clears it too, so
            // a later setupProcessor can start a new request.
            this.setupInProgress = true;

            HZCameraManager cameraManager = HZCameraManager.sharedManager();
            // Each request gets a new callback holding only a weak reference. A processor
            // collected before the answer arrives is simply skipped.
            this.calibrationCallback = new CalibrationCallback(this);
            // 请求标定表
            cameraManager.requestCalibrationTable(this.calibrationDir, version, this.calibrationCallback);
        }
    }

    /**
     * 生成与全景大图宽度（8000）匹配的变形logo。
     *
     * @param iniFilePath logo图片路径。
     * @param photoSrcPath 输出的路径。
     * @return 是否执行成功。
     */
    public boolean transferLogo(String iniFilePath, String photoSrcPath) {
        boolean result = false;
        do {
            // genBianXingLogo scales the second number by the width: 15 * 8000 / 360 = 120000 /
            // 360, which integer division makes a height of 333.
            int size = StitchResolution.k8000.getSize();
            int amLogo = stitcher.genBianXingLogo(iniFilePath, photoSrcPath, size, 15);
            result = (amLogo == 0);
        } while (false);
        return result;
    }

    /**
     * 关闭快速模式
     */
    public void turnOffFastMode() {
        this.fastMode = false;
    }

    /**
     * 开启快速模式
     */
    public void turnOnFastMode() {
        // This flag is read by each StitchTask when it runs, not when it is submitted. A task
        // stitches fast when either this flag or its own flag is true.
        this.fastMode = true;
    }

    /**
     * 全景大图拼接任务。
     *
     */
    class StitchTask implements Runnable, TimeoutManager.Timeoutable {
        private String sourcePath = null;
        private StitchResolution resolution = null;
        IProcessorStitchPhotoResult resultCallback = null;
        /**
         * Stays 0 while the task waits in the queue and is set when run begins, so getTimestamp
         * reports 0 until then.
         */
        private long startTimeMillis = 0;
        /**
         * Volatile, so a cancellation written by whatever thread calls onTimeout is seen by the
         * later checks in run.
         */
        private volatile boolean cancelled = false;
        private boolean fastMode;

        StitchTask(String sourcePath,
                   StitchResolution resolution,
                   IProcessorStitchPhotoResult resultCallback,
                   boolean isFastMode) {
            this.sourcePath = sourcePath;
            this.resolution = resolution;
            this.resultCallback = resultCallback;
            this.fastMode = isFastMode;
        }

        @Override
        public void onTimeout() {
            // Reports the failure, marks the task cancelled so a late finish reports nothing, and
            // then removes the progress callback.
            cancelled = true;
            // 3006 is the error code reported for a timed-out stitch.
            resultCallback.onStitchFailed(3006);
            stitcher.clearProgressCallback();
        }

        @Override
        public int getTimeoutInterval() {
            // 60,000 milliseconds, i.e. one minute.
            return 1000 * 60;
        }

        @Override
        public long getTimestamp() {
            return startTimeMillis;
        }

        @Override
        public void run() {
            startTimeMillis = System.currentTimeMillis();

            boolean success = true;
            do {
                // Adds a trailing separator so the output names below can be built by plain
                // concatenation; e.g. "/photos/set1" becomes "/photos/set1/".
                String dir = normalizeDir(this.sourcePath);

                // The native stitcher is prepared for one resolution at a time. If it was prepared
                // for 2000 and this task asks for 8000, it is released here and prepared again
                // below.
                if (this.resolution != HZPhotoProcessor.this.stitchResolution && HZPhotoProcessor.this.stitchResolution != null) {
                    releaseStitcher();
                }

                // Runs only when nothing is prepared. It uses the shared cali_packet folder plus
                // the resolution's own folder, such as cali_8k.
                if (HZPhotoProcessor.this.stitchResolution == null) {
                    String calibrationDir = resolveCalibrationDir(HZPhotoProcessor.this.deviceDir, this.resolution);
                    // 初始化标定数据
                    success = (HZPhotoProcessor.this.stitcher.initStitch(HZPhotoProcessor.this.calibrationDir, calibrationDir) == 0);

                    // The resolution is recorded only on success, so a failed preparation is tried
                    // again by the next task.
                    if (success) {
                        HZPhotoProcessor.this.stitchResolution = this.resolution;
                    }
                }
                if (!success) {
                    Log.e("HZPhotoProcessor", "Prepare stitch failed.");
                    // 3001 reports that the native stitcher could not be prepared.
                    this.resultCallback.onStitchFailed(3001);
                    break;
                }

                File tmpFile = new File(dir);
                // The folder must also be writable, because the mosaic is written and renamed
                // inside it. Failing any of these checks gives 3005.
                if (!tmpFile.exists() || !tmpFile.isDirectory() || !tmpFile.canRead() || !tmpFile.canWrite()) {
                    success = false;
                    this.resultCallback.onStitchFailed(3005);
                    Log.e("HZPhotoProcessor", "Resource photos invalid.");
                    break;
                }

                final StitchCallback callback = new StitchCallback(this);

                int ret = -1;
                // Fast stitching needs either flag to be true and availableMemSize to be at least
                // 2. For example, with fast mode on and availableMemSize at 1.5, the stitch still
                // runs in normal mode.
                if ((fastMode || HZPhotoProcessor.this.fastMode) && HZPhotoProcessor.availableMemSize >= 2) {
                    // 开启快速模式且可用内存不少于2时使用快速拼接
                    ret = HZPhotoProcessor.this.stitcher.stitchPicture(dir, true, callback);
                } else {
                    ret = HZPhotoProcessor.this.stitcher.stitchPicture(dir, false, callback);
                }

                if (ret == 0) {
                    // For k8000 the suffix is "_8k", so the result is looked for as dir +
                    // "mosaic.jpg" and moved to dir + "mosaic_8k.jpg".
                    String suffix = HZPhotoProcessor.this.resolutionSuffix(this.resolution);
                    String mosaicName = dir + "mosaic.jpg";
                    String desImg = dir + "mosaic" + suffix + ".jpg";
                    // EXIF comes from the first raw photo that listFiles gives, whose order is
                    // unspecified.
                    String rawPhotoPath = HZPhotoProcessor.this.findFirstImagePath(dir);
                    HZPhotoProcessor.this.exifHelper.copyDefaultExifInfo(rawPhotoPath, mosaicName);
                    // Width is the resolution's size and height is half of it, e.g. 8000 by 4000.
                    HZPhotoProcessor.this.exifHelper.writeXHWPhotoDimension(mosaicName,
                            resolution.getSize(), resolution.getSize() / 2);

                    success = false;
                    boolean containsInvalidPath = TextUtils.isEmpty(mosaicName) || TextUtils.isEmpty(desImg);
                    File mosaicImg = containsInvalidPath ? null : new File(mosaicName);
                    if (mosaicImg != null && mosaicImg.exists()) {

                        File desFile = new File(desImg);
                        success = true;

                        // An existing file with the target name is deleted first. If that delete
                        // fails, no rename is tried and success stays false.
                        if (desFile.exists()) {
                            success = desFile.delete();
                        }

                        if (success) {
                            // 重命名
                            success = mosaicImg.renameTo(desFile);
                        }
                    }

                    // After a timeout nothing more is reported, because onTimeout already sent
                    // 3006. A failed rename still counts as a successful stitch and reports the
                    // unrenamed mosaic name.
                    if (!cancelled) {
                        // 重命名成功则返回新文件名，否则返回原有的拼接结果
                        if (success) {
                            this.resultCallback.onStitchSucceed(desImg);
                        } else {
                            this.resultCallback.onStitchSucceed(mosaicName);
                        }
                    }

                    StringBuilder builder = new StringBuilder();
                    builder.append("Move file from: [").append(mosaicName)
                            .append("] to: [").append(desImg).append("] result: ").append(success);
                } else if (!cancelled) {
                    // A non-zero native result gives 3004, again only when the task has not timed
                    // out.
                    this.resultCallback.onStitchFailed(3004);
                }

                if (!cancelled) {
                    // Skipped for a cancelled task, because onTimeout has already cleared the
                    // progress callback.
                    HZPhotoProcessor.this.stitcher.clearProgressCallback();
                }
            } while (false);
            // Every path, including each break out of the loop, reaches this untrack.
            TimeoutManager.getInstance().untrack(this);
        }
    }

    /**
     * Receives the result of the calibration-table request started by setupProcessor.
     */
    private static class CalibrationCallback implements HZICommandCommonResultCallback {
        private WeakReference<HZPhotoProcessor> processorRef;

        CalibrationCallback(HZPhotoProcessor processor) {
            // With a null processor the reference stays null, and both callbacks return without
            // doing anything.
            if (processor != null) {
                this.processorRef = new WeakReference<HZPhotoProcessor>(processor);
            }
        }

        @Override
        public void onFailed(HZCameraEvent event, int error) {
            // Results for events other than the calibration-table request are ignored.
            if (event != HZCameraEvent.kRequestCalibrationTable) {
                return;
            }
            if (processorRef == null) {
                return;
            }
            HZPhotoProcessor processor = this.processorRef.get();
            if (processor != null) {
                // Clearing the flag lets setupProcessor start a new request after this failure.
                processor.setupInProgress = false;

                if (processor.delegate != null) {
                    processor.delegate.onProcessorSetupFailed(processor.deviceId);
                }
            }
        }

        @Override
        public void onSucceed(HZCameraEvent event) {
            if (event != HZCameraEvent.kRequestCalibrationTable) {
                return;
            }

            if (processorRef == null) {
                return;
            }
            HZPhotoProcessor processor = processorRef.get();

            if (processor != null) {
                processor.setupInProgress = false;

                ThreadExecutor taskRunner = processor.taskRunner;
                // The rest of the setup runs on the processor's task thread, not on the callback's
                // thread. A processor released meanwhile has no runner and sets up nothing.
                if (taskRunner != null) {
                    taskRunner.post(new CalibrationSetupTask(processor));
                }
            }
        }
    }

    /**
     * The single instance shared by sharedProcessor, switchToDevice and removeProcessorEnv.
     */
    private static HZPhotoProcessor instance = null;
    private static float availableMemSize = 0.0f;
    /**
     * The shared calibration folder, deviceDir + "/cali_packet/", set by bindDevice.
     */
    String calibrationDir;
    ProgressPoller stitchWorker;
    private CalibrationCallback calibrationCallback;
    /**
     * The resolution the native stitcher is currently prepared for. Null means nothing is
     * prepared, which is what makes StitchTask call initStitch.
     */
    private StitchResolution stitchResolution = null;
    HZPhotoProcessor.IProcessorDelegate delegate;
    /**
     * Set by PreviewStitchTask once preview stitching is prepared. releaseAll clears it and
     * releases the native side.
     */
    boolean stitcherReady = false;
    /**
     * The four preview stitch widths, indexed by thumbnail level 0 to 3.
     */
    int[] lenthOfWidth;
    Stitcher.PreviewSize previewSize;
    private boolean calibrationReady = false;
    int calibrationRetries = 0;
    /**
     * The preview calibration folder, deviceDir + "/cali_preview/". Both preview correction and
     * thumbnail stitching read from it.
     */
    String previewCaliDir;
    private ThreadExecutor taskRunner;
    /**
     * The Stitcher singleton, so every processor instance shares the same native state and flags.
     */
    Stitcher stitcher = Stitcher.getInstance();
    private boolean setupInProgress = false;
    private HZDefaultPhotoExifHelper exifHelper;
    String version;
    String deviceId;
    /**
     * rootDir joined with the device ID. Every per-device folder above lives under it.
     */
    String deviceDir;
    ProgressPoller.Callback progressCallback;
    private boolean fastMode = false;

    /**
     * The output widths. getSize feeds the native calls, and resolutionSuffix turns each size into
     * "_2k", "_4k" or "_8k".
     */
    enum StitchResolution {
        k2000(2000),
        k4000(4000),
        k8000(8000);

        private final int size;

        StitchResolution(int size) {
            this.size = size;
        }

        public int getSize() {
            return this.size;
        }
    }

    /**
     * Releases only when something was prepared, so a second call does nothing.
     */
    private void releaseStitcher() {
        if (this.stitchResolution != null) {
            this.stitcher.releaseStitch();
            this.stitchResolution = null;
        }
    }

    private String normalizeDir(String dir) {
        // Null or empty input gives "". The folder check in StitchTask then rejects it, because an
        // empty-path File does not exist.
        if (TextUtils.isEmpty(dir)) {
            return "";
        }
        dir = dir.trim();
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        return dir;
    }

    void bindDevice(String rootDir, String deviceId) throws HZPhotoProcessorException {
        // An empty ID is ignored. The first non-empty ID binds the instance for good: binding the
        // same ID again does nothing, and a different ID throws.
        if (!TextUtils.isEmpty(deviceId)) {
            if (this.deviceId == null) {
                this.deviceId = deviceId;
                this.deviceDir = FileTool.joinPath(rootDir, deviceId);

                this.calibrationDir = this.deviceDir + "/cali_packet/";

                this.previewCaliDir = this.deviceDir + "/cali_preview/";

                // 创建一组文件夹
                FileTool.makeDirs(this.resolveCalibrationDir(this.deviceDir, StitchResolution.k2000));
                FileTool.makeDirs(this.resolveCalibrationDir(this.deviceDir, StitchResolution.k8000));
                FileTool.makeDirs(this.previewCaliDir);
            } else if (!this.deviceId.equals(deviceId)) {
                throw new HZPhotoProcessorException("Processor cannot bind to different devices.");
            }
        }
    }

    /**
     * Releases the full stitcher, then the preview stitcher, then preview correction, each only if
     * its flag shows it was prepared. It then shuts the task runner down and nulls it.
     */
    private void releaseAll() {
        if (this.stitchResolution != null) {
            this.stitcher.releaseStitch();
            this.stitchResolution = null;
        }
        if (this.stitcherReady) {
            this.stitcherReady = false;
            this.stitcher.releaseStitchPreview();
        }
        if (this.calibrationReady) {
            this.calibrationReady = false;
            this.previewSize = null;
            this.stitcher.releaseCorrectPreview();
            // The retry counter resets only together with a prepared correction, so it is left as
            // it is when correction never initialized.
            this.calibrationRetries = 0;
        }
        this.setupInProgress = false;

        if (this.taskRunner != null) {
            this.taskRunner.shutdown();
            this.taskRunner = null;
        }
    }

    private boolean submitStitchTask(String iniFilePath,
                                     IProcessorStitchPhotoResult stitchCallback,
                                     StitchResolution resolution,
                                     boolean isFastMode) {
        boolean validInput = true;

        // An empty path or a null callback returns false and tracks nothing.
        if (TextUtils.isEmpty(iniFilePath)) {
            Log.w("HZPhotoProcessor", "Try to gen panorama image with empty source photo.");
            validInput = false;
        } else if (stitchCallback == null) {
            Log.w("HZPhotoProcessor", "You must handle the stitching result.");
            validInput = false;
        }
        if (validInput) {
            final StitchResolution res = resolution;
            StitchTask task = new StitchTask(iniFilePath, res, stitchCallback, isFastMode);
            // The task is tracked for timeout before it is posted, so a quick finish untracks it.
            TimeoutManager.getInstance().track(task);
            taskRunner.post(task);
        }
        return validInput;
    }

    private String findFirstImagePath(String dir) {
        String result = null;
        do {
            if (TextUtils.isEmpty(dir)) {
                break;
            }
            dir = dir.trim();
            File contentDir = new File(dir);
            if (!contentDir.exists() || !contentDir.isDirectory() || !contentDir.canRead()) {
                break;
            }
            // listFiles can return null, which the loop condition allows for. The loop stops at
            // the first match.
            File[] files = contentDir.listFiles();
            for (int i = 0; files != null && i < files.length && result == null; i++) {
                // Lower-casing makes both checks case-insensitive, so "IMG.JPG" counts and
                // "Mosaic_8k.jpg" is skipped.
                String name = files[i].getName().toLowerCase();
                // The raw photos are the folder's .jpg files other than a mosaic.
                if (files[i].isFile() && name.endsWith(".jpg") && !name.startsWith("mosaic")) {
                    result = files[i].getPath();
                }
            }
        } while (false);
        return result;
    }

    /**
     * 与分辨率对应的标定数据目录，如 cali_8k/；分辨率为空时为根目录。
     */
    String resolveCalibrationDir(String rootDir, StitchResolution resolution) {
        // For example, k8000 gives "cali_8k" joined to rootDir plus "/". A null resolution joins
        // an empty name to rootDir and still adds "/".
        StringBuilder builder = new StringBuilder();
        if (resolution != null) {
            builder.append("cali");
            builder.append(resolutionSuffix(resolution));
        }
        return FileTool.joinPath(rootDir, builder.toString()) + "/";
    }

    private String resolutionSuffix(StitchResolution resolution) {
        int size = resolution.getSize();
        // For 8000, left is 8 and the remainder is 0, so the suffix is "_8k". A size that is not a
        // multiple of 1000, such as 2500, would use size / 100 and give "_25k".
        int left = size / 1000;
        int right = size / 100;
        size %= 1000;
        int result = (size != 0) ? right : left;
        return "_" + result + "k";
    }
}
