/*
 * Help screen opened after a Wi-Fi connection failure; it only applies transparent bars, its
 * layout and the back icon.
 */
package com.fenvarex.gjuania.wlcamera;

import android.os.Bundle;

import com.fenvarex.gjuania.R;

public class WlcameraConnectionHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_wlcamera_connection_help);
        setupDefaultBackNavBar();
    }

}
