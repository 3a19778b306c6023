/*
 * Completes a camera switch once the calibration table version query ends: on success it first
 * saves the received version alongside the stored one, and in both outcomes it then reports the
 * switch result to the stored delegate.
 */
package com.bralelor.camera.library.cameramanager;

class CaliTableUpdateHandler implements HZCameraConfigure.ICalibrationTableInfoUpdated {
    final String calibrationVersion;
    final HZCameraEnv.ISwitchCameraDelegate switchDelegate;

    CaliTableUpdateHandler(HZCameraEnv env, String version, HZCameraEnv.ISwitchCameraDelegate delegate) {
        calibrationVersion = version;
        switchDelegate = delegate;
    }

    @Override
    public void onCaliTableVersionReceived(String version) {
        HZCameraEnv.saveLatestVersion(calibrationVersion, version);
        HZCameraEnv.notifySwitchResult(calibrationVersion, switchDelegate);
    }

    @Override
    public void onUpdateCaliTableVersionFailed() {
        HZCameraEnv.notifySwitchResult(calibrationVersion, switchDelegate);
    }
}
