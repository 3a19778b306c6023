/*
 * Decides whether newer firmware should be offered once the camera reports its current firmware
 * info. It uses the version list held as raw bytes and the selection helpers of HZFirmwareManager.
 * Failure, missing info and no-newer outcomes are all reported as onNeedUpgradeTo(null), so
 * callers receive either a model to upgrade to or null.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.bralelor.camera.library.command.CameraUtils;

import java.util.ArrayList;

class FirmwareUpgradeChecker implements HZFirmwareManager.HZIReadFirmwareInfoCallback {
    final HZFirmwareManager manager;
    final HZFirmwareManager.HZIFirmwareStateCallback stateCallback;
    final byte[] firmwareBytes;
    FirmwareUpgradeChecker(HZFirmwareManager manager, HZFirmwareManager.HZIFirmwareStateCallback callback, byte[] uri) {
        this.manager = manager;
        this.stateCallback = callback;
        this.firmwareBytes = uri;
    }

    @Override
    public void onFailed(HZCameraEvent event, int errorCode) {
        stateCallback.onNeedUpgradeTo(null);
    }

    @Override
    public void onSucceed(HZCameraEvent event) {
        // do nothing
    }

    @Override
    public void onFirmwareInfoReceived(HZFirmwareInfoModel model) {
        if (model != null && !TextUtils.isEmpty(model.mFirmwareVersion)) {
            String curVersion = model.mFirmwareVersion;

            String curMajorVersion = manager.extractMajorVersion(curVersion);

            ArrayList<HZFirmwareManager.VersionModel> versions = manager.parseVersionList(firmwareBytes);
            // A compatible release newer than the current one is tried first; only if none exists
            // does the highest release with the same major version become the candidate.
            HZFirmwareManager.VersionModel matched = manager.findCompatibleVersion(versions, curMajorVersion, curVersion);
            if (matched == null) {
                matched = manager.findMatchingVersion(versions, curMajorVersion);
            }

            if (matched != null && CameraUtils.isVersionGreater(matched.mVersion, curVersion)) {
                // When a forced release of the same major version is also newer than the device,
                // its flag is copied onto the chosen model, which mutates that model. For example,
                // current 2.1.0, candidate 2.3.0 and forced 2.2.0 make 2.3.0 a forced upgrade.
                HZFirmwareManager.VersionModel force = manager.findForceUpgradeVersion(versions, curMajorVersion);
                if (force != null && CameraUtils.isVersionGreater(force.mVersion, curVersion)) {
                    matched.mIsForceUpgrade = force.mIsForceUpgrade;
                }

                stateCallback.onNeedUpgradeTo(matched);
            } else {
                stateCallback.onNeedUpgradeTo(null);
            }
        } else {
            stateCallback.onNeedUpgradeTo(null);
        }
    }
}
