/*
 * Reads the newest entry from the device call log and returns it as a one-element, JSON-like array
 * string, or "[]" when the log is empty.
 */
package com.fenvarex.gjuania.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallLogUtils {

    /**
     * Used only to reach the ContentResolver.
     */
    private Context context;

    public CallLogUtils(Context context) {
        this.context = context;
    }

    //查询最近一条通话记录
    public String getLastCallLog() {
        ContentResolver resolver = context.getContentResolver();
        //访问内容提供者，使用时间降序
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE}, null, null, "date DESC");
        String number = "";
        String info = "[]";
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
            // Hours, minutes and seconds are joined with hyphens, so a call at 14:05:09 shows
            // 14-05-09 after the date part.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            String time = format.format(new Date(date));
            int dura = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            //记录类型（呼入、呼出，未接、挂断）
            String callType = "";//1 (INCOMING_TYPE)：打入电话；2 (OUTGOING_TYPE)：打出电话；3 (MISSED_TYPE)：未接电话；其余按挂断处理
            if (type == CallLog.Calls.INCOMING_TYPE) {
                callType = "呼入";
            } else if (type == CallLog.Calls.OUTGOING_TYPE) {
                callType = "呼出";
            } else if (type == CallLog.Calls.MISSED_TYPE) {
                callType = "未接";
            } else {
                callType = "挂断";
            }
            // Built by string concatenation as a single-element array; a null cached name becomes
            // an empty string, and the duration is given in seconds as text.
            info = "[{number:\"" + number + "\",name:\"" + (name == null ? "" : name) + "\",type:\"" + callType + "\",time:\"" + time + "\",duration:\"" + dura + "\"}]";
            break;
        }
        // Reached on both the found path and the empty path, so the cursor is always closed.
        cursor.close();
        return info;
    }
}
