/*
 * Central entry point for firmware work on the connected camera. It reads the current firmware
 * info, decides from a downloaded version list whether a newer release applies, builds download
 * addresses and streams a package file to the device. checkFirmwareState wraps the caller's
 * callback in a FirmwareUpgradeChecker, which receives the info reply and calls back into the
 * package-private helpers here to parse the list and pick a version. All requests go through the
 * DeviceConnector captured when the shared instance is created.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.command.FirmwareTransferRequest;
import com.bralelor.camera.library.command.ReadFirmwareInfoRequest;
import com.bralelor.camera.library.connection.DeviceConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HZFirmwareManager {

    public interface HZIReadFirmwareInfoCallback extends HZICommandCommonResultCallback {
        void onFirmwareInfoReceived(HZFirmwareInfoModel model);
    }

    public interface HZIFirmwareStateCallback {
        void onNeedUpgradeTo(VersionModel model);
    }

    public static class VersionModel {
        public String mVersion;
        public boolean mIsForceUpgrade = false;
        public boolean mIsCompatibleVersion = false;
        public String mFirmwareReleaseNotes;
        public String mFileName;
    }

    /**
     * Captured once in the private constructor; every command sent by this class goes through it.
     */
    private DeviceConnector requestClient;

    private static HZFirmwareManager instance;

    private HZFirmwareManager() {
        requestClient = DeviceConnector.getInstance();
    }

    /**
     * Lazily creates the one shared instance under a class lock, so concurrent first calls get the
     * same object.
     */
    public static HZFirmwareManager sharedManager() {
        synchronized (HZCameraSettings.class) {
            if (instance == null) {
                instance = new HZFirmwareManager();
            }
        }
        return instance;
    }

    /**
     * 获取固件信息，判断是否有新的固件，并调用回调告知调用者
     */
    public void checkFirmwareState(byte[] uri, HZIFirmwareStateCallback callback) {

        // The byte array is the raw version list JSON; it is only parsed after the device reports
        // its current version.
        FirmwareUpgradeChecker checker = new FirmwareUpgradeChecker(this, callback, uri);
        getFirmwareInfo(checker);
    }

    /**
     * 获取当前固件信息
     * @param callback  获取结果回调
     */
    public void getFirmwareInfo(final HZIReadFirmwareInfoCallback callback) {
        ReadFirmwareInfoRequest req = new ReadFirmwareInfoRequest();
        requestClient.sendCommand(req, new FirmwareInfoResponseHandler(this, callback, callback));
    }

    /**
     * 获取固件包文件地址信息。
     */
    public String firmwareVersionAddress() {
        return "https://mobile.vendor.example/firmware/vendor_firmware_pkg_version.json";
    }

    /*
     * 通过版本字符串，获取固件包地址信息
     * */
    public String firmwareAddress(String firmwareVersion) {
        // A null or empty version yields null instead of an address; otherwise the version string
        // is placed between a fixed prefix and ".zip".
        if (TextUtils.isEmpty(firmwareVersion)) {
            return null;
        }

        return "https://mobile.vendor.example/firmware/" + firmwareVersion + ".zip";
    }

    public void sendFirmware(String uri, final HZIFileTransferResultCallback callback) {
        // A null or empty path, or a file that cannot be opened, ends here without sending
        // anything and without calling the callback.
        if (!TextUtils.isEmpty(uri)) {
            FileInputStream fileIn;
            try {
                fileIn = new FileInputStream(new File(uri));
            } catch (FileNotFoundException e) {
                fileIn = null;
                Log.w("HZFirmwareManager", "Try to transfer empty file.");
            }

            if (fileIn != null) {
                // The opened stream is passed to FirmwareStreamTransferCallback together with the
                // caller's callback, so the wrapper holds both.
                sendFirmware(fileIn, new FirmwareStreamTransferCallback(this, callback, fileIn));
            }
        }
    }

    public void sendFirmware(InputStream target, final HZIFileTransferResultCallback callback) {
        if (target != null) {
            long length;
            try {
                // The declared transfer length is whatever available() reports at this point; an
                // IOException is only logged, and the callback is never invoked.
                length = target.available();
                FirmwareTransferRequest request = new FirmwareTransferRequest(target, length);

                requestClient.sendStreamCommand(request, new com.bralelor.camera.library.callback.TransferResultCallback(callback));
            } catch (IOException e) {
                Log.w("HZFirmwareManager", "Transfer firmware package failed.");
            }
        }
    }

    /**
     * 找到版本列表中，主版本号与 currentVersion 相同，并且版本号最高的固件版本
     */
    VersionModel findMatchingVersion(List<VersionModel> versions, String currentVersion) {
        // The currentVersion argument is a major version as produced by extractMajorVersion, not a
        // full version. The first entry whose leading dot part equals it is taken, then replaced
        // by any later entry that CameraUtils.isVersionGreater ranks higher.
        VersionModel highestFirmware = null;
        if (versions != null && versions.size() > 0
                && !TextUtils.isEmpty(currentVersion)) {

            for(VersionModel cur : versions) {
                String version = cur.mVersion;
                if (TextUtils.isEmpty(version)) {
                    continue;
                }

                String[] p = version.trim().split("\\.");
                if (p.length < 1 || !p[0].equals(currentVersion)
                        || (highestFirmware != null && !CameraUtils.isVersionGreater(version, highestFirmware.mVersion))) {
                    continue;
                }

                // For major 2 and entries 2.1, 3.0, 2.4, 2.3 the result is 2.4; a null or empty
                // list or an empty major returns null.
                highestFirmware = cur;
            }
        }

        return highestFirmware;
    }

    /**
     * Runs the same scan as findMatchingVersion, but only entries flagged force-upgrade are ever
     * kept, so the result is the highest forced release of that major version, or null.
     */
    VersionModel findForceUpgradeVersion(List<VersionModel> versions, String currentVersion) {
        VersionModel highestFirmware = null;
        if (versions != null && versions.size() > 0
                && !TextUtils.isEmpty(currentVersion)) {

            for(VersionModel cur : versions) {
                String version = cur.mVersion;
                if (TextUtils.isEmpty(version)) {
                    continue;
                }

                String[] p = version.trim().split("\\.");
                if (p.length < 1 || !p[0].equals(currentVersion)
                        || (highestFirmware != null && !CameraUtils.isVersionGreater(version, highestFirmware.mVersion))) {
                    continue;
                }

                if (cur.mIsForceUpgrade) {
                    highestFirmware = cur;
                }
            }
        }

        return highestFirmware;
    }

    VersionModel findCompatibleVersion(List<VersionModel> versions, String currentVersion, String currentFullVersion) {
        VersionModel compatibleFirmware = null;
        if (versions != null && versions.size() > 0
                && !TextUtils.isEmpty(currentVersion)
                && !TextUtils.isEmpty(currentFullVersion)) {

            for(VersionModel cur : versions) {
                String version = cur.mVersion;
                if (TextUtils.isEmpty(version)) {
                    continue;
                }

                String[] p = version.trim().split("\\.");
                // Entries must share the major version and be newer than currentFullVersion. Once
                // a candidate is kept, a later entry replaces it only if the candidate ranks above
                // it, so the lowest qualifying release wins.
                if (p.length < 1 || !p[0].equals(currentVersion)
                        || !CameraUtils.isVersionGreater(version, currentFullVersion)
                        || (compatibleFirmware != null && !CameraUtils.isVersionGreater(compatibleFirmware.mVersion, version))) {
                    continue;
                }

                // Only compatible-flagged entries become candidates. For example, current 2.1.0
                // with compatible 2.4.0 and 2.2.0 and non-compatible 2.3.0 returns 2.2.0.
                if (cur.mIsCompatibleVersion) {
                    compatibleFirmware = cur;
                }
            }
        }

        return compatibleFirmware;
    }

    /**
     * 返回固件主版本号（2.2.5 --> 2）
     */
    String extractMajorVersion(String fullVersion) {
        String majorVersion = null;
        if ( !TextUtils.isEmpty(fullVersion)) {
            String[] parts = fullVersion.trim().split("\\.");
            // The length check covers inputs such as ".", where split drops trailing empty parts
            // and returns no elements; null or empty input also returns null.
            if (parts.length >= 1) {
                majorVersion = parts[0];
            }
        }

        return majorVersion;
    }

    /*
     * 解析固件版本列表 JSON，数组中每项包含：
     * fid、firmware_version、is_force_upgrade、is_compatible_version、release_note、firmware_file_name
     */
    ArrayList<VersionModel> parseVersionList(byte[] bytes) {
        ArrayList<VersionModel> versions = null;
        // Null or empty bytes, a body that is not a JSON object, a missing version array and an
        // empty array all return null, so callers must accept null as well as a list.
        if (bytes != null && bytes.length > 0) {
            String result = new String(bytes, StandardCharsets.UTF_8).trim();
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONArray array = jsonObj.getJSONArray("xhw_firmware_version");
                if (array != null && array.length() > 0) {
                    versions = new ArrayList<>();
                    for (int index = 0; index < array.length(); ++index) {
                        JSONObject object = array.optJSONObject(index);

                        VersionModel item = null;
                        // Array items that are not JSON objects are skipped; missing keys in an
                        // object fall back to empty strings or false.
                        if (object != null) {
                            item = new VersionModel();
                            object.optString("fid", "");
                            item.mVersion = object.optString("firmware_version", "");
                            item.mIsForceUpgrade = object.optBoolean("is_force_upgrade", false);
                            item.mIsCompatibleVersion = object.optBoolean("is_compatible_version", false);
                            item.mFirmwareReleaseNotes = object.optString("release_note", "");
                            item.mFileName = object.optString("firmware_file_name", "");
                        }

                        if (item != null) {
                            versions.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.w("HZFirmwareManager", "Parse firmware version list failed.");
            }
        }

        return versions;
    }
}
