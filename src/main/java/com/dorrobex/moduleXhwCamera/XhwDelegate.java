/*
 * When the host application is created, passes its context to the camera library's environment
 * setup, preparing that library for later use.
 */
package com.dorrobex.moduleXhwCamera;

import android.content.Context;

import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class XhwDelegate extends ApplicationDelegate {

    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        HZCameraEnv.setup(context);
    }
}
