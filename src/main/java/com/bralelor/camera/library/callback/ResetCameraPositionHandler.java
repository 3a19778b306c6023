/*
 * Turns "setSteeringPosition" notifications into rotation start and end callbacks on the
 * reset-position delegate. With no delegate, every packet is ignored.
 */
package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.protocol.BasePacket;
import com.bralelor.camera.library.protocol.NotificationPacket;
import com.bralelor.camera.library.protocol.Protocol;

public class ResetCameraPositionHandler extends BaseHandler {

    private HZCameraManager.HZIResetCameraPositionDelegate delegate = null;

    public ResetCameraPositionHandler(HZCameraManager.HZIResetCameraPositionDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    /**
     * Only type 5 packets are cast to NotificationPacket, and every packet is cast to BasePacket
     * first. A tagSteering of 1028 reports the start and returns false. Any other value, including
     * a missing key (optInt gives 0), reports the end and returns true.
     */
    @Override
    public boolean handle(Protocol.Packet package_) {
        boolean handled = false;
        if (delegate != null) {
            BasePacket basePacket = (BasePacket) package_;
            if (basePacket.getType() == 5) {
                NotificationPacket notification = (NotificationPacket) basePacket;
                if (notification.getName().equals("setSteeringPosition")) {
                    int querySteering = notification.params.optInt("tagSteering");
                    if (querySteering == 1028) {
                        delegate.onRotateStart();
                    } else {
                        handled = true;
                        delegate.onRotateEnd();
                    }
                }
            }
        }

        return handled;
    }
}
