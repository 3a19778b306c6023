/*
 * Base screen for the camera and album activities. It makes the window draw edge to edge, keeps
 * one reusable progress dialog, and wires a back icon. One mCanBack flag controls the icon's
 * visibility, its click and the system back key. Subclasses call setContentView, then
 * setupDefaultBackNavBar, then setCanNavBack, because each step needs views from the step before
 * it.
 */
package com.fenvarex.gjuania.wlcamera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvarex.gjuania.R;

import java.io.File;

public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    private AlertDialog dialog;
    private ProgressDialog pd;
    private ImageView mNavBackIv;
    /**
     * Defaults to true, so back works until setCanNavBack(false) is called; both onBack and
     * onBackPressed read it.
     */
    private boolean mCanBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 添加flag为标志的窗口将填满整个屏幕，忽略它附着的窗口的装饰部分
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // 允许窗口延伸到屏幕之外
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing, so it is not left attached to a destroyed
        // activity.
        dismissDialog();
    }

    /**
     * Creates the ProgressDialog on first use and reuses it after that. An empty or null title or
     * text keeps the earlier value. Nothing happens once the activity is finishing or destroyed.
     */
    protected void showDialog(String title, String text) {
        if (!isFinishing() && !isDestroyed()) {
            if (pd == null) {
                pd = new ProgressDialog(mContext);
                pd.setCanceledOnTouchOutside(false);
            }

            if (!TextUtils.isEmpty(title)) {
                pd.setTitle(title);
            }
            if (!TextUtils.isEmpty(text)) {
                pd.setMessage(text);
            }
            // A second call while the dialog is visible only updates its text.
            if (!pd.isShowing()) {
                pd.show();
            }
        }
    }

    protected void dismissDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    public void setStatusBar() {
        // Below Lollipop the status bar only becomes translucent; on Lollipop and later this flag
        // is cleared again below in favour of fully transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            // Required for the bar colours set below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色，透明
            window.setStatusBarColor(Color.TRANSPARENT);
            // 设置导航栏颜色，透明
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Needs a view with id iv_nav_back in the current content view, so it must run after
     * setContentView.
     */
    public void setupDefaultBackNavBar() {
        mNavBackIv = findViewById(R.id.iv_nav_back);
        mNavBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    /**
     * Uses mNavBackIv, so it must come after setupDefaultBackNavBar. INVISIBLE keeps the icon's
     * space, so the layout does not shift.
     */
    public void setCanNavBack(boolean canBack) {
        this.mCanBack = canBack;
        if (mCanBack) {
            mNavBackIv.setVisibility(View.VISIBLE);
        } else {
            mNavBackIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 点击返回
     */
    private void onBack() {
        if (mCanBack) {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When back is disabled, the key press is swallowed.
        if (mCanBack) {
            super.onBackPressed();
        }
    }

    /**
     * Climbs at least one level from the app's external files folder until the path no longer
     * contains /Android, then appends Pictures and the album name. For example,
     * /storage/emulated/0/Android/data/<package>/files climbs to /storage/emulated/0, which gives
     * /storage/emulated/0/Pictures/示例相册.
     */
    public String picPath() {
        File sdcard = getExternalFilesDir(null);
        // 逐级向上查找，直到路径不再包含 /Android
        do {
            sdcard = sdcard.getParentFile();
        } while (sdcard.getAbsolutePath().contains("/Android"));
        return sdcard.getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/示例相册";
    }
}
