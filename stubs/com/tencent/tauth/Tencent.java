/*
 * Stand-in for the QQ SDK's Tencent entry (sign-in and share service, not served). It tells
 * whether the QQ app is installed, hands a share to it as a send intent for a result, and turns
 * that result back into the listener's calls. No QQ server is reached.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;

public class Tencent {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    private static DefaultUiListener pending;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, DefaultUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        pending = listener;
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString(QQShare.SHARE_TO_QQ_TITLE))
                .putExtra(Intent.EXTRA_TEXT, params.getString(QQShare.SHARE_TO_QQ_TARGET_URL))
                .putExtras(params);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /** Delivers a QQ result to the given listener, or else to the one of the last share. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, DefaultUiListener listener) {
        DefaultUiListener target = listener != null ? listener : pending;
        pending = null;
        if (target == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            target.onComplete(data == null ? "{}" : String.valueOf(data.getStringExtra("key_response")));
        } else {
            target.onCancel();
        }
        return true;
    }
}
