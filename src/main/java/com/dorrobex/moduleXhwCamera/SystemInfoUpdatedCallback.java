/*
 * Lets SystemInfoUpdater pass each fetched camera system info snapshot to its listener.
 */
package com.dorrobex.moduleXhwCamera;

import com.bralelor.camera.library.cameramanager.HZSystemInfoModel;

interface SystemInfoUpdatedCallback {
    void onSystemInfoUpdated(HZSystemInfoModel systemInfo);
}
