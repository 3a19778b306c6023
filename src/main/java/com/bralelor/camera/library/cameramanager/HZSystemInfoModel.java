/*
 * Snapshot of the camera's battery, charging and storage status parsed from a JSON reply, with
 * helpers that convert the megabyte storage figures into gigabytes.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.connection.JsonResponse;

import org.json.JSONObject;

public class HZSystemInfoModel {

    public enum ChargingState {
        kReady(0x01),
        kCharging(0x02),
        kChargingCompleted(0x03),
        kCalculating(0x04);

        private final int mValue;
        ChargingState(int value) {
            mValue = value;
        }

        /**
         * Codes 1 to 3 map to their states; any other value, including the default used when
         * ChargingStatus is absent, falls back to kCalculating.
         */
        public static ChargingState fromValue(int value) {
            return value == kReady.getValue()
                    ? kReady
                    : value == kCharging.getValue()
                    ? kCharging
                    : value == kChargingCompleted.getValue()
                    ? kChargingCompleted
                    : kCalculating;
        }

        public int getValue() {
            return mValue;
        }
    }

    public ChargingState mChargingState;

    /**
     * 电池剩余电量百分比
     */
    public int mBatteryPercent = 1;

    /**
     * 存储系统剩余百分比
     */
    public int mMemoryFreeSpacePercent;

    /**
     * 存储剩余容量，单位：MBytes
     */
    private int memoryFreeSpace = 0;

    /**
     * 存储总容量，单位：MBytes
     */
    private int memoryTotalSpace = 0;

    public static HZSystemInfoModel fromResponse(JsonResponse response) {
        if (response == null || response.content == null) {
            return null;
        }

        HZSystemInfoModel model = new HZSystemInfoModel();
        JSONObject jsonBody = response.content;

        // A missing numeric field reads as 0 here, so the field default of 1 only survives on
        // models not built from a reply.
        model.mBatteryPercent = jsonBody.optInt("StateOfCharge", 0);

        model.memoryTotalSpace = jsonBody.optInt("memoryfullspace", 0);
        model.memoryFreeSpace = jsonBody.optInt("memoryfreespace", 0);
        model.mMemoryFreeSpacePercent = jsonBody.optInt("StateOfmemory", 0);
        model.mChargingState = ChargingState.fromValue(jsonBody.optInt("ChargingStatus", ChargingState.kCalculating.getValue()));

        return model;
    }

    /**
     * 返回剩余的存储空间，单位：GBytes
     */
    public float getFreeMemorySpaceWithUnitG() {
        // Float division keeps the fraction, so 1536 MB gives 1.5.
        return memoryFreeSpace / 1024f;
    }

    /**
     * 返回存储设备的总容量，单位：GBytes
     */
    public int getTotalMemorySpaceWithUnitG() {
        int totalGb = memoryTotalSpace / 1024;
        int actualGb = 8;

        // The whole-gigabyte total is rounded up to a power of two no smaller than 8. For example,
        // 30000 MB gives 29, which doubles 8 to 16 to 32; totals of 8 GB or less, including 0,
        // give 8.
        while (totalGb > actualGb) {
            actualGb = actualGb * 2;
        }

        return actualGb;
    }
}
