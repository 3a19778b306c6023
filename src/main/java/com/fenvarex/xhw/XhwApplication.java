/*
 * Hands the given Application to HZCameraEnv.setup to prepare the camera library.
 */
package com.fenvarex.xhw;

import android.app.Application;

import com.bralelor.camera.library.cameramanager.HZCameraEnv;

public class XhwApplication {
    public void init(Application app) {
        HZCameraEnv.setup(app);
    }
}
