package com.bralelor.camera.library.cameramanager;

/**
 * The camera event a result belongs to, read from the command name by CameraUtils.toCameraEvent.
 */
public enum HZCameraEvent {
    kUnknown,
    kSetWhiteBalance,
    kNotifySystemInformation,
    kSetTakePhotoDelayInterval,
    kTakePhoto,
    kSetSteeringMachinePoint,
    kRequestPhotoResFile,
    kSetSystemTime,
    kRequestPhotoResNameList,
    kDeletePhotoResByNameList,
    kDeleteAllPhotoRes,
    kRequestCalibrationTable,
    kCameraInUsed,
}
