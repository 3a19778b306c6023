/*
 * Sets up the SDK and decides, per camera, whether its processing environment must be installed,
 * updated or can be used as is. setup must run first: it stores a weak application context, loads
 * the native library, creates the state observer and passes total device memory to the processor.
 * initCamera checks free storage and then lets HZPhotoProcessor install the latest stored version.
 * The processor reports back through the IProcessorDelegate methods, which record the installed
 * version. switchToCamera compares the installed and latest versions kept in VersionStore to
 * choose the delegate outcome.
 */
package com.bralelor.camera.library.cameramanager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.connection.ServerConfig;
import com.bralelor.camera.library.photoprocessor.HZPhotoProcessor;
import com.bralelor.camera.library.version.VersionStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * <p>HZCameraEnv</p>
 * HZCameraEnv: is responsible for providing methods for SDK setting up.
 *
 */
public class HZCameraEnv implements HZPhotoProcessor.IProcessorDelegate {

    /**
     * IInitProgressDelegate
     *
     */
    public interface IInitProgressDelegate {
        void onInitStart();

        void onInitProgress(int p);

        void onInitSucceed();

        void onInitFailed(int errorCode);
    }

    /**
     * IswitchCameraDelegate
     *
     */
    public interface ISwitchCameraDelegate {
        void onSwitchToCameraSucceed(String uid);

        void onSwitchToCameraFailed(String uid);

        void onNeedInitCamera(String uid);

        void onNeedUpdateCamera(String uid);
    }

    private static HZCameraEnv sInstance = null;

    // Set by the method "setup", which must be called first.
    static WeakReference<Context> appContext;

    private IInitProgressDelegate initProgressDelegate;

    public static HZCameraEnv sharedEnv() {
        synchronized (HZCameraEnv.class) {
            if (sInstance == null) {
                sInstance = new HZCameraEnv();
            }
        }
        return sInstance;
    }

    private HZCameraEnv() {
    }

    /**
     * Setup camera environment. Call this method before any other method usage.
     *
     * @param context
     */
    public static void setup(Context context) {

        Log.w("HZCameraEnv", "============> HZCameraSDK version: " + version());

        if (context == null) {
            // The version line is logged before this check, so it appears even when setup fails.
            throw new RuntimeException("Setup camera needs a context, but receive null input.");
        }

        // The application context is kept instead of the caller's, so no Activity is held by this
        // static field.
        appContext = new WeakReference<>(context.getApplicationContext());

        // Load library
        System.loadLibrary("HZCamera");

        // Create CameraStateObserver
        HZCameraStateObserver.sharedObserver();

        // Set total available memory size
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        mgr.getMemoryInfo(memInfo);
        // Total memory is passed in decimal gigabytes, for example 4,000,000,000 bytes becomes
        // 4.0.
        HZPhotoProcessor.setTotalAvailableMemSize(HZCameraEnv.toGigabytes(memInfo.totalMem));
    }

    /**
     * @return SDK_version
     */
    public static String version() {

        return String.format("%s_%s", "1.8.1", "28");
    }

    /**
     * Initialize camera devices. (If has new version, updating.)
     */
    public void initCamera(IInitProgressDelegate delegate) {
        Context context = appContext.get();

        // This is the free space on the data partition in gigabytes. Without a context it stays 0,
        // which fails the threshold below.
        float remainderSpace = 0.0F;
        if (context == null) {
            remainderSpace = 0.0F;
        } else {
            File file = Environment.getDataDirectory();
            StatFs statfs = new StatFs(file.getPath());
            long blockSize = statfs.getBlockSizeLong();
            long availableBlocks = statfs.getAvailableBlocksLong();
            remainderSpace = toGigabytes(blockSize * availableBlocks);
        }

        // The comparison is strict, so exactly 1.5 GB free is rejected with 2003.
        if (remainderSpace > 1.5) {
            // The delegate is stored only on this path, so setup progress reaches it through the
            // processor callbacks. The low-space path calls it directly and leaves the stored
            // delegate unchanged.
            setInitProgressDelegate(delegate);
            HZPhotoProcessor processor = HZPhotoProcessor.sharedProcessor();
            // The latest version known for the processor's device id is what gets installed, and
            // this object receives the setup callbacks.
            processor.setupProcessor(
                    VersionStore.getInstance(context).getLatestVersion(processor.deviceId()), this);
        } else {
            if (delegate != null) {
                delegate.onInitFailed(2003);
            }
        }
    }

    @Override
    public void onProcessorSetupStart(String uid) {
        if (this.initProgressDelegate != null) {
            this.initProgressDelegate.onInitStart();
        }
    }

    @Override
    public void onProcessorSetupProgress(String uid, int progress) {
        if (this.initProgressDelegate != null) {
            this.initProgressDelegate.onInitProgress(progress);
        }
    }

    @Override
    public void onProcessorSetupSucceed(String uid, String version) {
        // Save version
        if (appContext != null) {
            Context context = appContext.get();
            if (context != null) {
                VersionStore.getInstance(context).saveCurrentVersion(uid, version);
            }
        }

        if (this.initProgressDelegate != null) {
            this.initProgressDelegate.onInitSucceed();
        }
    }

    @Override
    public void onProcessorSetupFailed(String uid) {
        if (this.initProgressDelegate != null) {
            // Code 2000 is reported for a processor setup failure, and 2003 for too little
            // storage.
            this.initProgressDelegate.onInitFailed(2000);
        }
    }

    /**
     * Sets setInitProgressDelegate
     *
     * @param delegate
     */
    public void setInitProgressDelegate(IInitProgressDelegate delegate) {
        this.initProgressDelegate = delegate;
    }

