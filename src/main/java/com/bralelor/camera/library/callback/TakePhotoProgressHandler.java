/*
 * Maps three kinds of type 5 notification onto the take-photo progress delegate. "setSteeringInfo"
 * becomes onValidateLight with a steering position, "setPictureStatus" becomes onCapture with the
 * picture path, its zero-based index and a success flag, and "takePhoto" becomes a start or end
 * call. Only the end of a take-photo sequence returns true; every other packet, including the
 * capture reports, returns false. Nothing is dispatched when the delegate is null.
 */
package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.protocol.BasePacket;
import com.bralelor.camera.library.protocol.NotificationPacket;
import com.bralelor.camera.library.protocol.Protocol;

public class TakePhotoProgressHandler extends BaseHandler {

    private HZCameraManager.HZITakePhotoProgressDelegate delegate = null;

    public TakePhotoProgressHandler(HZCameraManager.HZITakePhotoProgressDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public boolean handle(Protocol.Packet package_) {
        boolean handled = false;
        if (delegate != null) {
            BasePacket basePacket = (BasePacket) package_;
            if (basePacket.getType() == 5) {
                NotificationPacket notification = (NotificationPacket) basePacket;
                if (notification.getName().equals("setSteeringInfo")) {
                    // The raw value is compared against each of the four positions' getValue. A
                    // value matching none of them, such as a missing key read as 0 that matches no
                    // position, is reported as kUnknown.
                    int turnPosition = notification.params.optInt("turnPosition");
                    HZCameraSettings.HZSteeringEnginePosition startPosition = HZCameraSettings.HZSteeringEnginePosition.kUnknown;
                    if (turnPosition == HZCameraSettings.HZSteeringEnginePosition.kPosition1.getValue()) {
                        startPosition = HZCameraSettings.HZSteeringEnginePosition.kPosition1;
                    } else if (turnPosition == HZCameraSettings.HZSteeringEnginePosition.kPosition2.getValue()) {
                        startPosition = HZCameraSettings.HZSteeringEnginePosition.kPosition2;
                    } else if (turnPosition == HZCameraSettings.HZSteeringEnginePosition.kPosition3.getValue()) {
                        startPosition = HZCameraSettings.HZSteeringEnginePosition.kPosition3;
                    } else if (turnPosition == HZCameraSettings.HZSteeringEnginePosition.kPosition4.getValue()) {
                        startPosition = HZCameraSettings.HZSteeringEnginePosition.kPosition4;
                    }
                    delegate.onValidateLight(startPosition);
                } else if (notification.getName().equals("setPictureStatus")) {
                    String filePath = notification.params.optString("pictureAddress");
                    String fileName = notification.params.optString("pictureName");
                    // Counts as success only when pictureStatus is exactly 1; a missing key
                    // defaults to 0 and gives false.
                    boolean success = notification.params.optInt("pictureStatus", 0) == 1;
                    // "IMG_2" gives index 1; a name without a numeric suffix gives -1.
                    int fileIndex = PanoramaPhotoResource.parseFileIndex(fileName);
                    delegate.onCapture(filePath, fileIndex, success);
                } else if (notification.getName().equals("takePhoto")) {
                    int take = notification.params.optInt("tagPhoto");
                    // As with steering, 1028 signals the start; any other value, including a
                    // missing tag, ends the sequence and marks the packet handled.
                    if (take == 1028) {
                        delegate.onTakePhotoStart();
                    } else {
                        handled = true;
                        delegate.onTakePhotoEnd();
                    }
                }
            }
        }

        return handled;
    }
}
