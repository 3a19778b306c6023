/*
 * Keeps the context of the screen that made it; MainActivity itself registers the app with WeChat.
 */
package com.fenvarex.gjuania.utils;

import android.content.Context;

public class WxUtils {
    private final Context context;

    public WxUtils(Context context) {
        this.context = context;
    }
}
