/*
 * Sends the camera's settings commands through the shared DeviceConnector and turns each answer
 * into a callback. It covers system information, firmware information (passed on to
 * HZFirmwareManager), the system time, the photo mode, and whether a photo mode is supported. The
 * private request helper builds each command as an anonymous DeviceRequest with a fixed name and
 * optional extra JSON text. Every handler here returns true, so each request is finished by its
 * first response.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.callback.BaseHandler;
import com.bralelor.camera.library.callback.CommandResultHandler;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.DeviceRequest;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Response;
import com.bralelor.camera.library.connection.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Camera settings: system information, firmware information, system time and photo mode.
 */
public class HZCameraSettings {

    public enum HZSteeringEnginePosition {
        /**
         * kUnknown carries -1; the others carry the position number.
         */
        kUnknown(-1),
        kPosition1(1),
        kPosition2(2),
        kPosition3(3),
        kPosition4(4),
        ;

        private final int mValue;

        HZSteeringEnginePosition(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public interface HZIIsTakingPhotoModeSupported {
        void isModeSupported(boolean supported);
    }

    public interface HZIReadFirmwareInfoCallback extends HZFirmwareManager.HZIReadFirmwareInfoCallback {
    }

    public interface HZIReadSystemInfoCallback extends HZICommandCommonResultCallback {
        void onSystemInfoReceived(HZSystemInfoModel info);
    }

    private static HZCameraSettings instance;

    public static HZCameraSettings sharedSettings() {
        synchronized (HZCameraSettings.class) {
            if (instance == null) {
                instance = new HZCameraSettings();
            }
        }
        return instance;
    }

    private HZCameraSettings() {
    }

    public void getSystemInfo(final HZIReadSystemInfoCallback callback) {
        // Only a type 5 answer with a name reaches the callback. The empty response of a dropped
        // connection is passed over silently, while a send failure still reaches onFailed through
        // BaseHandler.
        DeviceConnector.getInstance().sendCommand(request("sendInfoCmd", null), new BaseHandler(callback) {
            @Override
            public boolean handleResponse(ResponseParser.Result result) {
                Response response = (Response) result;
                if (callback != null && response.getType() == 5 && response.getName() != null) {
                    callback.onSystemInfoReceived(HZSystemInfoModel.fromResponse((JsonResponse) response));
                    callback.onSucceed(CameraUtils.toCameraEvent(response.getName()));
                }
                return true;
            }
        });
    }

    public void getFirmwareInfo(HZIReadFirmwareInfoCallback callback) {
        HZFirmwareManager.sharedManager().getFirmwareInfo(callback);
    }

    public void setSystemTime(HZICommandCommonResultCallback callback) {
        // Locale.US keeps the digits ASCII whatever the device locale, and the pattern yields no
        // quote or backslash, so the text can go into the JSON unescaped.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        DeviceConnector.getInstance().sendCommand(request("setSysTime", ", \"sysTime\":\"" + time + "\""),
                new CommandResultHandler(callback));
    }

    public void setTakingPhotoMode(HZCameraStateModel.HZTakingPhotoMode mode, HZICommandCommonResultCallback callback) {
        // The mode is written as a bare JSON number, for example , "mode":2 for a mode whose value
        // is 2.
        DeviceConnector.getInstance().sendCommand(request("setTakePhotoMode", ", \"mode\":" + mode.getValue()),
                new CommandResultHandler(callback));
    }

    /** Asks the camera for the modes it supports and tells whether the given one is among them. */
    public void asyncIsTakingPhotoModeSupport(final HZCameraStateModel.HZTakingPhotoMode mode,
            final HZIIsTakingPhotoModeSupported callback) {
        // With a null failure callback, a request that cannot be sent is never answered, so
        // isModeSupported is not called then.
        DeviceConnector.getInstance().sendCommand(request("getTakePhotoModes", null), new BaseHandler(null) {
            @Override
            public boolean handleResponse(ResponseParser.Result result) {
                Response response = (Response) result;
                boolean supported = false;
                // A dropped connection or a non-JSON answer leaves supported false, so the caller
                // hears false rather than an error.
                if (response.getType() == 5 && response.getName() != null) {
                    JSONArray modes = ((JsonResponse) response).json.optJSONArray("supportModes");
                    // A missing supportModes array ends the loop at once. An entry that is not an
                    // int reads as -1. For example, supportModes [0, 2] and a mode of value 2 give
                    // true.
                    for (int i = 0; modes != null && i < modes.length(); i++) {
                        supported |= modes.optInt(i, -1) == mode.getValue();
                    }
                }
                if (callback != null) {
                    callback.isModeSupported(supported);
                }
                return true;
            }
        });
    }

    /**
     * The instance initializer calls buildCommand, which reads name and extra through the two
     * overrides. extra is either null, adding nothing, or text that begins with a comma.
     */
    private static DeviceRequest request(final String name, final String extra) {
        return new DeviceRequest() {
            {
                buildCommand();
            }

            @Override
            public String getCommandName() {
                return name;
            }

            @Override
            protected String buildExtraParams() {
                return extra;
            }
        };
    }
}
