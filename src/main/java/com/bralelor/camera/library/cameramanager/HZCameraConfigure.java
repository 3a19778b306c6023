/*
 * Holds the connected camera's brand, name and params in one process-wide instance, filled by
 * loadParams and emptied by clearParams. loadParams sends a firmware info request through the
 * DeviceConnector. When the answer arrives, the three fields are set together under the instance
 * lock, and the caller is told the params string as the calibration table version. A failed or
 * unsent request reaches only the caller's failure method, and the fields keep their previous
 * values.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.ReadFirmwareInfoRequest;
import com.bralelor.camera.library.connection.DeviceConnector;

/**
 * The connected camera's brand, name and params, read from its firmware info on each connect.
 */
public class HZCameraConfigure {

    /** Told the calibration table version once the params are loaded, or that loading failed. */
    public interface ICalibrationTableInfoUpdated {
        void onCaliTableVersionReceived(String version);

        void onUpdateCaliTableVersionFailed();
    }

    private static HZCameraConfigure instance;

    private String cameraBrand;
    private String cameraName;
    private String cameraParams;

    public static HZCameraConfigure sharedConfigure() {
        // Locking on the class keeps two first callers from each creating an instance.
        synchronized (HZCameraConfigure.class) {
            if (instance == null) {
                instance = new HZCameraConfigure();
            }
        }
        return instance;
    }

    private HZCameraConfigure() {
    }

    public String getCameraBrand() {
        return cameraBrand;
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getCameraParams() {
        return cameraParams;
    }

    /**
     * Takes the same instance lock as the update in loadParams, so a clear and an update do not
     * interleave.
     */
    public synchronized void clearParams() {
        cameraBrand = null;
        cameraName = null;
        cameraParams = null;
    }

    public void loadParams(final ICalibrationTableInfoUpdated callback) {
        final HZFirmwareManager.HZIReadFirmwareInfoCallback reader = new HZFirmwareManager.HZIReadFirmwareInfoCallback() {
            @Override
            public void onFirmwareInfoReceived(HZFirmwareInfoModel model) {
                synchronized (HZCameraConfigure.this) {
                    cameraBrand = model.mManufacturer;
                    cameraName = model.mDeviceModel;
                    // packageName is both stored as the params and passed on as the calibration
                    // table version.
                    cameraParams = model.packageName;
                }
                if (callback != null) {
                    callback.onCaliTableVersionReceived(model.packageName);
                }
            }

            // Success carries no data here, because the values arrive through
            // onFirmwareInfoReceived just before it.
            @Override
            public void onSucceed(HZCameraEvent event) {
            }

            @Override
            public void onFailed(HZCameraEvent event, int errorCode) {
                if (callback != null) {
                    callback.onUpdateCaliTableVersionFailed();
                }
            }
        };
        // reader serves as both the read callback and the failure callback, so a send failure
        // (2000) and an unusable answer (2002) both end in onUpdateCaliTableVersionFailed.
        DeviceConnector.getInstance().sendCommand(new ReadFirmwareInfoRequest(),
                new FirmwareInfoResponseHandler(HZFirmwareManager.sharedManager(), reader, reader));
    }
}
