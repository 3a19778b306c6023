/*
 * Exposes camera operations by building command objects and sending them through the shared
 * DeviceConnector, each with a handler that turns responses into the caller's callback. Panorama
 * preview downloads use PhotoDownloadTask. It sends one PhotoFileCommand per image and sends the
 * next only after the previous file response arrives, then reports a single overall result.
 * PhotoFileHelper builds save paths that must stay inside the chosen directory and writes camera
 * brand and name into each saved photo. Several request methods return silently without calling
 * back when their inputs are missing.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.bralelor.camera.library.callback.BaseHandler;
import com.bralelor.camera.library.callback.CommandResultHandler;
import com.bralelor.camera.library.callback.PanoramaPhotoResource;
import com.bralelor.camera.library.callback.ResetCameraPositionHandler;
import com.bralelor.camera.library.callback.TakePhotoProgressHandler;
import com.bralelor.camera.library.command.CalibrationTableCommand;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.command.DeleteAllPhotosCommand;
import com.bralelor.camera.library.command.DeletePartFileCommand;
import com.bralelor.camera.library.command.PhotoFileCommand;
import com.bralelor.camera.library.command.PhotoNameListCommand;
import com.bralelor.camera.library.command.ResetCameraPositionCommand;
import com.bralelor.camera.library.command.TakePhotoCommand;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.DeviceRequest;
import com.bralelor.camera.library.connection.FileResponse;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Response;
import com.bralelor.camera.library.connection.ResponseParser;
import com.bralelor.camera.library.photoprocessor.HZDefaultPhotoExifHelper;
import com.bralelor.camera.library.util.FileTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>HZCameraManager (manager camera operation command)</p>
 * HZCameraManager: camera manager, such as taking, listing, downloading and deleting pictures.
 *
 */
public class HZCameraManager {

    private static HZCameraManager sInstance = null;

    private DeviceConnector commandManager;

    public static HZCameraManager sharedManager() {
        synchronized (HZCameraManager.class) {
            if (sInstance == null) {
                sInstance = new HZCameraManager();
            }
        }
        return sInstance;
    }

    private HZCameraManager() {
        // This is the same DeviceConnector instance that HZCameraConnector manages, so commands
        // only reach a camera once that connector is connected.
        this.commandManager = DeviceConnector.getInstance();
    }

