/*
 * Settings of the native photo picker and the hand-back of its result. setDefaultSetting takes the
 * page's JSON (useCamera, maxSelectCount); handleResult sends the picked paths to the page's
 * nativePhotoAlbum_return handler as {status, list}.
 */
package com.fenvarex.gjuania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenvarex.gjuania.activity.MainActivity;

import java.util.ArrayList;

public class UploadPhotoUtils {
    public boolean mUseCamera = false;
    public int mSetMaxSelectCount = 0;
    private final Context context;

    public UploadPhotoUtils(Context context) {
        this.context = context;
    }

    public void setDefaultSetting(String json) {
        JSONObject setting = JSONObject.parseObject(json);
        mUseCamera = setting.getBooleanValue("useCamera");
        mSetMaxSelectCount = setting.getIntValue("maxSelectCount");
    }

    public void handleResult(int requestCode, int resultCode, Intent intent) {
        ArrayList<String> paths = intent == null ? null : intent.getStringArrayListExtra("select_result");
        JSONObject reply = new JSONObject();
        reply.put("status", resultCode == Activity.RESULT_OK && paths != null);
        reply.put("list", paths == null ? new ArrayList<String>() : paths);
        MainActivity.dWebView.callHandler("nativePhotoAlbum_return", new Object[]{reply.toJSONString()});
    }
}
