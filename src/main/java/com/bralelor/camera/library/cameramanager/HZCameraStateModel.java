/*
 * Holds camera state settings (photo delay, prompt tone volume and switch, Wi-Fi channel and auto
 * switching) and builds them from a JSON response. fromResponse reads each key with a fallback and
 * derives the on/off switches from the numbers, so the derived fields always follow the raw
 * values. The enums map between their constants and the integer values the camera uses.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.connection.JsonResponse;

import org.json.JSONObject;

/**
 * <p>HZCameraStateModel</p>
 * HZCameraStateModel: camera state parameters read from a camera response
 *
 */
public class HZCameraStateModel {

    /** Photo modes the camera can be switched to; kBLC is the AnyScene mode. */
    public enum HZTakingPhotoMode {
        kNormal(0),
        kBLC(1),
        ;

        private final int mValue;

        HZTakingPhotoMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum HZTakePhotoDelayInterval {

        kDelaySec3(3),
        kDelaySec5(5),
        kDelaySec10(10),
        ;

        private final int mValue;

        HZTakePhotoDelayInterval(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static HZTakePhotoDelayInterval intervalForValue(int value) {
            // Any value other than 3, 5 or 10 falls back to kDelaySec3, for example 7 gives
            // kDelaySec3.
            HZTakePhotoDelayInterval interval = HZTakePhotoDelayInterval.kDelaySec3;

            switch (value) {
                case 3:
                    interval = HZTakePhotoDelayInterval.kDelaySec3;
                    break;

                case 5:
                    interval = HZTakePhotoDelayInterval.kDelaySec5;
                    break;

                case 10:
                    interval = HZTakePhotoDelayInterval.kDelaySec10;
                    break;
            }

            return interval;
        }
    }

    /**
     * take photo delay interval
     */
    public HZCameraStateModel.HZTakePhotoDelayInterval mTakePhotoDelayInterval;
    /**
     * prompt sound volume
     */
    public int mPromptToneVolume;

    /**
     * prompt sound control switch
     */
    public boolean mPrompttoneVolumeOn;

    public int mSignalChannel;

    public boolean mAutoSwitchSignalChannel;

    public HZCameraStateModel() {
        this.mTakePhotoDelayInterval = HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3;
        this.mPromptToneVolume = 0;
        this.mPrompttoneVolumeOn = true;
        // This constructor default differs from fromResponse, where a missing channel becomes 0
        // and turns auto switching on.
        this.mSignalChannel = 6;
        this.mAutoSwitchSignalChannel = false;
    }

    public static HZCameraStateModel fromResponse(JsonResponse response) {

        HZCameraStateModel model = null;
        // A null response or null JSON returns null, not a default model.
        if (response != null && response.json != null) {
            model = new HZCameraStateModel();

            JSONObject json = response.json;
            // A missing "keyTime" is read as 3, which gives kDelaySec3.
            model.mTakePhotoDelayInterval = HZTakePhotoDelayInterval.intervalForValue(json.optInt("keyTime", 3));
            model.mPromptToneVolume = json.optInt("audioVolume", 0);
            // The switch is derived from the volume: audioVolume 0 or missing means off, and any
            // positive value means on.
            model.mPrompttoneVolumeOn = model.mPromptToneVolume > 0;
            model.mSignalChannel = json.optInt("wifiChannel", 0);
            // Channel 0, including a missing "wifiChannel", means auto switching is on.
            model.mAutoSwitchSignalChannel = model.mSignalChannel == 0;
        }

        return model;
    }
}