    /**
     * Take panoramic picture
     *
     * @param interval delay within 3/5/10 seconds
     * @param progressDelegate
     */
    public void takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval interval,
            HZITakePhotoProgressDelegate progressDelegate) {

        this.takePhoto(interval, null, progressDelegate);
    }

    /**
     * Take panoramic picture
     *
     * @param interval
     * @param gpsData
     * @param progressDelegate
     */
    public void takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval interval, HZGPSData gpsData,
            HZITakePhotoProgressDelegate progressDelegate) {

        TakePhotoCommand command;
        // Without GPS data the delay-only command is used, so no location fields are sent.
        if (gpsData == null) {
            command = new TakePhotoCommand(interval.getValue());
        } else {
            command = new TakePhotoCommand(interval.getValue(),
                    gpsData.mLatitudeStr,
                    gpsData.mLongitudeStr,
                    gpsData.mAltitude);
        }

        this.commandManager.sendCommand(command,
                new TakePhotoProgressHandler(progressDelegate));
    }

    /**
     * Deletes all PhotoFileList
     *
     * @param resultCallback
     */
    public void deleteAllPhotoResList(HZICommandCommonResultCallback resultCallback) {
        DeleteAllPhotosCommand command = new DeleteAllPhotosCommand();
        this.commandManager.sendCommand(command, new CommandResultHandler(resultCallback));
    }

    /**
     * Delete PhotoResList
     *
     * @param fileNames
     * @param resultCallback
     */
    public void deletePhotoResList(ArrayList<String> fileNames,
            HZICommandCommonResultCallback resultCallback) {

        // A null list sends nothing, and resultCallback is never called.
        if (fileNames != null) {
            DeletePartFileCommand command = new DeletePartFileCommand(fileNames);
            this.commandManager.sendCommand(command, new CommandResultHandler(resultCallback));
        }
    }

    /**
     * Gets PhotoFileList
     *
     * @param callback
     */
    public void requestPhotoResNameList(HZIPhotoNameListCallback callback) {
        PhotoNameListCommand command = new PhotoNameListCommand();
        this.commandManager.sendCommand(command, new PhotoNameListHandler(callback));
    }

    /**
     * Gets PhotoFile
     *
     * @param source      PhotoPath
     * @param index       photoIndex
     * @param destination where the downloaded photo is saved
     */
    public void requestPhotoResFile(String source, int index,
            String destination, HZICommandCommonResultCallback resultCallback) {

        // An empty destination sends nothing and never calls back.
        if (!TextUtils.isEmpty(destination)) {
            // The camera file name is one-based, so index 0 requests "IMG_1".
            String fileName = "IMG_" + (index + 1);
            PhotoFileCommand command = new PhotoFileCommand(source, fileName);
            this.commandManager.sendCommand(command, new ResourceResultHandler(resultCallback,
                    PhotoFileHelper.ResourceType.kImage, destination, resultCallback));
        }
    }

    /**
     * Get PhotoPreviewFileList
     *
     * @param source      PhotoPath
     * @param destination where the downloaded photos are saved
     */
    public void requestPhotoRes(String source,
            String destination, HZICommandWithTimeoutResultCallback resultCallback) {

        // Both source and destination are required. Otherwise no task is created and the callback
        // is never called.
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(destination)) {
            PanoramaPhotoResource panoramaPhotoResource = new PanoramaPhotoResource(source);
            PhotoDownloadTask downloadTask = new PhotoDownloadTask(
                    this.commandManager,
                    panoramaPhotoResource,
                    destination,
                    resultCallback);

            // Only the first request is sent here; each later one is sent from handleResponse
            // after the previous file arrives.
            downloadTask.start();
        }
    }

    /**
     * Request calibration table
     *
     * @param destination
     * @param cameraUid
     * @param resultCallback
     */
    public void requestCalibrationTable(String destination, String cameraUid,
            HZICommandCommonResultCallback resultCallback) {

        if (!TextUtils.isEmpty(destination)) {
            CalibrationTableCommand command = new CalibrationTableCommand(cameraUid);
            this.commandManager.sendCommand(command, new ResourceResultHandler(resultCallback,
                    PhotoFileHelper.ResourceType.kCalibrationTable, destination, resultCallback));
        }
    }

    /**
     * Send firmware to camera
     *
     * @param firmFilePath
     * @param resultCallback
     */
    public void sendFirmware(String firmFilePath, HZIFileTransferResultCallback resultCallback) {
        HZFirmwareManager.sharedManager().sendFirmware(firmFilePath, resultCallback);
    }

    /**
     * Send firmware to camera
     *
     * @param srcStream
     * @param resultCallback
     */
    public void sendFirmware(InputStream srcStream, HZIFileTransferResultCallback resultCallback) {
        HZFirmwareManager.sharedManager().sendFirmware(srcStream, resultCallback);
    }

    /**
     * Reset camera position to default position.
     *
     * @param resultCallback
     */
    public void resetCameraPosition(HZIResetCameraPositionDelegate resultCallback) {

        ResetCameraPositionCommand command = new ResetCameraPositionCommand(HZCameraSettings.HZSteeringEnginePosition.kPosition1.getValue(), 2000);
        this.commandManager.sendCommand(command, new ResetCameraPositionHandler(resultCallback));
    }

    ///////////////////////////
    // Inner Class - PhotoDownloadTask
    ///////////////////////////
    private static class PhotoDownloadTask extends BaseHandler {

        /**
         * The connector is held weakly. If it is gone, downloadPhotoAt stops the chain without any
         * callback.
         */
        private WeakReference<DeviceConnector> connectorRef;
        private PanoramaPhotoResource photoResource;
        private HZICommandWithTimeoutResultCallback callback;
        private String saveDir;

        /**
         * Once any file fails to save, this stays false. Remaining files are still fetched, and
         * the final report is failure.
         */
        private boolean success = true;
        private int index = 0;
        private ArrayList<DeviceRequest> requests;

        PhotoDownloadTask(DeviceConnector connectionManager,
                PanoramaPhotoResource photoResource,
                String saveDir,
                HZICommandWithTimeoutResultCallback callback) {

            super(callback);

            // If the resource name or saveDir is empty or the connector is null, requests stays
            // null and start does nothing.
            if (!TextUtils.isEmpty(photoResource.getName()) && !TextUtils.isEmpty(saveDir)) {
                this.photoResource = photoResource;
                if (connectionManager != null) {
                    this.connectorRef = new WeakReference<>(connectionManager);
                    this.saveDir = saveDir;
                    this.callback = callback;

                    ArrayList<String> fileNameList = this.photoResource.getImageNames();
                    final int fileCount = fileNameList.size();
                    this.requests = new ArrayList<>();
                    // One request is built per image name, in the order getImageNames returns
                    // them.
                    for (int i = 0; i < fileCount; i++) {
                        this.requests.add(
                                new PhotoFileCommand(photoResource.getName(), fileNameList.get(i)));
                    }
                }
            }
        }

        public void start() {
            // With no requests, nothing is sent and the callback is never reached.
            if (this.requests != null && this.requests.size() > 0) {
                this.index = 0;
                this.downloadPhotoAt(index);
            }
        }

        @Override
        public void onTimeout(String uid) {
            if (this.callback != null) {
                HZCameraEvent uuid = CameraUtils.toCameraEvent(uid);
                this.callback.onTimeout(uuid);
            }
        }

        @Override
        public boolean handleResponse(ResponseParser.Result result) {
            Response response = (Response) result;
            HZCameraEvent uuid = CameraUtils.toCameraEvent(response.getName());

            // 6: file response
            if (response.getType() == 6) {
                FileResponse fileResponse = (FileResponse) response;

                String str = "Download photo: " + fileResponse.md5;

                // The saved name comes from the response's md5 field through photoBaseName. The
                // file goes in a subfolder named by the response's fileName.
                String photoFileName = PanoramaPhotoResource.photoBaseName(fileResponse.md5) + ".jpg";
                String photoPath = PhotoFileHelper.buildPhotoPath(
                        this.saveDir, fileResponse.fileName, photoFileName);

                // The index moves forward before the write, so a failed file still counts and the
                // chain does not stall.
                this.index++;
                // A null path, meaning a name that is blank or escapes saveDir, counts as a
                // failure just like a failed write.
                if (photoPath == null || !FileTool.writeBytes(fileResponse.fileData, photoPath)) {
                    this.success = false;
                } else {
                    HZCameraManager.PhotoFileHelper.writeCameraInfoExif(photoPath);
                }

                // After the last response, exactly one result is reported: success, or 2001 if any
                // file failed.
                if (this.index == this.requests.size()) {
                    if (this.callback != null) {
                        if (this.success) {
                            this.callback.onSucceed(uuid);
                        } else {
                            this.callback.onFailed(uuid, 2001);
                        }
                    }
                } else {
                    // Sending the next request only now keeps the downloads strictly one at a
                    // time.
                    this.downloadPhotoAt(this.index);
                }
            }

            return true;
        }

        private void downloadPhotoAt(int index) {
            if (this.connectorRef != null) {
                DeviceConnector manager = this.connectorRef.get();
                if (manager != null) {
                    DeviceRequest request = this.requests.get(index);
                    manager.sendCommand(request, this);
                }
            }
        }
    }

    ///////////////////////////
    // Inner Class - PhotoNameListHandler
    ///////////////////////////
    private static class PhotoNameListHandler extends BaseHandler {

        private HZIPhotoNameListCallback callback;

        PhotoNameListHandler(HZIPhotoNameListCallback callback) {
            super(callback);

            this.callback = callback;
        }

        @Override
        public boolean handleResponse(ResponseParser.Result result) {

            // With no callback the response is dropped but still marked handled.
            if (this.callback != null) {
                Response response = (Response) result;

                // 5: JSON object response
                if (response.getType() == 5) {
                    JSONObject json = ((JsonResponse) response).json;
                    // If "fileName" is missing, onPhotoNameListLoaded is skipped but onSucceed is
                    // still called.
                    JSONArray array = json.optJSONArray("fileName");
                    if (array != null) {
                        ArrayList<String> names = new ArrayList<>();
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            String name = array.optString(i);
                            // Empty entries are dropped, so the list can be shorter than the
                            // array.
                            if (!TextUtils.isEmpty(name)) {
                                names.add(name);
                            }
                        }

                        callback.onPhotoNameListLoaded(names);
                    }

                    HZCameraEvent cameraEvent = CameraUtils.toCameraEvent(response.getName());
                    this.callback.onSucceed(cameraEvent);
                }
            }

            return true;
        }
    }

    ///////////////////////////
    // Inner Class - PhotoFileHelper
    ///////////////////////////
    static class PhotoFileHelper {

        enum ResourceType {
            kImage,
            kCalibrationTable,
            kOthers,
        }

        static String buildPhotoPath(String saveDir, String dirName, String fileName) {
            String path = null;
            // The file name must be non-blank. The joined path is then rejected if it escapes
            // saveDir, for example when dirName is "../other".
            if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileName.trim())) {
                path = FileTool.joinPath(saveDir, dirName);
                path = FileTool.joinPath(path, fileName);
                if (path != null && !isInsideDir(saveDir, path)) {
                    path = null;
                }
            }

            return path;
        }

        private static boolean isInsideDir(String baseDir, String path) {
            try {
                // Canonical paths resolve ".." and symlinks. The trailing separator stops
                // "/data/pics2" from counting as inside "/data/pics". A null baseDir becomes the
                // current directory.
                String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            } catch (IOException e) {
                // If the paths cannot be resolved, the target is treated as outside, so
                // buildPhotoPath returns null.
                return false;
            }
        }

        /**
         * Brand and name come from the currently loaded camera params.
         */
        static void writeCameraInfoExif(String photoPath) {
            String cameraBrand = HZCameraConfigure.sharedConfigure().getCameraBrand();
            String cameraName = HZCameraConfigure.sharedConfigure().getCameraName();

            new HZDefaultPhotoExifHelper().writeXHWCameraInfo(photoPath, cameraBrand, cameraName);
        }
    }

    ///////////////////////////
    // Callback protocol
    ///////////////////////////
    public interface HZITakePhotoProgressDelegate
            extends HZICameraCommandResultCallback.IFailureCallback {

        void onTakePhotoStart();

        void onTakePhotoEnd();

        void onCapture(String photoName, int current, boolean isTravelling);

        void onValidateLight(HZCameraSettings.HZSteeringEnginePosition position);
    }

    public interface HZIResetCameraPositionDelegate
            extends HZICameraCommandResultCallback.IFailureCallback {

        void onRotateStart();
        void onRotateEnd();
    }

    public interface HZIPhotoNameListCallback
            extends HZICommandCommonResultCallback {

        void onPhotoNameListLoaded(ArrayList<String> fileNameList);
    }

    /**
     * GPS information
     *
     */
    public static class HZGPSData {
        /**
         * These defaults are sent as-is when the caller leaves fields unset.
         */
        public String mLatitudeStr = "";
        public String mLongitudeStr = "";
        public int mAltitude = 0;
    }
}
