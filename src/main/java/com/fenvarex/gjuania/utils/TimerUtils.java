/*
 * Formats second counts as Chinese hour, minute and second text for display. getTime always shows
 * hours, minutes and seconds without zero padding. showTime drops seconds and rounds to whole
 * minutes under an hour, and truncates from one hour up.
 */
package com.fenvarex.gjuania.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TimerUtils {
    /**
     * Every branch builds the same unpadded text; the split only decides how the parts are
     * computed. Negative input lands in the first branch, so -5 gives 0小时0分-5秒.
     */
    public static String getTime(long time) {
        if (time < 10) {
            return "0小时0分" + time + "秒";
        } else if (time < 60) {
            return "0小时0分" + time + "秒";
        } else if (time < 3600) {
            // Example: 125 gives minute 2 and second 125 - 120 = 5, so the result is 0小时2分5秒.
            long time_minute = time / 60;
            long time_second = time - time_minute * 60;


            if (time_minute < 10) {
                if (time_second < 10) {
                    return "0小时" + time_minute + "分" + time_second + "秒";
                } else {
                    return "0小时" + time_minute + "分" + time_second + "秒";
                }
            } else {
                if (time_second < 10) {
                    return "0小时" + time_minute + "分" + time_second + "秒";
                } else {
                    return "0小时" + time_minute + "分" + time_second + "秒";
                }
            }


        } else {
            // Example: 3725 gives hour 1, minute (3725 - 3600) / 60 = 2 and second 3725 - 3600 -
            // 120 = 5, so the result is 1小时2分5秒.
            long time_hour = time / 3600;
            long time_minute = (time - time_hour * 3600) / 60;
            long time_second = time - time_hour * 3600 - time_minute * 60;

            if (time_hour < 10) {
                if (time_minute < 10) {
                    if (time_second < 10) {
                        return time_hour + "小时" + time_minute + "分" + time_second + "秒";
                    } else {
                        return time_hour + "小时" + time_minute + "分" + time_second + "秒";
                    }
                } else {
                    if (time_second < 10) {
                        return time_hour + "小时" + time_minute + "分" + time_second + "秒";
                    } else {
                        return time_hour + "小时" + time_minute + "分" + time_second + "秒";
                    }
                }
            } else {
                if (time_minute < 10) {
                    if (time_second < 10) {
                        return time_hour + "小时" + time_minute + "分" + time_second + "秒";
                    } else {
                        return time_hour + "小时" + time_minute + "分" + time_second + "秒";
                    }
                } else {
                    if (time_second < 10) {
                        return time_hour + "小时" + time_minute + "分" + time_second + "秒";
                    } else {
                        return time_hour + "小时" + time_minute + "分" + time_second + "秒";
                    }
                }
            }
        }
    }

    /**
     * Under one hour, minutes are rounded rather than truncated; from one hour on, hours and
     * minutes are truncated and seconds are dropped.
     */
    public static String showTime(long s) {
        if (s < 60 * 60) {
            DecimalFormat df = new java.text.DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            //返回整数
            int second = (int) Math.rint(Double.parseDouble(df.format((double) s / 60)));
            // Inputs from 3570 to 3599 round to 60 minutes; for example, 3570 gives 59.50, which
            // rounds to 60. The result is printed as 1小时0分钟 to match the hour format.
            if (second == 60) {
                return "1小时0分钟";
            } else {
                return second + "分钟";
            }

        } else if (s >= 60 * 60) {

            double hour = Math.floor(s / 3600.00);
            // The cast applies to s % 3600 before the division, so this is integer division; 3725
            // gives 125 / 60 = 2, and the result is 1小时2分钟.
            int minute = (int) (s % 3600) / 60;
            return (int) hour + "小时" + minute + "分钟";

        }

        // The two conditions above cover every long value, so this return is never reached.
        return "";
    }
}
