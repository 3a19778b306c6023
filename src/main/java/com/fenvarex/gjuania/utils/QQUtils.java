/*
 * Wraps the QQ SDK for the web layer. The constructor creates one Tencent instance bound to
 * MainActivity and the app's file provider authority. isInstalledQQ answers with a status string,
 * and shareQQ turns a JSON string into a default-type share Bundle. Share outcomes go back to the
 * page through the QQPlus_shareNews_return handler. The context passed in must be MainActivity,
 * because the constructor casts it and the share call casts it to Activity.
 */
package com.fenvarex.gjuania.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fenvarex.gjuania.activity.MainActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.Tencent;

public class QQUtils {

    public final static String APP_ID = "YOUR_QQ_APP_ID";
    public final static String APP_AUTHORITIES = "com.fenvarex.gjuania.fileprovider";
    /**
     * Built as "tencent" followed by APP_ID.
     */
    public final String URL_SCHEME = "tencent" + APP_ID;

    public Tencent mTencent = null;
    private Context context;

    public QQUtils(Context context) {
        this.context = context;
        mTencent = Tencent.createInstance(APP_ID, (MainActivity) context, APP_AUTHORITIES);
    }

    public String isInstalledQQ() {
        // status mirrors isQQInstalled; err.code is 0 in both branches, and the keys are unquoted,
        // so the reply is not strict JSON.
        if (mTencent.isQQInstalled(context)) {
            return "{ret:{status:true},err:{code:0}}";
        } else {
            return "{ret:{status:false},err:{code:0}}";
        }
    }

    /**
     * Expects a JSON string with url, title, description and imgUrl; fastjson returns null for a
     * missing key, and that null is stored in the Bundle.
     */
    public void shareQQ(Object obj) {
        JSONObject jsonObject = JSONObject.parseObject((String) obj);
        String url = jsonObject.getString("url");
        String title = jsonObject.getString("title");
        String description = jsonObject.getString("description");
        String imgUrl = jsonObject.getString("imgUrl");

        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);

        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
        // The app name shown in QQ comes from MainActivity.app_info, which must be set before
        // sharing.
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, MainActivity.app_info.appName);

        // Cancel, complete and warning all send the same status true payload, so the page cannot
        // tell them apart; errors are not overridden in this listener, so it sends the page no
        // reply for them.
        mTencent.shareToQQ((Activity) context, params, new DefaultUiListener() {
            @Override
            public void onCancel() {
                super.onCancel();
                Log.i("CONSOLE/shareQQ", "取消分享");
                MainActivity.dWebView.callHandler("QQPlus_shareNews_return", new Object[]{"{ret:{status:true},err:{code:0}}"});
            }

            @Override
            public void onComplete(Object response) {
                super.onComplete(response);
                Log.i("CONSOLE/shareQQ", "完成分享");
                MainActivity.dWebView.callHandler("QQPlus_shareNews_return", new Object[]{"{ret:{status:true},err:{code:0}}"});
            }

            @Override
            public void onWarning(int warning) {
                super.onWarning(warning);
                Log.i("CONSOLE/shareQQ", "警告分享");
                MainActivity.dWebView.callHandler("QQPlus_shareNews_return", new Object[]{"{ret:{status:true},err:{code:0}}"});
            }
        });

    }
}
