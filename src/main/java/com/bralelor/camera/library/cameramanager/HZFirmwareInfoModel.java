/*
 * Holds the identity fields a camera reports about its firmware, parsed from a JSON reply. Missing
 * fields become empty strings, and packageName keeps its built-in default unless the reply's
 * calibration data supplies one.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.bralelor.camera.library.connection.JsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class HZFirmwareInfoModel {

    public String mFirmwareVersion;
    public String mHardWareVersion;
    public String mSNNumber;
    public String mManufacturer;
    public String mDeviceModel;

    String packageName = "littleChart.hz";

    public static HZFirmwareInfoModel fromResponse(JsonResponse response) {
        // A null reply, or a reply without a JSON body, yields null rather than an empty model.
        if (response == null || response.content == null) {
            return null;
        }

        HZFirmwareInfoModel model = new HZFirmwareInfoModel();
        JSONObject jsonBody = response.content;

        model.mFirmwareVersion = jsonBody.optString("FirmwareVersion", "");
        model.mHardWareVersion = jsonBody.optString("hardwareVersion", "");
        model.mSNNumber = jsonBody.optString("SNnum", "");
        model.mManufacturer = jsonBody.optString("manufacturer", "");
        model.mDeviceModel = jsonBody.optString("deviceModel", "");

        JSONArray cali = jsonBody.optJSONArray("calibration");
        // Only the first calibration entry is read: a non-empty "House" value wins, otherwise a
        // non-empty "old" value, otherwise the default stays.
        if (cali != null && cali.length() > 0) {
            JSONObject item = cali.optJSONObject(0);

            String cur = item.optString("House");
            if (!TextUtils.isEmpty(cur)) {
                model.packageName = cur;
            } else {
                cur = item.optString("old");
                if (!TextUtils.isEmpty(cur)) {
                    model.packageName = cur;
                }
            }
        }

        return model;
    }
}
