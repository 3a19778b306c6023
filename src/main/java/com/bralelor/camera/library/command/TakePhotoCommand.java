/*
 * Builds the "takePhoto" command with a delay and, through the second constructor, optional GPS
 * latitude, longitude and altitude.
 */
package com.bralelor.camera.library.command;

import com.bralelor.camera.library.connection.BaseCommand;

import android.text.TextUtils;

public class TakePhotoCommand extends BaseCommand {

    private int delayTime = 0;
    private String gpsLatitude = "";
    private String gpsLongitude = "";
    private int gpsAltitude = 0;

    public TakePhotoCommand(int delayTime) {
        this.delayTime = delayTime;
        buildCommand();
    }

    public TakePhotoCommand(int delayTime, String gpsLatitude, String gpsLongitude, int gpsAltitude) {
        this.delayTime = delayTime;
        this.gpsLatitude = gpsLatitude;
        this.gpsLongitude = gpsLongitude;
        this.gpsAltitude = gpsAltitude;
        buildCommand();
    }

    @Override
    public String getCommandName() {
        return "takePhoto";
    }

    @Override
    protected String buildExtraParams() {
        return TextUtils.isEmpty(gpsLatitude) ?
                String.format(", \"delayTime\":%d", delayTime) :
                String.format(", \"delayTime\":%d, \"au32GPSLatitude\":\"%s\", \"au32GPSLongitude\":\"%s\", \"au32GPSAltitude\":%d", delayTime, gpsLatitude, gpsLongitude, gpsAltitude);
    }
}