    /**
     * Switch to camera
     *
     * @param uid
     * @param delegate
     */
    public void switchToCamera(String uid, ISwitchCameraDelegate delegate) {
        switchToCamera(uid, delegate, false);
    }

    /**
     * Switch to deivece
     *
     * @param uid                camera name
     * @param delegate
     * @param removePurpleEdge set removePurpleEdge or not
     */
    public void switchToCamera(final String uid, final ISwitchCameraDelegate delegate, boolean removePurpleEdge) {
        // A null or empty uid fails before the processor is switched, so the previous device stays
        // active.
        if (TextUtils.isEmpty(uid)) {
            if (delegate != null) {
                String msg = "Switch camera: [" + uid + "]  failed.";

                delegate.onSwitchToCameraFailed(uid);
            }
            return;
        }

        // The env path is null when the context is gone.
        HZPhotoProcessor.switchToDevice(getProcessorEnvPath(), uid)
                .needRemovePurpleEdge(removePurpleEdge);

        String s = HZCameraConfigure.sharedConfigure().getCameraParams();
        // When params are already loaded (by the connect), the version they carry is recorded as
        // the camera's latest, as the load below does, and the result is reported at once.
        if (!TextUtils.isEmpty(s)) {
            // The params string is passed as the version to store.
            saveLatestVersion(uid, s);
            notifySwitchResult(uid, delegate);
        } else {
            // Load the camera params first, the callback reports the switch result afterwards
            HZCameraConfigure.sharedConfigure().loadParams(new SwitchCameraCallback(this, uid, delegate));
        }
    }

    /**
     * deleteCamera
     *
     * @param uid
     * @return true if the camera environment was removed
     */
    public static boolean deleteCamera(String uid) {
        Context context;
        if (appContext != null && (context = appContext.get()) != null) {
            // Clearing the current version to an empty string makes the next notifySwitchResult
            // for this uid report onNeedInitCamera.
            VersionStore.getInstance(context).saveCurrentVersion(uid, "");
            HZPhotoProcessor.sharedProcessor()
                    .removeProcessorEnv(getProcessorEnvPath(), uid);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the latest known version of a camera, ignoring empty versions.
     */
    static void saveLatestVersion(String uid, String version) {
        if (appContext != null) {
            Context context = appContext.get();
            // Empty versions are skipped, so a missing value never overwrites a known latest
            // version.
            if (context != null && !TextUtils.isEmpty(version)) {
                VersionStore.getInstance(context).saveLatestVersion(uid, version);
            }
        }
    }


    ///////////////////////////
    // Private
    ///////////////////////////
    static void notifySwitchResult(String uid,
            ISwitchCameraDelegate delegate) {

        // The checks run in order. An empty current version gives onNeedInitCamera. Otherwise,
        // current differing from latest gives onNeedUpdateCamera, for example "1.2" against "1.3".
        // Otherwise the switch succeeds. A missing context or an unsupported uid leaves both flags
        // false, so the result is success.
        boolean needSetup = false;
        if (appContext != null) {
            Context context = appContext.get();
            if (context != null && isCameraSupported(uid)) {
                String currentVersion = VersionStore.getInstance(context)
                        .getCurrentVersion(uid);
                needSetup = TextUtils.isEmpty(currentVersion);
            }
        }

        if (needSetup) {
            if (delegate != null) {
                String msg = "Need setup camera: [" + uid + "].";
                delegate.onNeedInitCamera(uid);
            }
        } else {
            boolean needUpdate = false;
            if (appContext != null) {
                Context context = appContext.get();
                if (context != null && isCameraSupported(uid)) {
                    VersionStore store = VersionStore.getInstance(
                            context);
                    String currentVersion = store.getCurrentVersion(uid);
                    String latestVersion = store.getLatestVersion(uid);

                    String msg = "Camera latest version: [" + latestVersion + "], current version: [" + currentVersion + "]";

                    needUpdate = !currentVersion.equals(latestVersion);
                }
            }

            if (needUpdate) {
                if (delegate != null) {
                    String msg = "Need update camera: [" + uid + "].";
                    delegate.onNeedUpdateCamera(uid);
                }
            } else {
                if (delegate != null) {
                    String msg = "Switch camera: [" + uid + "] succeed.";
                    delegate.onSwitchToCameraSucceed(uid);
                }
            }
        }
    }


    /**
     * Returns the "easy_panorama" folder under the app's files directory, or null when no context
     * is available.
     */
    private static String getProcessorEnvPath() {
        String path = null;

        Context context;
        if (appContext != null && (context = appContext.get()) != null) {
            path = new File(context.getFilesDir(), "easy_panorama")
                    .getAbsolutePath();
        }

        return path;
    }

    private static boolean isCameraSupported(String uid) {
        boolean supported = false;
        if (!TextUtils.isEmpty(uid)) {
            supported = ServerConfig.getInstance().isSupportedDevice(uid);
        }

        return supported;
    }

    /**
     * Converts to decimal gigabytes (divides by 10^9) and rounds to two places. For example,
     * 1,234,567,890 bytes gives "1.23", which parses to 1.23f. US symbols keep the decimal point a
     * dot, so Float.valueOf can parse it in any locale.
     */
    private static float toGigabytes(long bytes) {
        DecimalFormat formater = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String s = formater.format(bytes * 1.0 / 1000000000);
        float result = 0.0F;

        try {
            result = Float.valueOf(s);
        } catch (NumberFormatException e) {
            // A value that cannot be parsed yields 0, which initCamera treats as not enough space.
            Log.w("HZCameraEnv", "Format space capacity value failed.");
        }

        return result;
    }
}
