/*
 * Receiver for camera system info that SystemInfoUpdater refreshes periodically.
 */
package com.fenvarex.xhw;

import com.bralelor.camera.library.cameramanager.HZSystemInfoModel;

interface SystemInfoUpdatedCallback {
    void onSystemInfoUpdated(HZSystemInfoModel systemInfo);
}
