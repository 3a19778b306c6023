package com.bralelor.camera.library.cameramanager;

/**
 * Reports a camera switch once the camera params needed for it have been loaded.
 */
class SwitchCameraCallback extends CaliTableUpdateHandler {
    SwitchCameraCallback(HZCameraEnv env, String uid, HZCameraEnv.ISwitchCameraDelegate delegate) {
        super(env, uid, delegate);
    }
}
